/*
 * Lets the user switch the API server, either to one of the URLs given to the constructor or to a
 * typed custom URL. The list adapter draws one radio row per server. Tapping a row or its radio
 * calls selectServer, which records the position and leaves only that entry selected. Touching the
 * URL field instead sets a separate "custom" selection and clears every list flag. On OK the
 * chosen entry is applied through ServerInfo and a toast names it; with nothing chosen, OK only
 * closes the dialog.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.ServerInfo;

public class SelectAPIDialogFragment extends MambaDialogFragment {

    /**
     * Holds one entry per constructor URL, in array order. selectServer stores a list index here,
     * and that index is later passed to setCurrentServer(int).
     */
    private final List<ApiServer> servers;
    private ServersListAdapter serversAdapter;
    private EditText urlInput;
    /**
     * Meaningful only when selectedServer came from the list. A custom selection leaves the last
     * list index here, but OK then takes the custom branch instead.
     */
    private int selectedPosition;
    /**
     * Null until the first row tap or field touch. Afterwards it holds either a list entry or a
     * freshly made "custom" marker.
     */
    private ApiServer selectedServer;

    public SelectAPIDialogFragment(String[] serversUrls) {
        final int serversCount = serversUrls.length;
        servers = new ArrayList<ApiServer>(serversCount);
        for (String url : serversUrls) {
            ApiServer server = new ApiServer();
            server.url = url;
            server.selected = false;
            servers.add(server);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_select_api_view, container, false);

        ListView listServers = (ListView) root.findViewById(R.id.list_view);
        serversAdapter = new ServersListAdapter();
        listServers.setAdapter(serversAdapter);

        urlInput = (EditText) root.findViewById(R.id.edt_api_url);
        String customServerUrl = MambaApplication.getSettings().getCustomServerUrl();
        // A stored value of "test.api.example" is shown in the field as "dev.api.example"; any
        // other value is shown unchanged.
        if ("test.api.example".equals(customServerUrl)){
            customServerUrl = "dev.api.example";
        }
        urlInput.setText(customServerUrl);
        // Returning false lets the EditText still handle the touch and take focus. The listener
        // runs on every touch event, and each one replaces selectedServer with a new custom
        // marker.
        urlInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ApiServer server = new ApiServer();
                server.url = "custom";
                server.selected = true;
                selectedServer = server;
                for (ApiServer s : servers) {
                    s.selected = false;
                }
                serversAdapter.notifyDataSetChanged();
                return false;
            }
        });

        Button buttonOk = (Button) root.findViewById(R.id.btn_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedServer != null) {
                    // A list URL spelled "custom", in any letter case, would also take this
                    // branch.
                    if (selectedServer.url.equalsIgnoreCase("custom")) {
                        String url = urlInput.getText().toString().trim();
                        // An empty or whitespace-only URL returns early, leaving the dialog open
                        // and the server unchanged.
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        ServerInfo.getInstance().setCurrentServer(url);
                        Toast.makeText(getActivity(), "Changed server to: " + url, Toast.LENGTH_SHORT).show();

                    } else {
                        ServerInfo.getInstance().setCurrentServer(selectedPosition);
                        Toast.makeText(getActivity(), "Changed server to: " + selectedServer.url, Toast.LENGTH_SHORT).show();
                    }
                }
                dismiss();
            }
        });

        return root;
    }

    class ServersListAdapter extends ArrayAdapter<ApiServer> {

        public ServersListAdapter() {
            super(getActivity(), R.layout.formbuilder_listitem_singlechoice, servers);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ApiServer server = servers.get(position);
            // A new row is inflated on every call, so each row's listeners are always bound to its
            // current position.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.formbuilder_listitem_singlechoice, parent, false);

            TextView txtServer = (TextView) v.findViewById(R.id.title_view);
            txtServer.setText(server.url);

            RadioButton radio = (RadioButton) v.findViewById(R.id.radio_view);
            radio.setChecked(server.selected);
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectServer(position);
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectServer(position);
                        }
                    }
            );

            return v;
        }
    }

    private void selectServer(int position) {
        selectedPosition = position;
        selectedServer = servers.get(position);
        // Clears every other flag, so at most one list row shows as checked.
        for (int i = 0; i < servers.size(); i++) {
            servers.get(i).selected = i == position;
        }
        serversAdapter.notifyDataSetChanged();
        // Removes focus from the URL field. Any custom selection made by touching it has just been
        // replaced by this list entry.
        urlInput.clearFocus();
    }

    /**
     * Row model holding the URL shown in the list and whether its radio button is checked.
     */
    final class ApiServer {
        public String url;
        public boolean selected;

        private ApiServer() {
        }
    }
}
