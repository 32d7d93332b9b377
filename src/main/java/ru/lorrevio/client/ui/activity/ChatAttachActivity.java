/*
 * Hosts ImageChooseFragment full screen and passes it the photo list from the "photo_select_list"
 * extra. The fragment is added only on first creation, and back finishes the screen.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.fragment.chat.ImageChooseFragment;

@ShowActionBar(homeAction = ActionBarHomeAction.GO_BACK)
@ShowRefreshAction
public class ChatAttachActivity extends MambaActivity {

    /**
     * Assigned only when savedInstanceState is null, so it stays null after the activity is
     * recreated.
     */
    private Fragment imageChooseFragment;

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_attach);

        // Null if the extra is absent; that null is passed on to newInstance.
        ArrayList<Photo> selectPhoto = getIntent().getParcelableArrayListExtra("photo_select_list");

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Without optimization the support library creates the fragment before adding it, and
            // the photo request its onCreate makes is then dropped.
            ft.setAllowOptimization(true);
            imageChooseFragment = ImageChooseFragment.newInstance(selectPhoto);
            ft.replace(R.id.container, imageChooseFragment);
            ft.commit();
        }
    }

    @Override
    public void onResponseReceive(final Intent intent) {

    }

    @Override
    public void onBackPressed() {
        // finish is called before super, so the activity closes even if the back stack holds
        // entries.
        finish();
        super.onBackPressed();
    }

}
