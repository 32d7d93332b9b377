/*
 * Asks the user to give the app a Google +1. Later records the LATER vote state and closes. Rate
 * records RATE, clicks the PlusOneButton's inner view from code and saves the rating, leaving the
 * screen open. The button is initialized on every resume with the Play Store link for this app's
 * package.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.plus.PlusOneButton;

import ru.lorrevio.client.R;
import ru.lorrevio.client.util.GPlusVoteUtils;

public class GPlusRateActivity extends MambaActivity {

    /**
     * Looked up in onCreate and initialized in onResume, before any button click can reach it.
     */
    private PlusOneButton plusOneButton;

    public GPlusRateActivity() {
        // no impl
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gplus_rate);

        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

        Button mLaterBtn  = (Button) findViewById(R.id.btn_gplus_later);
        mLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPlusVoteUtils.updateVoteState(getApplicationContext(), GPlusVoteUtils.GPlusVoteState.LATER);
                finish();
            }
        });

        Button mRateBtn = (Button) findViewById(R.id.btn_gplus_rate);
        mRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vote state is stored before the +1 click, so it is recorded even if that
                // click does nothing.
                GPlusVoteUtils.updateVoteState(getApplicationContext(), GPlusVoteUtils.GPlusVoteState.RATE);
                // Relies on the PlusOneButton having a first child by the time Rate is pressed.
                View childGplus = plusOneButton.getChildAt(0);
                childGplus.performClick();
                GPlusVoteUtils.saveGPlusRate();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built from the package name, so the link always points to the installed app's own store
        // listing; request code 0 is passed to initialize.
        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
        plusOneButton.initialize(url, 0);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // no impl
    }
}
