/*
 * Shows and saves one server-defined settings form, chosen by the intent action. The form is
 * fetched through ApiFacade, rendered by DefaultFormBuilderUiRenderer into the form container, and
 * on the OK action the gathered values are posted back as JSON for the same action. formBuilder
 * holds the form data and formRenderer the views built from it. Across recreation, the renderer's
 * form, with the values typed so far, is kept in the instance state. A save response either
 * replaces and re-renders the form or, when it carries no form, shows its message and finishes.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.model.response.v5.FormBuilderV5Response;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.formbuilder.DefaultFormBuilderUiRenderer;
import ru.lorrevio.client.util.LogHelper;

@ShowActionBar(homeAction = ActionBarHomeAction.GO_BACK)
@ShowRefreshAction
public class SettingsFormActivity extends MambaActivity {

    private ViewGroup formContainer;

    private FormBuilder formBuilder;

    /**
     * Names the form to load and save, and is passed unchanged to both API calls.
     */
    private String formAction;

    /**
     * Null until the first render. It also keeps the VIP flag used for that render, which onResume
     * compares with the current setting.
     */
    private DefaultFormBuilderUiRenderer formRenderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_formbuilder);

        formAction = getIntent().getAction();
        // An empty or null action leaves no form to request, so the activity finishes.
        if (TextUtils.isEmpty(formAction)) {
            LogHelper.e(TAG, "TAG parameter must be in intent ACTION! Finish");
            finish();
        }

        formContainer = (ViewGroup) findViewById(R.id.form_container);

        // The restored form comes from getFormWithValues, so it already holds the values typed
        // before the state was saved.
        if (savedInstanceState != null) {
            formBuilder = savedInstanceState.getParcelable("settingsFormResponse");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a form, one is fetched from the server. Otherwise a restored one that is not
        // rendered yet is rendered without a request, and a rendered one is rendered again with
        // the values entered so far if the VIP flag has changed since.
        if (formBuilder == null) {
            requestForm();
        } else if (formRenderer == null || formRenderer.isVipUser() != MambaApplication.getSettings().isVIPUser()) {
            if (formRenderer != null) {
                formBuilder = formRenderer.getFormWithValues();
            }
            renderForm();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (formRenderer != null) {
            // The renderer's form with values is saved rather than formBuilder, so unsaved input
            // survives recreation. Before the first render nothing is saved, and the form is
            // requested again.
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
            // The OK action sends the form through saveForm.
            case R.id.action_ok:
                saveForm();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // No broadcast actions are registered; this screen gets its data only through the
        // ApiFacade callbacks.
        return null;
    }

    @Override
    public void onRetry() {
        // Retry, like refresh, requests the form again, and values not yet saved are lost when the
        // new form is rendered.
        requestForm();
    }

    @Override
    public void onResponseReceive(Intent intent) {

    }

    @Override
    public void onRefreshPressed() {
        requestForm();
    }

    private void requestForm() {
        // The loading view is replaced by the normal view in both the success and the failure
        // callback.
        showLoadingView();

        ApiFacade.getInstance().getSettingsForm(formAction, new MambaCallback() {
            @Override
            public void success(Object o, Response response) {
                handleResponse((FormBuilderV5Response) o, response);
            }

            public void handleResponse(FormBuilderV5Response responseData, Response response) {
                showNormalView();
                // The base success handling runs after showNormalView and before the error check.
                // A response with an error code goes to processError and leaves the current form
                // in place.
                super.success(responseData, response);

                if (checkErrorCode(responseData)) {
                    processError(responseData);
                } else {
                    formBuilder = responseData.formBuilder;
                    renderForm();
                }
            }

            /**
             * В случае неудачи.
             */
            @Override
            public void failure(RetrofitError retrofitError) {
                showNormalView();
                super.failure(retrofitError);
            }
        });
    }

    private void renderForm() {

        formContainer.removeAllViews();

        boolean isVip = MambaApplication.getSettings().isVIPUser();
        // Each render clears the container and builds a new renderer with the current VIP flag,
        // which onResume later checks to detect a change.
        formRenderer = new DefaultFormBuilderUiRenderer(this, formBuilder, isVip);
        formContainer.addView(formRenderer.buildUiForm());
    }

    private void saveForm() {
        if (formRenderer != null) {
            // Nothing is sent before the first render, since there are no fields to gather. The
            // field values are serialized to a JSON string for the request.
            String formJson = formRenderer.gatherFormData().toString();

            ApiFacade.getInstance().saveSettingsForm(formAction, formJson, new MambaCallback() {
                @Override
                public void success(Object o, Response response) {
                    handleResponse((FormBuilderV5Response) o, response);
                }

                public void handleResponse(FormBuilderV5Response responseData, Response response) {
                    // On success the progress animation is stopped before the error check, while
                    // the failure path only delegates to the base callback.
                    super.success(responseData, response);

                    stopProgressActionAnimation();

                    if (checkErrorCode(responseData)) {
                        processError(responseData);
                    } else {
                        applySavedForm(responseData);
                    }
                }

                /**
                 * В случае неудачи.
                 */
                @Override
                public void failure(RetrofitError retrofitError) {
                    super.failure(retrofitError);
                }
            });
        }

    }

    private void applySavedForm(FormBuilderV5Response responseData) {
        // A save response with no form, or an empty one, shows its message and closes the
        // activity. Otherwise the returned form replaces the current one, and any non-empty
        // message is shown as a toast.
        if(responseData.formBuilder == null || responseData.formBuilder.isEmpty()) {
            showMessageAndFinish(responseData.message);
        } else {
            this.formBuilder = responseData.formBuilder;
            renderForm();

            if(!TextUtils.isEmpty(responseData.message)) {
                Toast.makeText(this, responseData.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showMessageAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
