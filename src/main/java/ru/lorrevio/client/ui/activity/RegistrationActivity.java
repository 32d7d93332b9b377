/*
 * Runs registration against a server-described form. The form is fetched through DataService with
 * the registration GET action, with the stored location when there is one. It is rendered with a
 * registration button and terms text, and posted with the POST action from the button or the OK
 * item. A post reply that holds a non-empty form replaces the shown form. Any other reply ends
 * registration and branches on the reply's auth flag and the OAuth extra: save the profile, add an
 * account from the posted login and password, or go to login. The form, the renderer and the
 * posted JSON survive recreation through saved state.
 */
package ru.lorrevio.client.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.Constants;
import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.api.ServerInfo;
import ru.lorrevio.client.auth.AppAccountManager;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.model.response.FormBuilderResponse;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.service.StartupDataService;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.formbuilder.DefaultFormBuilderUiRenderer;
import ru.lorrevio.client.ui.widget.holo.ButtonHolo;
import ru.lorrevio.client.ui.widget.holo.TermsTextView;
import ru.lorrevio.client.util.Analytics;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.LoginUtils;

@ShowActionBar(hideAppMenu = true, homeAction = ActionBarHomeAction.GO_BACK)
public class RegistrationActivity extends MambaActivity {

    public static final String PROFILE_OAUTH  = "profile_oauth";
    /**
     * Intent extra key read in onCreate. When true, an authorised reply saves the returned profile
     * instead of adding an account from the posted login and password.
     */
    public static final String CONSTANT_OAUTH = "contant_oauth";
    private FormBuilder         registrationForm;
    private DefaultFormBuilderUiRenderer formRenderer;
    private ViewGroup           formContainer;
    /**
     * Data sent with the last post. It is kept across recreation because addAccountAndOpenProfile
     * later reads the login and password from it.
     */
    private JSONObject          registrationJson;
    private boolean contactOAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formbuilder);

        formContainer = (ViewGroup) findViewById(R.id.form_container);

        contactOAuth = getIntent().getBooleanExtra(CONSTANT_OAUTH, false);

        if(savedInstanceState != null) {
            registrationForm = savedInstanceState.getParcelable("registrationResponse");
            // The posted JSON is restored so that a reply arriving after recreation can still add
            // the account.
            String registrationJsonTemp = savedInstanceState.getString("registrationJson");

            if(!TextUtils.isEmpty(registrationJsonTemp)) {
                try {
                    registrationJson = new JSONObject(registrationJsonTemp);
                } catch (JSONException e) {
                    // A malformed saved string is only logged, and registrationJson stays null
                    // until the next post sets it in gatherPostParams.
                    LogHelper.e(TAG, "", e);
                }
            }
        }

        if(registrationForm != null) {
            // render form builder
            renderForm();
        } else {
            // try to load new register form
            requestForm();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(formRenderer != null) {
            outState.putParcelable("registrationResponse", formRenderer.getFormWithValues());
        }

        if(registrationJson != null) {
            outState.putString("registrationJson", registrationJson.toString());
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

    @Override
    protected IntentFilter getIntentFilter() {
        // Both actions share one filter, and onResponseReceive tells the replies apart by which
        // extra key is present.
        IntentFilter intentFilter = new IntentFilter("api.v5.registration.get.action");
        intentFilter.addAction("api.v5.registration.post.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        if(intent.hasExtra("api.v5.registration.get.action")) {
            registrationForm = intent.getParcelableExtra("api.v5.registration.get.action");

            // render form builder
            renderForm();
        }
        else if(intent.hasExtra("api.v5.registration.post.action")) {
            FormBuilderResponse formBuilderResponse = intent.getParcelableExtra("api.v5.registration.post.action");

            // A reply with a non-empty form is treated as not finished: that form is rendered in
            // place of the current one and the user can post again.
            if(formBuilderResponse.form != null && !formBuilderResponse.form.isEmpty()) {
                registrationForm = formBuilderResponse.form;
                renderForm();
            } else {
                if (!TextUtils.isEmpty(formBuilderResponse.message)) {
                    Toast.makeText(this, formBuilderResponse.message, Toast.LENGTH_SHORT).show();
                }

                // Tracked for every reply without a form, whether or not the user ends up
                // authorised.
                Analytics.getInstance().trackRegistrationEvent();

                if (formBuilderResponse.isAuth) {
                    // OAuth registrations store the profile from the reply and go through
                    // completeRegistration. Others add an account from the posted data and open
                    // the profile.
                    if (contactOAuth) {
                        LoginUtils.saveProfile(getApplicationContext(), formBuilderResponse.profile);
                        completeRegistration();
                    } else {
                        addAccountAndOpenProfile();
                    }
                } else { // Если пользователь не авторизован
                    // Without authorisation the login screen is opened, and this activity still
                    // reports RESULT_OK to its caller.
                    startActivity(new Intent(this, LoginActivity.class));
                    setResult(Activity.RESULT_OK);
                    this.finish();
                }
            }
        }
    }

    private void completeRegistration() {
        setResult(Activity.RESULT_OK);

        // When started with the ".login.from.anketa.activity" extra, the activity only sets its
        // result and finishes. Otherwise startup data loading and GCM registration start before
        // the start class opens.
        if(!getIntent().hasExtra(".login.from.anketa.activity")) {

            StartupDataService.start(this);
            LoginUtils.registerGCM(this);

            Intent intentForStartClass = new Intent();
            intentForStartClass.setClass(this, Constants.START_CLASS);
            // NEW_TASK with CLEAR_TASK makes the start class the root of a fresh task, so Back
            // cannot return to registration.
            intentForStartClass.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentForStartClass);
        }
        finish();
    }

    @Override
    public void onApiExceptionReceive(AbstractMambaAPIException exception) {
        super.onApiExceptionReceive(exception);
        // Any API error ends the screen: the dialog's button listener calls finish.
        showErrorAndFinish(exception.getError());
    }

    private void addAccountAndOpenProfile() {
        try {
            // The gathered form data is expected to hold a "registration" object. Login is taken
            // from "login", falling back to "email", and stays null if neither is present.
            JSONObject registrationObject = registrationJson.getJSONObject("registration");
            String login = null;
            if (registrationObject.has("login")) {
                login = registrationObject.getString("login");
            } else if(registrationObject.has("email")) {
                login = registrationObject.getString("email");
            }
            // A missing password throws JSONException, which shows the message as a toast and
            // leaves the activity open without adding an account.
            String password = registrationObject.getString("password");
            AppAccountManager.instance(this).addAccount(login, password);
        } catch (JSONException e) {
            LogHelper.e(TAG, e.getMessage());
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only after the account was added; the profile screen opens and this activity
        // closes with RESULT_OK.
        startActivity(new Intent(this, MyProfileActivity.class));
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onRetry() {
        requestForm();
    }

    private void requestForm() {
        showLoadingView();
        // The stored location may be null, in which case the GET carries no location parameters.
        Location location = MambaApplication.getSettings().getLocation();
        requestFormWithLocation(location);
    }

    private void requestFormWithLocation(Location location) {
        Intent serviceIntent = new Intent(this, DataService.class);
        serviceIntent.setAction("api.v5.registration.get.action");

        // For example, a location at 55.75, 37.62 sends bundle_get with type "gps", lat "55.75"
        // and lng "37.62", the doubles turned into strings by String.valueOf.
        if(location != null) {
            Bundle getParam = new Bundle();
            getParam.putString("type", "gps");
            getParam.putString("lat", String.valueOf(location.getLatitude()));
            getParam.putString("lng", String.valueOf(location.getLongitude()));
            serviceIntent.putExtra("bundle_get", getParam);
        }

        startService(serviceIntent);
    }

    private void renderForm() {
        // Removing all views first means a second render replaces the form, the button and the
        // terms text together, rather than adding a second set.
        formContainer.removeAllViews();
        boolean isVipUser = MambaApplication.getSettings().isVIPUser();
        formRenderer = new DefaultFormBuilderUiRenderer(this, registrationForm, isVipUser);
        formContainer.addView(formRenderer.buildUiForm());
        View bReg = createRegistrationButton();
        formContainer.addView(bReg);
        TermsTextView termsTextView = (TermsTextView) LayoutInflater.from(this).inflate(R.layout.terms_textview, null);
        formContainer.addView(termsTextView);
    }

    private View createRegistrationButton() {
        View vR = LayoutInflater.from(this).inflate(R.layout.view_btn_registration, null);
        ButtonHolo bReg = (ButtonHolo) vR.findViewById(R.id.btn_registration);
        bReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postForm();
            }
        });

        return vR;
    }

    private void postForm() {
        // Before a form is rendered both the button and the OK item do nothing.
        if(formRenderer != null) {
            showLoadingView();
            Intent serviceIntent = new Intent(this, DataService.class);
            serviceIntent.setAction("api.v5.registration.post.action");
            // The query bundle names the current server's partner and asks for JSON; the body
            // bundle holds the form data.
            serviceIntent.putExtra("bundle_get", createPostQueryParams());
            serviceIntent.putExtra("bundle_post", gatherPostParams());
            startService(serviceIntent);
        }
    }

    private Bundle createPostQueryParams() {
        Bundle params = new Bundle();
        params.putString("partnerId", ServerInfo.getInstance().getCurrentServer().getPartnerId());
        params.putString("reqType", "json");
        return params;
    }

    private Bundle gatherPostParams() {
        Bundle params = new Bundle();
        // Side effect: keeps the gathered data in registrationJson for addAccountAndOpenProfile, so
        // this must run before the post reply arrives.
        registrationJson = formRenderer.gatherFormData();
        params.putString("jsonString", registrationJson.toString());
        return params;
    }

    /**
     * Показывает сообщение об ошибке, после чего завершает Activity
     * @param message сообщение об ошибке
     */

    private void showErrorAndFinish(String message) {
        // The dialog uses the sign-up string as its title and the API error text as its message.
        DialogsManager.showAlertDialog(this, R.string.splash_sign_up, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogHelper.d(TAG, "Dismiss RegistrationActivity");
                finish();
            }
        });

    }
}
