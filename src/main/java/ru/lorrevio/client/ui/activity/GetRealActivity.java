/*
 * Loads a form defined by the server, renders it into a container and posts the entered values
 * back. requestForm starts the service with the get action. The reply sets formBuilder, and
 * renderForm builds views through DefaultFormBuilderUiRenderer, whose output depends on the VIP
 * flag at the time of rendering. The OK menu action posts the gathered data as a JSON string. A
 * reply holding a non-empty form is rendered again, while a missing or empty form finishes with
 * RESULT_OK. The form with its entered values is saved under "getRealResponse".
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

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.model.response.FormBuilderResponse;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.formbuilder.DefaultFormBuilderUiRenderer;
import ru.lorrevio.client.util.MambaUiUtils;

@ShowActionBar(homeAction = ActionBarHomeAction.GO_BACK)
public class GetRealActivity extends MambaActivity {

    private ViewGroup formContainer;
    /**
     * Form description now held; null until it is loaded or restored.
     */
    private FormBuilder formBuilder;
    /**
     * Renderer of the form on screen; onResume reads null as "not shown yet".
     */
    private DefaultFormBuilderUiRenderer formRenderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_formbuilder);

        this.formContainer = (ViewGroup) findViewById(R.id.form_container);

        if(savedInstanceState!=null) {
            // The restored form already holds the entered values, because onSaveInstanceState
            // stores getFormWithValues.
            this.formBuilder = savedInstanceState.getParcelable("getRealResponse");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a form, load it. Otherwise build the UI from the held form if it is not shown yet,
        // or rebuild it with the values entered so far if the VIP flag has changed since.
        if(formBuilder == null) {
            requestForm();
        } else if(formRenderer == null || formRenderer.isVipUser() != MambaApplication.getSettings().isVIPUser()) {
            if(formRenderer != null) {
                // Captures the current inputs before renderForm replaces the renderer, so a change
                // of VIP flag does not lose them.
                formBuilder = formRenderer.getFormWithValues();
            }
            renderForm();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.formRenderer!=null) {
            // Nothing is saved before the first render, so an activity recreated earlier than that
            // loads the form again.
            outState.putParcelable("getRealResponse", this.formRenderer.getFormWithValues());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()){
            case R.id.action_ok:
                submitForm();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void requestForm() {
        showLoadingView();
        startDataService("api.method.getreal.get.action");
    }

    private void renderForm() {
        // Clears the previous form's views so a re-render does not stack forms.
        formContainer.removeAllViews();

        // The flag is stored in the renderer, which lets onResume detect a later change.
        boolean isVip = MambaApplication.getSettings().isVIPUser();
        formRenderer = new DefaultFormBuilderUiRenderer(GetRealActivity.this, formBuilder, isVip);
        formContainer.addView(formRenderer.buildUiForm());
    }

    private void submitForm() {
        // Before any render the OK action does nothing, though onOptionsItemSelected still reports
        // it as handled.
        if(formRenderer!=null ) {
            showLoadingView();
            Bundle bundlePost = new Bundle();
            // Values are sent as the JSON text of gatherFormData under "jsonString".
            bundlePost.putString("jsonString", formRenderer.gatherFormData().toString());
            startDataService(null, bundlePost, "api.method.getreal.post.action");
        }
    }

    @Override
    public void onRetry() {
        requestForm();
    }

    @Override
    public void onResponseReceive(Intent intent) {
        if(intent.hasExtra("api.method.getreal.get.action")) {
            this.formBuilder = intent.getParcelableExtra("api.method.getreal.get.action");
            renderForm();
        } else if(intent.hasExtra("api.method.getreal.post.action")) {
            FormBuilderResponse response = intent.getParcelableExtra("api.method.getreal.post.action");
            // A non-empty form in the reply is shown again for more input; a null or empty one
            // ends the activity.
            if(response.form == null || response.form.isEmpty()) {
                finishWithMessage(response.message);
            } else {
                this.formBuilder = response.form;
                renderForm();
            }
        }
    }

    private void finishWithMessage(String message) {
        // The keyboard is hidden before finishing, and the toast is skipped for a null or empty
        // message.
        MambaUiUtils.hideSoftKeyboard(this);
        if(!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("api.method.getreal.get.action");
        intentFilter.addAction("api.method.getreal.post.action");
        return intentFilter;
    }

}
