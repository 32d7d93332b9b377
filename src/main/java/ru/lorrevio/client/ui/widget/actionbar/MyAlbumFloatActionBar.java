/*
 * A float action bar that inflates the actions_panel_my_album layout into itself and registers
 * that layout's header view as the default layout.
 */
package ru.lorrevio.client.ui.widget.actionbar;

import android.content.Context;

import ru.lorrevio.client.R;

public class MyAlbumFloatActionBar extends FloatActionBar {

    public MyAlbumFloatActionBar(Context context, boolean editableMode) {
        super(context, editableMode);
    }

    @Override
    protected void inflateDefaultLayout() {
        inflate(getContext(), R.layout.actions_panel_my_album, this);
        // The lookup finds the header because the inflate call above has already attached the
        // panel's children to this view.
        setDefaultLayout(findViewById(R.id.action_bar_header_layout));
    }

    @Override
    protected void inflateEditModeLayout() {

    }
}
