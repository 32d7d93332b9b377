/*
 * Shows a server-supplied rating settings form and stores what the user fills in. On create, a
 * form restored from saved state is rendered at once. Otherwise a loading view is shown and a data
 * service is started for the rating-settings GET action, and the reply, matched by the filter from
 * getIntentFilter, arrives in onResponseReceive and is rendered. The renderer made in renderForm
 * holds the entered values: onSaveInstanceState saves them, and the OK item writes them to
 * application settings and finishes with RESULT_OK.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import org.json.JSONObject;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.formbuilder.DefaultFormBuilderUiRenderer;
import ru.lorrevio.client.util.LogHelper;

@ShowActionBar(homeAction = ActionBarHomeAction.GO_BACK)
public class RatingSettingsActivity extends MambaActivity {

    /**
     * Null until renderForm runs; saving and state saving both check it, so pressing OK before the
     * form arrives only logs.
     */
    private DefaultFormBuilderUiRenderer formRenderer;
    private ViewGroup formContainer;
    private FormBuilder settingsFormBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formbuilder);

        formContainer = (ViewGroup) findViewById(R.id.form_container);

        if(savedInstanceState != null) {
            // The restored form carries the values the user had entered, because
            // onSaveInstanceState stores getFormWithValues rather than the original reply.
            settingsFormBuilder = savedInstanceState.getParcelable("settingsFormResponse");
        }

        if(settingsFormBuilder == null) {
            requestSettingsForm();
        } else {
            // render form builder
            renderForm();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(formRenderer != null) {
            // Nothing is stored while the form is still loading, so a recreated activity requests
            // it again.
            outState.putParcelable("settingsFormResponse", formRenderer.getFormWithValues());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_ok:
                saveSettings();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void requestSettingsForm() {
        showLoadingView();
        // The reply is expected under the same action string that getIntentFilter subscribes to
        // and onResponseReceive looks up as an extra key.
        startDataService(null, null, "ru.lorrevio.client.api.method.rating.settings.get.action");
    }

    private void renderForm() {
        // Clearing first makes a second reply or a retry replace the form instead of stacking a
        // copy below it.
        formContainer.removeAllViews();
        boolean isVipUser = MambaApplication.getSettings().isVIPUser();
        formRenderer = new DefaultFormBuilderUiRenderer(this, settingsFormBuilder, isVipUser);
        formContainer.addView(formRenderer.buildUiForm());
    }

    private void saveSettings() {
        if(formRenderer == null) {
            LogHelper.e(TAG, "FormBuilder object is NULL! Finish");
        } else {
            JSONObject formData = formRenderer.gatherFormData();
            // The gathered data is stored as a JSON string, and commitUpdates persists it before
            // the activity closes.
            MambaApplication.getSettings().setTop100Settings(formData.toString());
            MambaApplication.getSettings().commitUpdates();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRetry() {
        requestSettingsForm();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return new IntentFilter("ru.lorrevio.client.api.method.rating.settings.get.action");
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // Intents without the form under the action key are ignored.
        if(intent.hasExtra("ru.lorrevio.client.api.method.rating.settings.get.action")) {
            settingsFormBuilder = intent.getParcelableExtra("ru.lorrevio.client.api.method.rating.settings.get.action");
            renderForm();
        }
    }
}
