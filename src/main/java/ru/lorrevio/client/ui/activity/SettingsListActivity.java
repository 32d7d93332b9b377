/*
 * Shows the top-level settings list, a server-defined form requested through DataService and
 * delivered back by broadcast. Each resume renders the form it holds, or requests one if none is
 * held, and the instance state keeps the renderer's form with values so a recreated activity skips
 * the request. In a GROUPS_LIST form, item clicks are routed by tag. Known tags open push
 * settings, the support page, the what's-new or vote dialog or the store page, or log out, and any
 * other tag opens SettingsFormActivity for that form. A logout response sends the user to the
 * login screen in a cleared task.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.formbuilder.DefaultFormBuilderUiRenderer;
import ru.lorrevio.client.util.MambaUiUtils;

@ShowActionBar(homeAction = ActionBarHomeAction.SHOW_MENU)
@ShowRefreshAction
public class SettingsListActivity extends MambaActivity {

    /**
     * Kept after the list response so later resumes render it without a new request.
     */
    private FormBuilder settingsForm;
    private FrameLayout settingsContainer;
    private DefaultFormBuilderUiRenderer formRenderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_list);

        settingsContainer = (FrameLayout) findViewById(R.id.frame_content);

        if (savedInstanceState != null) {
            settingsForm = savedInstanceState.getParcelable("settingsListResponse");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (settingsForm == null) {
            requestSettingsList();
        } else {
            showSettingsForm(settingsForm);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (formRenderer != null) {
            outState.putParcelable("settingsListResponse", formRenderer.getFormWithValues());
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The logout action is registered alongside the list action, and its response leads to
        // openLoginScreen.
        IntentFilter filter = new IntentFilter("api.method.settings.list.get.action");
        filter.addAction("api.method.logout.get.action");
        return filter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // The animation is stopped for either response, which matches its start in
        // requestSettingsList.
        stopProgressActionAnimation();

        if (intent.hasExtra("api.method.settings.list.get.action")) {
            // Stored before rendering, so a later resume renders this form again without a
            // request.
            settingsForm = intent.getParcelableExtra("api.method.settings.list.get.action");
            showSettingsForm(settingsForm);
        } else if (intent.hasExtra("api.method.logout.get.action")) {
            openLoginScreen();
        }
    }

    @Override
    public void onRefreshPressed() {
        requestSettingsList();
    }

    @Override
    public void onRetry() {
        requestSettingsList();
    }

    private void requestSettingsList() {
        // The request is a plain service intent whose action is the same string that
        // getIntentFilter registers for the broadcast.
        startProgressActionAnimation();
        showLoadingView();
        Intent intent = new Intent(this, DataService.class);
        intent.setAction("api.method.settings.list.get.action");
        startService(intent);
    }

    private void showSettingsForm(FormBuilder form) {
        boolean isVip = MambaApplication.getSettings().isVIPUser();
        formRenderer = new DefaultFormBuilderUiRenderer(this, form, isVip);
        // clearSettingsContainer only empties the container, so repeated renders, one per resume,
        // replace the form rather than append to it.
        clearSettingsContainer();
        // Only group lists get click routing; other form types are rendered without an item
        // listener.
        if (form.type == FormBuilder.FormType.GROUPS_LIST) {
            formRenderer.setOnItemClickListener(new DefaultFormBuilderUiRenderer.OnItemClickListener() {
                @Override
                public void onClick(String tag) {
                    // Each known tag is handled here, and any tag that matches none of them is
                    // taken as the action of a form to open.
                    if (tag.equals("settings_push")) {
                        openPushSettings();
                    } else if (tag.equals("setting_support")) {
                        openSupportPage();
                    } else if (tag.equals("new_in_version")) {
                        showNewInVersionDialog();
                    } else if (tag.equals("setting_rate")) {
                        showVoteDialog();
                    } else if (tag.equals("setting_about")) {
                        openGooglePlay();
                    } else if (tag.equals("setting_signout")) {
                        logout();
                    } else {
                        openSettingsForm(tag);
                    }
                }
            });
        }

        settingsContainer.addView(formRenderer.buildUiForm());
    }

    private void openPushSettings() {
        startActivity(new Intent(SettingsListActivity.this, PushPreferenceActivity.class));
    }

    private void openGooglePlay() {
        MambaUiUtils.openGooglePlay(this);
    }

    private void showVoteDialog() {
        DialogsManager.showVoteDialog(this);
    }

    private void openSupportPage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url)));
        startActivity(browserIntent);
    }

    private void clearSettingsContainer() {
        settingsContainer.removeAllViews();
    }

    private void openSettingsForm(String tag) {
        Intent settingsFormIntent = new Intent(this, SettingsFormActivity.class);
        // The tag becomes the intent action, which SettingsFormActivity uses to pick its form; it
        // finishes at once when the action is empty.
        settingsFormIntent.setAction(tag);
        startActivity(settingsFormIntent);
    }

    private void openLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return to
        // settings after logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("show.splash.with.buttons");
        startActivity(intent);
        finish();
    }
}
