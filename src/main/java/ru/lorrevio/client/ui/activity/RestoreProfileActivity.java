/*
 * Shows a profile restoring page whose one button posts a restore request through DataService,
 * with agreement set. A reply to that post, or to a logout GET, sends the user to login in a fresh
 * task. Retry only switches the layout back to data mode and sends nothing.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.service.DataService;

/**
 * Страница восстановления профиля
 *
 */
@ShowActionBar
public class RestoreProfileActivity extends MambaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_profile_view);
        setupRestoreButton();
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // The restore and the logout replies move on: login opens as the root of a new, cleared
        // task, so Back cannot return here.
        if (intent.hasExtra("api.method.restoreprofile.post.action")
                || intent.hasExtra("api.method.logout.get.action")) {
            Intent loginIntent= new Intent(this, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
            finish();
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter("api.method.restoreprofile.post.action");
        // This screen sends no logout request itself; the logout action is only listened for, so
        // its reply is handled like the restore reply.
        intentFilter.addAction("api.method.logout.get.action");
        return intentFilter;
    }

    @Override
    public void onRetry() {
        // No request is resent; the data view returns, and the user must press the button again.
        mLayoutSwitcher.switchToDataMode();
    }

    private void setupRestoreButton() {
        Button sendRequestButton = (Button) findViewById(R.id.restore_profile_btn);
        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRestoreRequest();
            }
        });
    }

    private void sendRestoreRequest() {
        showDialog(0);

        Bundle params = new Bundle();
        params.putString("agree", "true"); // по умолчанию дадим согласие
        Intent intent = new Intent(this, DataService.class);
        intent.setAction("api.method.restoreprofile.post.action");
        intent.putExtra("bundle_post", params);
        // The reply arrives through the filter from getIntentFilter and is handled in
        // onResponseReceive.
        startService(intent);
    }
}
