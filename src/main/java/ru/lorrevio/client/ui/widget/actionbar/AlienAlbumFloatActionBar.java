/*
 * A float action bar whose default panel is the action_panel_alien_album layout, which is inflated
 * into this view from the base constructor; it records no default layout view.
 */
package ru.lorrevio.client.ui.widget.actionbar;

import android.content.Context;

import ru.lorrevio.client.R;

public class AlienAlbumFloatActionBar extends FloatActionBar {
    public AlienAlbumFloatActionBar(Context context, boolean editableMode) {
        super(context, editableMode);
    }

    @Override
    protected void inflateDefaultLayout() {
        inflate(getContext(), R.layout.action_panel_alien_album, this);
    }

    @Override
    protected void inflateEditModeLayout() {

    }
}
