/*
 * Shows a grid of stickers and sends the id of the tapped one to a listener. The listener and the
 * sticker list are static and shared by every instance. newInstance always replaces the listener
 * but stores the given list only when none is held yet. onCreateView builds the grid and, if no
 * list is held, starts the "api.v5.sticker.get.action" data request. onResponseReceive then
 * replaces the list with those returned stickers that the Stickers enum can map to a drawable,
 * hides the progress view and refreshes the adapter.
 */
package ru.lorrevio.client.ui.fragment.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.message.Sticker;
import ru.lorrevio.client.model.response.v5.StickerResponse;
import ru.lorrevio.client.ui.fragment.MambaFragment;
import ru.lorrevio.client.util.LogHelper;

public class StickerFragment extends MambaFragment {

    static private ChatAddStickerFragment.OnClickStickerListener listener;
    /**
     * Static, so a list that was loaded or passed in once is shown by later fragments without a
     * new request.
     */
    static private List<Sticker> stickers;
    private StickerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.chat_grid_stickers, container, false);

        final GridView gridView = (GridView) v.findViewById(R.id.gridview);
        adapter = new StickerAdapter(getActivity());
        gridView.setAdapter(adapter);

        // The position indexes the static list, the same list that getView draws from.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Sends sticker.id, the same as the button listener.
                listener.addSticker(adapter.getItem(position).id);
            }
        });
        // A null list means that neither newInstance nor an earlier response supplied stickers.
        // The request is made, and the progress view stays visible until onResponseReceive hides
        // it.
        if (stickers == null) {
            startDataService(null, null, "api.v5.sticker.get.action");
        } else {
            //NOTE: список наклеек уже есть, достаточно убрать индикацию о загрузке.
            v.findViewById(R.id.page_progress).setVisibility(View.GONE);
        }

        return v;
    }

    public static StickerFragment newInstance(ChatAddStickerFragment.OnClickStickerListener listener,
                                              List<Sticker> stickers) {
        StickerFragment.listener = listener;
        // Only the first non-null list is kept. Later calls with another list leave the stored one
        // unchanged.
        if (StickerFragment.stickers == null) {
            StickerFragment.stickers = stickers;
        }
        StickerFragment f = new StickerFragment();
        return f;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // The same action string is used for the request in onCreateView and for the check in
        // onResponseReceive, and the three must match for the response to be handled.
        intentFilter.addAction("api.v5.sticker.get.action");

        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        if (intent.getAction().equals("api.v5.sticker.get.action")) {
            StickerResponse response = intent.getParcelableExtra("api.v5.sticker.get.action");
            // в списке остаются только стикеры, для которых есть ресурс (изображение)
            stickers = new ArrayList<Sticker>();
            // Keeps the server's order and drops ids that have no Stickers constant. Example: ids
            // 3, 25 and 7 in the response leave the list as 3 and 7, because the enum ends at 18.
            for (Sticker sticker : response.stickers) {
                if (Stickers.get(sticker.id) != null) {
                    stickers.add(sticker);
                }
            }
            try {
                // The progress view is found through the activity, not through this fragment's own
                // view.
                getMambaActivity().findViewById(R.id.page_progress).setVisibility(View.GONE);
            } catch (NumberFormatException e) {
                LogHelper.e(TAG, "error show stiker", e);
            }

            // Makes the grid read getCount again from the newly assigned list.
            adapter.notifyDataSetChanged();
        }
    }

    class OnClickItem implements View.OnClickListener {
        private final Sticker sticker;

        /**
         * Конструктор
         * @param smile стикер
         */
        public OnClickItem(Sticker smile) {
            this.sticker = smile;
        }

        @Override
        public void onClick(View v) {
            listener.addSticker(sticker.id);
        }
    }

    public class StickerAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        /**
         * Конструктор
         * @param context контекст
         */
        public StickerAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid until the response arrives.
            return stickers != null ? stickers.size() : 0;
        }

        @Override
        public Sticker getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                int layoutIdentificator = R.layout.smile_item;
                convertView = inflater.inflate(layoutIdentificator, parent,
                        false);
            }
            ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.image);
            // The drawable comes from the Stickers enum by the sticker's id, not from the Sticker
            // object itself. The response handler keeps only ids that this lookup finds.
            imageButton.setImageDrawable(getResources().getDrawable(Stickers.get(stickers.get(position).id).getDrawableResId()));
            imageButton.setOnClickListener(new OnClickItem(getItem(position)));
            return convertView;
        }
    }

}
