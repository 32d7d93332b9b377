/*
 * Shows a registration confirmation form and posts it. Loading is driven from onResume. With no
 * form, a GET is sent through DataService; with a form, the UI is built or rebuilt. The GET and
 * POST replies both come back through onResponseReceive. A post reply holding a FormBuilder is
 * rendered again. Any other post reply shows a message, opens the user's profile and closes this
 * screen. The renderer keeps the entered values, which go into saved state and into rebuilds.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import org.json.JSONObject;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.formbuilder.DefaultFormBuilderUiRenderer;

@ShowActionBar(homeAction = ActionBarHomeAction.GO_BACK)
public class RegistrationConfirmActivity extends MambaActivity {

    /**
     * Restored in onCreate but rendered only in onResume, so a restored form appears on the first
     * resume.
     */
    private FormBuilder confirmForm;
    private DefaultFormBuilderUiRenderer formRenderer;
    private ViewGroup formContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formbuilder);

        formContainer = (ViewGroup) findViewById(R.id.form_container);

        if(savedInstanceState != null) {
            confirmForm = savedInstanceState.getParcelable("registrationConfirmResponse");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. With no form yet, each resume sends another GET. With a form, the
        // UI is built from confirmForm as last received or restored if it is not shown yet, or
        // rebuilt with the values entered so far if the VIP flag has changed since.
        if(confirmForm != null) {
            if(formRenderer == null || formRenderer.isVipUser() != MambaApplication.getSettings().isVIPUser()) {
                if(formRenderer != null) {
                    confirmForm = formRenderer.getFormWithValues();
                }
                // render form builder
                renderForm();
            }
        } else {
            requestForm();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(formRenderer != null) {
            outState.putParcelable("registrationConfirmResponse", formRenderer.getFormWithValues());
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
                postForm();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void requestForm() {
        // Only the GET shows the loading view; postForm sends its request without one.
        showLoadingView();
        Intent serviceIntent = new Intent(this, DataService.class);
        serviceIntent.setAction("api.method.registration.confirm.get.action");
        startService(serviceIntent);
    }

    private void renderForm() {
        formContainer.removeAllViews();
        boolean isVipUser = MambaApplication.getSettings().isVIPUser();
        formRenderer = new DefaultFormBuilderUiRenderer(this, confirmForm, isVipUser);
        formContainer.addView(formRenderer.buildUiForm());
    }

    private void postForm() {
        // Without a rendered form the OK item does nothing. The post carries only a body bundle,
        // with the gathered data as jsonString.
        if(formRenderer != null) {
            Intent serviceIntent = new Intent(this, DataService.class);
            serviceIntent.setAction("api.method.registration.confirm.post.action");

            Bundle params = new Bundle();
            JSONObject formData = formRenderer.gatherFormData();
            params.putString("jsonString", formData.toString());
            serviceIntent.putExtra("bundle_post", params);

            startService(serviceIntent);
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("api.method.registration.confirm.get.action");
        intentFilter.addAction("api.method.registration.confirm.post.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        if(intent.hasExtra("api.method.registration.confirm.get.action")) {
            confirmForm = intent.getParcelableExtra("api.method.registration.confirm.get.action");
            renderForm();
        } else if(intent.hasExtra("api.method.registration.confirm.post.action")) {
            Parcelable obj = intent.getParcelableExtra("api.method.registration.confirm.post.action");

            // A FormBuilder in the post reply is rendered in place of the current form. Any other
            // value, including null, leads to the message and the profile.
            if(obj != null && obj instanceof FormBuilder) {
                confirmForm = (FormBuilder) obj;
                renderForm();
            } else {
                String message = intent.getStringExtra("api.method.settings.list.post.action");
                showMessageAndOpenProfile(message);
            }
        }
    }

    /**
     * Показывает сообщение, открывает профиль и завершает Activity
     * @param message текст сообщения
     */
    private void showMessageAndOpenProfile(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        // The profile opens on top of the current stack, and finish removes this screen from it.
        Intent intent = new Intent(this, MyProfileActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRetry() {
        requestForm();
    }
}
