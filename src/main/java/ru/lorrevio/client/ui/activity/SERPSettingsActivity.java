/*
 * Shows the search results settings form and stores it in application settings. The form is
 * fetched directly through ApiFacade with a cancellable callback, passing the settings string
 * saved last. The callback renders the form, or hands error codes to processError. Loading is
 * driven from onResume, so both recreation and returning to the screen re-check state. Saving
 * writes the gathered JSON and finishes with result code 1012. Refresh, retry and an OK result for
 * request 1001 all lead back to requestForm.
 */
package ru.lorrevio.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.model.response.v5.SearchFormResponse;
import ru.lorrevio.client.ui.ViewError;
import ru.lorrevio.client.ui.formbuilder.DefaultFormBuilderUiRenderer;
import ru.lorrevio.client.util.LogHelper;

@ShowActionBar
public class SERPSettingsActivity extends MambaActivity implements ViewError {

    /**
     * Set by the callback, by onResponseReceive, or from saved state; it stays null after an error
     * reply, so the next resume requests again.
     */
    private FormBuilder serpForm;
    private DefaultFormBuilderUiRenderer formRenderer;
    private ViewGroup formContainer;
    private boolean isFormLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formbuilder);

        formContainer = (ViewGroup) findViewById(R.id.form_container);

        if(savedInstanceState != null) {
            // The restored form is only rendered in onResume, where a missing renderer forces a
            // render.
            serpForm = savedInstanceState.getParcelable("serpSettingsResponse");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. Without a form, each resume starts a new request. A rendered form
        // is rendered again, with the values entered so far, only if the VIP flag has changed.
        if(serpForm == null) {
            requestForm();
        } else if(formRenderer == null || formRenderer.isVipUser() != MambaApplication.getSettings().isVIPUser()) {
            if(formRenderer != null) {
                serpForm = formRenderer.getFormWithValues();
            }
            // render form builder
            renderForm();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(formRenderer != null) {
            outState.putParcelable("serpSettingsResponse", formRenderer.getFormWithValues());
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

    @Override
    public void onRefreshPressed() {
        // The base refresh handling runs first, then the form is requested again.
        super.onRefreshPressed();
        onRetry();
    }

    @Override
    public void onRetry() {
        requestForm();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // No broadcast actions are subscribed: the form arrives through the callback in
        // requestForm.
        return null;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // Handles a reply carrying the form under the search-form action key, rendering it as the
        // callback does.
        if(intent.hasExtra("api.method.searchform.get.action")) {
            serpForm = intent.getParcelableExtra("api.method.searchform.get.action");
            renderForm();
        }
    }

    private void requestForm() {
        showLoadingView();
        // The string saved by saveSettings is sent with the request, so each save feeds the next
        // load.
        String searchSettings = MambaApplication.getSettings().getSERPSettings();
        MambaCallback<SearchFormResponse> cl = new MambaCallback<SearchFormResponse>(this) {
            @Override
            public void success(SearchFormResponse searchFormResponse, Response response) {
                // Replies arriving after the callback is cancelled are dropped entirely, skipping
                // the base handling and leaving the progress animation as it is.
                if (!this.isCanceled()) {
                    super.success(searchFormResponse, response);

                    // An error code goes to processError and leaves the current form and renderer
                    // untouched.
                    if(checkErrorCode(searchFormResponse)) {
                        SERPSettingsActivity.this.processError(searchFormResponse);
                    }
                    else {
                        serpForm = searchFormResponse.formBuilder;
                        renderForm();
                    }
                    // The progress animation is stopped after both success branches and after a
                    // failure.
                    SERPSettingsActivity.this.stopProgressActionAnimation();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!this.isCanceled()) {
                    super.failure(error);
                    SERPSettingsActivity.this.stopProgressActionAnimation();
                }
            }
        };
        // Registered before the call is made so that it can be cancelled while the request is in
        // flight.
        addCancelledCallback(cl);
        ApiFacade.getInstance().searchForm(searchSettings, cl);
    }

    private void renderForm() {
        formContainer.removeAllViews();
        boolean isVipUser = MambaApplication.getSettings().isVIPUser();
        formRenderer = new DefaultFormBuilderUiRenderer(this, serpForm, isVipUser);
        formContainer.addView(formRenderer.buildUiForm());
    }

    private void saveSettings() {
        if(formRenderer == null) {
            LogHelper.e(TAG, "FormBuilder object is NULL! Finish");
        } else {
            JSONObject formData = formRenderer.gatherFormData();
            // The gathered data replaces the stored settings string and is committed before the
            // activity closes.
            MambaApplication.getSettings().setSERPSettings(formData.toString());
            MambaApplication.getSettings().commitUpdates();
            // Finishes with result code 1012 rather than RESULT_OK, so a caller must compare
            // against that value.
            setResult(1012);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1001 with RESULT_OK reloads the form; every other result is ignored.
        if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            onRefreshPressed();
        }
    }

    @Override
    public void showViewRetry() {

    }

    @Override
    public void showDateView() {
        // The ViewError date view maps to the base class's normal view.
        showNormalView();
    }
}
