/*
 * Blocked-user screen whose only way out is logging out. Both the logout button and the retry
 * action call logout(), and the logout response opens the login screen in a cleared task and
 * closes this activity.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;

/**
 * Активити показывается в случае необходимости заблокировать пользователя
 */
@ShowActionBar()
public class UserBlockedActivity extends MambaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_blocked_activity);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return new IntentFilter("api.method.logout.get.action");
    }

    /**
     * Retry action
     */
    @Override
    public void onRetry() {
        logout();
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // Any other intent is ignored, though logout is the only action this screen registers.
        if(intent.hasExtra("api.method.logout.get.action")){
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
        }
    }

    public void onClick(View view) {
        // Only the logout button id is handled; clicks from any other view do nothing.
        switch (view.getId()){
            case R.id.logout_button:
                logout();
                break;
        }
    }
}
