package ru.lorrevio.client.ui.fragment.chat;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Recipient;
import ru.lorrevio.client.service.DataService;

/**
 * Location panel of the chat: shows the user's last known coordinates and sends them to the chat
 * partner as a location message. The reply arrives under the
 * api.method.chat.sentLocationMessage.get.action action (API path sendLocationMessage), which
 * ChatFragment receives.
 */
public class LocationFragment extends Fragment {

    private TextView coordinatesView;
    private View sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_location, container, false);
        coordinatesView = (TextView) view.findViewById(R.id.tv_location_coordinates);
        sendButton = view.findViewById(R.id.btn_send_location);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel is kept between openings, so the location is read again each time it shows.
        showLocation(MambaApplication.getSettings().getLocation());
    }

    /**
     * Without a known location the panel says so and nothing can be sent.
     */
    private void showLocation(Location location) {
        if (location == null) {
            coordinatesView.setText(R.string.send_location_failed);
            sendButton.setEnabled(false);
        } else {
            coordinatesView.setText(String.format(Locale.US, "%.5f, %.5f",
                    location.getLatitude(), location.getLongitude()));
            sendButton.setEnabled(getRecipient() != null);
        }
    }

    /**
     * The chat partner, as the chat screen was started with it.
     */
    private Recipient getRecipient() {
        return getActivity().getIntent().getParcelableExtra("anketa.data.key");
    }

    private void sendLocation() {
        final Location location = MambaApplication.getSettings().getLocation();
        final Recipient recipient = getRecipient();
        if (location == null || recipient == null) {
            showLocation(location);
            return;
        }
        // The same parameters as ChatFragment sends for a location message.
        final Bundle postParams = new Bundle();
        postParams.putString("userId", String.valueOf(recipient.userId));
        postParams.putString("lat", String.valueOf(location.getLatitude()));
        postParams.putString("lng", String.valueOf(location.getLongitude()));

        final Intent intent = new Intent(getActivity(), DataService.class);
        intent.setAction("api.method.chat.sentLocationMessage.get.action");
        intent.putExtra("bundle_post", postParams);
        getActivity().startService(intent);
        // One send per opening; the button is enabled again when the panel shows next time.
        sendButton.setEnabled(false);
    }
}
