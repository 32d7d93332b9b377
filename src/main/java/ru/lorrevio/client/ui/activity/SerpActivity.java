/*
 * Hosts the search results screen. On creation it either starts the startup data service for two
 * promo tasks and shows a SERPFragment in the container, or, when login is not possible, starts
 * manual login and closes itself. showContentFragment is the only place the fragment is created,
 * and it also picks the rating or what's-new dialog and decides whether to open GPlusRateActivity.
 * The serpFragment field links the refresh action and activity results to that fragment, and it
 * stays null until showContentFragment runs.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.service.StartupDataService;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.fragment.SERPFragment;
import ru.lorrevio.client.util.GPlusVoteUtils;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.LoginUtils;
import ru.lorrevio.client.util.VoteUtils;

@ShowActionBar(homeAction = ActionBarHomeAction.SHOW_MENU)
@ShowRefreshAction
public class SerpActivity extends MambaActivity {

    private SERPFragment serpFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_serp);
        setContentView(R.layout.activity_serp);

        // The login check decides the whole screen: without it, finish() follows doManualLogin, so
        // this activity does not stay behind the login flow and serpFragment is never created.
        if(LoginUtils.isCanLogin()) {
            StartupDataService.start(this,
                    StartupDataService.Task.PROMO_UNILEAD.action,
                    StartupDataService.Task.PROMO_MAMBA.action);
            showContentFragment();
        }  else {
            LoginUtils.doManualLogin(this);
            finish();
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // No intent filter is supplied, so this activity declares no broadcast actions of its own.
        return null;
    }

    @Override
    public void onRefreshPressed() {
        super.onRefreshPressed();
        // The fragment exists only after showContentFragment has run, so a refresh before then
        // does nothing beyond the base call.
        if(serpFragment != null) {
            serpFragment.onRetry();
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // Any received response only stops the progress animation, and nothing is read from the
        // intent.
        stopProgressActionAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1012 is acted on. An existing fragment is told to refresh, and
        // otherwise the fragment is created now, which covers a screen whose content was never
        // shown.
        if (resultCode == 1012) {
            if (serpFragment != null) {
                serpFragment.onRefreshPressed();
            } else {
                showContentFragment();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void showContentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // commit throws IllegalStateException once the activity state has been saved. The
        // exception is only logged, and serpFragment is assigned before the commit, so after a
        // caught failure it still references the new fragment.
        try {
            serpFragment = new SERPFragment();
            ft.replace(R.id.container, serpFragment);
            ft.commit();
        } catch (IllegalStateException ex) {
            LogHelper.e(TAG, "showContentFragment", ex);
        }

        // The vote dialog takes priority. The what's-new dialog shows only when a stored build
        // string exists, is non-empty and differs from the resource string; for example, stored
        // "a" against resource "b" shows it, and a null stored value does not. Showing it also
        // resets the G+ vote date.
        String lastKnowVersion = MambaApplication.getSettings().getNewInVersionAppBuild();
        if(VoteUtils.isShowVoteDialog(getApplicationContext())) {
            DialogsManager.showVoteDialog(this);
        } else if(lastKnowVersion != null && lastKnowVersion.length()>0
                && !TextUtils.equals(lastKnowVersion, getString(R.string.new_in_version_app_build))) {
            showNewInVersionDialog();
            GPlusVoteUtils.setDefaultDate(this);
        }
        // This check runs whichever dialog was shown above. The rate screen opens only when its
        // own check passes and Google Play services report SUCCESS.
        if(GPlusVoteUtils.isShowVoteDialog(getApplicationContext()) && GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS){
            Intent intent = new Intent(this, GPlusRateActivity.class);
            startActivity(intent);
        }
    }

}
