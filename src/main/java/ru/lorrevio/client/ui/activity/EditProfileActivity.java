/*
 * Edits the user profile through a server-described form. The form description is fetched by
 * starting DataService with the get action, returns through onResponseReceive under the same
 * action name, and is drawn by DefaultFormBuilderUiRenderer into formContainer. Submitting posts
 * the gathered fields as JSON. A reply with no form shows its message and finishes; a reply with a
 * form is rendered again. Entered values survive recreation through the saved instance state, and
 * the form is rebuilt in onResume when the VIP flag changes.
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
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.formbuilder.DefaultFormBuilderUiRenderer;

@ShowActionBar(homeAction = ActionBarHomeAction.GO_BACK)
public class EditProfileActivity extends MambaActivity {

    /**
     * Current form description, coming from saved state, a get or post response, or the renderer's
     * current values.
     */
    private FormBuilder formBuilder;
    /**
     * Null until the first render; onResume compares its VIP flag with the current setting.
     */
    private DefaultFormBuilderUiRenderer formRenderer;
    private ViewGroup formContainer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_formbuilder);
        formContainer = (ViewGroup) findViewById(R.id.form_container);

        if (savedInstanceState != null){
            // Same key as the one written in onSaveInstanceState.
            formBuilder = savedInstanceState.getParcelable("editProfileResponse");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no form, a fetch is started. Otherwise the form is built from formBuilder if it
        // has not been rendered yet, or rebuilt with the values entered so far if the VIP flag
        // has changed since.
        if (formBuilder == null) {
            requestForm();
        }else if (formRenderer == null || formRenderer.isVipUser() != MambaApplication.getSettings().isVIPUser()){
            if (formRenderer != null) {
                formBuilder = formRenderer.getFormWithValues();
            }
            renderForm();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first render, so a recreation at that point fetches the form
        // again.
        if (formRenderer != null) {
            outState.putParcelable("editProfileResponse", formRenderer.getFormWithValues());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case R.id.action_ok:
                submitForm();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Both actions are registered because each response is also read back under its action
        // name in onResponseReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("api.method.profile.edit.get.action");
        intentFilter.addAction("api.method.profile.edit.post.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(final Intent intent) {
        if (intent.hasExtra("api.method.profile.edit.get.action")) {
            formBuilder = intent.getParcelableExtra("api.method.profile.edit.get.action");
            renderForm();
        } else if (intent.hasExtra("api.method.profile.edit.post.action")) {
            FormBuilderResponse formBuilderResponse = intent.getParcelableExtra("api.method.profile.edit.post.action");
            // A post reply without a form means the edit is done, so its message is shown and the
            // screen closes. A reply with a form is rendered again, and its message is toasted
            // only when non-empty.
            if (formBuilderResponse.form == null) {
                finishWithMessage(formBuilderResponse.message);
            } else {
                formBuilder = formBuilderResponse.form;
                renderForm();
                if(! TextUtils.isEmpty(formBuilderResponse.message)){
                    Toast.makeText(this, formBuilderResponse.message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRetry() {
        // Retry repeats the initial fetch rather than the post.
        requestForm();
    }

    private void requestForm() {

        showLoadingView();

        Intent dataServiceIntent = new Intent(this, DataService.class);
        dataServiceIntent.setAction("api.method.profile.edit.get.action");

        startService(dataServiceIntent);

    }
    /**
     * Drops the old views and renderer each time; the VIP flag is taken at build time so onResume
     * can spot a later change.
     */
    private void renderForm(){
        formContainer.removeAllViews();
        boolean isVip = MambaApplication.getSettings().isVIPUser();
        formRenderer = new DefaultFormBuilderUiRenderer(this, formBuilder, isVip);
        formContainer.addView(formRenderer.buildUiForm());
    }

    private void submitForm() {
        // Submitting does nothing until a form has been rendered.
        if (formRenderer != null) {
            showLoadingView();
            Intent dataServiceIntent = new Intent(this, DataService.class);
            dataServiceIntent.setAction("api.method.profile.edit.post.action");

            Bundle post = new Bundle();
            // The data is sent as a string under "jsonString", nested in a bundle under
            // "bundle_post".
            post.putString("jsonString", formRenderer.gatherFormData().toString());
            dataServiceIntent.putExtra("bundle_post", post);

            startService(dataServiceIntent);
        }
    }

    private void finishWithMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

}
