/*
 * Passes the app rating from the starting intent to the RateComplaintFragment declared in its
 * layout.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.ui.fragment.RateComplaintFragment;

@ShowActionBar
public class RateComplaintActivity extends MambaActivity {
    public static final String RATING = "app_rating";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate_complaint);

        final Intent intent = getIntent();

        // A missing RATING extra gives 0.
        int rating = intent.getIntExtra(RATING, 0);

        // Looked up by id after setContentView because the fragment comes from the inflated
        // layout, and the cast below requires it to be a RateComplaintFragment.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.rate_complaint);

        ((RateComplaintFragment) fragment).setRating(rating);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onResponseReceive(Intent intent) {
    }
}
