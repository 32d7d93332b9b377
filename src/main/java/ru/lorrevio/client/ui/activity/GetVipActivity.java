/*
 * Hosts a GetVipFragment under the action bar and refresh action; the activity itself requests no
 * data and handles no responses.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.ui.fragment.GetVipFragment;

@ShowActionBar
@ShowRefreshAction
public class GetVipActivity extends MambaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_vip);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, and adding again would give two.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();

            ft.add(R.id.fragment_container, GetVipFragment.newInstance(true), GetVipFragment.TAG);
            // The commit is allowed even after state has been saved, in which case this add can be
            // lost.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onResponseReceive(Intent data) {

    }
}
