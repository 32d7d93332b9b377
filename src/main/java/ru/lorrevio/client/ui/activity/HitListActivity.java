/*
 * Shows a fragment layout with a menu home action and a refresh action. The activity handles no
 * service responses itself and passes retry requests on to its first fragment.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.fragment.MambaFragment;

@ShowActionBar(homeAction = ActionBarHomeAction.SHOW_MENU)
@ShowRefreshAction
public class HitListActivity extends MambaActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see the latest launch data, not the
        // intent that created the activity.
        setIntent(intent);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hit_list);
    }

    @Override
    public void onRetry() {
        // Only the first fragment in the manager's list is retried, and only if it is a
        // MambaFragment; a null or empty list does nothing.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            if (fragments.get(0) instanceof MambaFragment) {
                ((MambaFragment) fragments.get(0)).onRetry();
            }
        }
    }

    @Override
    public void onResponseReceive(Intent data) {

    }
}
