/*
 * Runs the sign-in screen: a login and password form, Facebook, VK and Google sign-in through
 * their SDKs, and other social vendors handed to LoginSocialActivity with a url from the vendor
 * list fetched on each resume. The password form and the three SDK flows each build a request and
 * send it through LoginUtils with the shared loginCallback, which stores the profile, secret and
 * settings and then calls onLoginSuccess. The fields login and password are shared state:
 * attemptLogin fills them from the form, processOwnProfile fills any blanks for social sign-ins,
 * and onLoginSuccess saves login as the last login. Request code 1017 is used by every Google
 * step, and those results come back through onActivityResult, which either reconnects or closes
 * the progress dialog.
 */
package ru.lorrevio.client.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.Constants;
import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.auth.AppAccountManager;
import ru.lorrevio.client.db.LoginsProvider;
import ru.lorrevio.client.model.MambaShortOwnAnketa;
import ru.lorrevio.client.model.OauthProfileLogin;
import ru.lorrevio.client.model.response.OauthVendorsResponse;
import ru.lorrevio.client.model.response.v5.LoginOauthRequest;
import ru.lorrevio.client.model.response.v5.LoginResponse;
import ru.lorrevio.client.service.StartupDataService;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.ViewError;
import ru.lorrevio.client.ui.fragment.LoginSocialFragment;
import ru.lorrevio.client.ui.widget.holo.AutoCompleteTextViewHolo;
import ru.lorrevio.client.ui.widget.holo.EditTextHolo;
import ru.lorrevio.client.util.DebugModeController;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.LoginUtils;
import ru.lorrevio.client.util.MambaUiUtils;

@ShowActionBar(hideAppMenu = true, homeAction = ActionBarHomeAction.GO_BACK)
public class LoginActivity extends MambaActivity implements View.OnClickListener, ViewError {
    public final static String FANMATCH = "fanmatch";
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Bound to the main looper, so the delayed Google retry is scheduled on the UI thread even
     * when the IOException was caught on a background thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AutoCompleteTextViewHolo loginField;
    private EditTextHolo passwordField;
    /**
     * Holds the login of the current attempt, or the profile id after a social sign-in;
     * onLoginSuccess stores it as the last login.
     */
    private String login;
    private String password;
    /**
     * Stays null until a vendor request returns a non-empty list; getVendorUrl reads it.
     */
    private OauthVendorsResponse vendorsResponse;
    private UiLifecycleHelper uiLifecycleHelper;
    private GoogleApiClient googleApiClient;
    /**
     * Loaded on first use in attemptLogin and then reused for both fields.
     */
    private Animation shakeAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.page_data).setOnTouchListener(new DebugModeController(this));
        setupLoginForm();

        // Facebook login.
        LoginUtils.openSession(this);

        // Any session already active at this point is closed and its token cleared, so the status
        // callback below reacts to a session opened from this screen.
        final Session session = Session.getActiveSession();
        if (null != session) {
            session.closeAndClearTokenInformation();
        }

        uiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                // The dialog is shown on every status change. It is dismissed here only when the
                // session is not open or no user comes back. Otherwise it stays up until
                // loginCallback dismisses it.
                showLoadingDialog();
                if (session != null && state.isOpened()) {
                    // make request to the /me API
                    Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, com.facebook.Response response) {
                            if (user != null) {
                                showLoadingDialog();
                                LoginOauthRequest oauthRequest = new LoginOauthRequest();
                                oauthRequest.access_token = new LoginOauthRequest.Accesstoken();
                                oauthRequest.access_token.access_token = session.getAccessToken();
                                // This is the remaining lifetime in seconds, not an absolute
                                // date. For example, a token expiring 60000 ms from now is sent as
                                // "60".
                                oauthRequest.access_token.expires_in = String.valueOf((session.getExpirationDate().getTime() - System.currentTimeMillis()) / 1000);
                                oauthRequest.access_token.user_id = user.getId();
                                oauthRequest.vendor = LoginSocialFragment.Vendor.FACEBOOK.toString();
                                LoginUtils.sendLoginOauth(oauthRequest, loginCallback);
                            } else {
                                dismissProgressDialog();
                            }
                        }
                    }).executeAsync();
                } else {
                    dismissProgressDialog();
                }
            }
        });
        // The helper must get onCreate here and the later lifecycle calls (onResume, onPause,
        // onSaveInstanceState, onActivityResult, onDestroy), which the overrides below forward to
        // it.
        uiLifecycleHelper.onCreate(savedInstanceState);

        VKSdk.initialize(new VKSdkListener() {
            @Override
            public void onCaptchaError(VKError captchaError) {
                new VKCaptchaDialog(captchaError).show();
            }

            @Override
            public void onTokenExpired(VKAccessToken expiredToken) {
            }

            @Override
            public void onAccessDenied(VKError authorizationError) {
                // Closes the dialog that the VK button opened before VKSdk.authorize.
                dismissProgressDialog();
            }

            @Override
            public void onReceiveNewToken(VKAccessToken newToken) {
                super.onReceiveNewToken(newToken);
                LoginOauthRequest loginOauthRequest = new LoginOauthRequest();
                loginOauthRequest.access_token = new LoginOauthRequest.Accesstoken();
                loginOauthRequest.access_token.access_token = newToken.accessToken;
                // VK's expiresIn is passed through as given. Facebook's value is computed as
                // remaining seconds.
                loginOauthRequest.access_token.expires_in = String.valueOf(newToken.expiresIn);
                loginOauthRequest.access_token.user_id = newToken.userId;
                loginOauthRequest.vendor = LoginSocialFragment.Vendor.VKONTAKTE.toString();
                LoginUtils.sendLoginOauth(loginOauthRequest, loginCallback);
            }
        }, getString(R.string.vk_app_id));


        googleApiClient = new GoogleApiClient.Builder(this, new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // loginWithGoogleAccount calls GoogleAuthUtil.getToken, which blocks, so it runs
                // on an AsyncTask and not on the main thread that delivers onConnected.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        loginWithGoogleAccount(Plus.AccountApi.getAccountName(googleApiClient));
                        return null;
                    }
                }.execute();
            }

            @Override
            public void onConnectionSuspended(int i) {
                dismissProgressDialog();
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.hasResolution()) {
                    try {
                        // The resolution result returns to onActivityResult with 1017, which
                        // reconnects on RESULT_OK. If the intent cannot be sent, connect is tried
                        // again at once.
                        connectionResult.startResolutionForResult(LoginActivity.this, 1017);
                    } catch (IntentSender.SendIntentException e) {
                        googleApiClient.connect();
                    }
                } else {
                    LogHelper.e(TAG, "GoogleApiClient.OnConnectionFailed" + String.valueOf(connectionResult.getErrorCode()));
                    // The error dialog uses the same request code 1017, so its outcome goes
                    // through the same branch of onActivityResult.
                    GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), LoginActivity.this, 1017).show();
                }
            }
        })
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();
        // FANMATCH is the constant "fanmatch", so this test always passes and the action bar is
        // always hidden.
        if (FANMATCH.equals("fanmatch")) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Runs on a background thread. It fetches a Google token for the account name and sends it
     * with vendor GOOGLE. The account name is used as user_id, and expires_in is the fixed "3600".
     */
    private void loginWithGoogleAccount(final String accountName) {
        try {
            String token = GoogleAuthUtil.getToken(LoginActivity.this, accountName, "oauth2:https://www.googleapis.com/auth/plus.me");
            LoginOauthRequest oauthRequest = new LoginOauthRequest();
            oauthRequest.access_token = new LoginOauthRequest.Accesstoken();
            oauthRequest.access_token.access_token = token;
            oauthRequest.access_token.expires_in = "3600";
            oauthRequest.access_token.user_id = accountName;
            oauthRequest.vendor = LoginSocialFragment.Vendor.GOOGLE.toString();
            LoginUtils.sendLoginOauth(oauthRequest, loginCallback);
            // UI work from this thread has to be posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
        } catch (final UserRecoverableAuthException e) {
            // The user is shown a consent screen. Its result arrives as 1017 in onActivityResult,
            // which reconnects the client so that this method runs again.
            startActivityForResult(e.getIntent(), 1017);
        } catch (final GoogleAuthException e) {
            LogHelper.e(TAG, "GoogleAuthUtil.getToken GoogleAuthException", e);
            // As above, the dialog is shown from the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogsManager.showInternalErrorDialog(LoginActivity.this, null, e.getMessage());
                }
            });
        } catch (IOException e) {
            // An IOException is treated as transient. The call is repeated after 1000 ms, off the
            // main thread like the first one, for as long as this screen is open.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                loginWithGoogleAccount(accountName);
                            }
                        });
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    private void setupLoginForm() {
        loginField = (AutoCompleteTextViewHolo) findViewById(R.id.edt_username);
        passwordField = (EditTextHolo) findViewById(R.id.edt_password);
        // The suggestions are read once, when the form is built, from the logins stored by
        // LoginsProvider.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(LoginActivity.this, android.R.layout.simple_dropdown_item_1line, getSavedLogins());

        if (null != loginField) {
            loginField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a saved login moves focus to the password field.
                    passwordField.requestFocus();
                }
            });
            loginField.setAdapter(adapter);
            // This prefills the field with the login saved by onLoginSuccess after the
            // last successful sign-in.
            loginField.setText(MambaApplication.getSettings().getLastLogin());
        }

        if (null != passwordField) {
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action hides the keyboard and starts a login. Returning true
                    // consumes every editor action, Done or not.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        MambaUiUtils.hideSoftKeyboard(getApplicationContext(),
                                passwordField.getWindowToken());
                        attemptLogin();
                    }
                    return true;
                }
            });
        }

        if (null != findViewById(R.id.btn_signin)) {
            findViewById(R.id.btn_signin).setOnClickListener(this);
        }
        if (null != findViewById(R.id.btn_signup)) {
            findViewById(R.id.btn_signup).setOnClickListener(this);
        }
        TextView btnForgot = (TextView) findViewById(R.id.btn_forgot);
        if (btnForgot != null) {
            SpannableString btnForgotText = new SpannableString(getString(R.string.signin_forgot_password));
            // The underline covers the whole text, from 0 to its length.
            btnForgotText.setSpan(new UnderlineSpan(), 0, btnForgotText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnForgot.setText(btnForgotText);
            btnForgot.setOnClickListener(this);
        }

        // As in onCreate, this branch always runs, so the Facebook and Google buttons get these
        // listeners as well as onClickSocialButton.
        if (FANMATCH.equals("fanmatch")) {
            findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoadingDialog();
                    // Clicks the SDK's hidden Facebook login button, whose session changes reach
                    // the status callback set up in onCreate.
                    findViewById(R.id.login_button_facebook).performClick();
                }
            });
            findViewById(R.id.btn_google).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoadingDialog();
                    googleApiClient.connect();
                }
            });
        }
    }

    /**
     * Returns the "login" column of every row. A null or empty cursor gives an empty list, and any
     * non-null cursor is closed before returning.
     */
    private List<String> getSavedLogins() {
        final List<String> logins = new ArrayList<>();
        Uri uri = LoginsProvider.getUri(LoginActivity.this);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            int idIdx = cursor.getColumnIndex("login");
            while (cursor.moveToNext()) {
                logins.add(cursor.getString(idIdx));
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return logins;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook's helper sees every result first, so its own login results reach the session
        // callback.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1015 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

        // Social.
        if (requestCode == 1016 && resultCode == RESULT_OK) {
            // On RESULT_OK for 1016 the profile is read from the "profile_oauth" extra and saved,
            // then refreshed through LoginUtils.
            OauthProfileLogin profile = data.getParcelableExtra("profile_oauth");
            LoginUtils.saveProfile(LoginActivity.this, profile);
            LoginUtils.updateProfile(LoginActivity.this);
        }
        if (requestCode == 1017) {
            if (resultCode == RESULT_OK) {
                // Connects only if the client is neither connected nor connecting, so a second
                // connect is not started.
                if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                    googleApiClient.connect();
                }
            } else {
                dismissProgressDialog();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called on each onResume. The callback is registered through addCancelledCallback, and both
     * branches skip their work once isCanceled is true.
     */
    private void requestOauthVendors() {
        MambaCallback<OauthVendorsResponse> cl = new MambaCallback<OauthVendorsResponse>(this) {
            @Override
            public void success(OauthVendorsResponse oauthVendorsResponse, Response response) {
                if (!isCanceled()) {
                    super.success(oauthVendorsResponse, response);
                    // An empty or null vendor list leaves vendorsResponse and the social button as
                    // they were.
                    if (oauthVendorsResponse.vendors != null && oauthVendorsResponse.vendors.size() > 0) {
                        vendorsResponse = oauthVendorsResponse;
                        showSocialButton();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isCanceled()) {
                    super.failure(error);
                }
            }
        };
        addCancelledCallback(cl);
        ApiFacade api = ApiFacade.getInstance();
        api.oauthVendor(cl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // login and password are kept across recreation so that onLoginSuccess and
        // processOwnProfile still see the values of the running attempt.
        outState.putString("extra.login", login);
        outState.putString("extra.password", password);
        uiLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        login = savedInstanceState.getString("extra.login");
        password = savedInstanceState.getString("extra.password");
    }

    @Override
    public void onResponseReceive(Intent intent) {
        dismissProgressDialog();
    }

    @Override
    public void onRetry() {
        // attemptLogin reads the fields again, so a retry uses whatever is in the form now.
        attemptLogin();
    }

    private void showSocialButton() {
        View v = findViewById(R.id.social_button);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showViewRetry() {

    }

    @Override
    public void showDateView() {

    }

    /**
     * Values are trimmed before the checks, so a field holding only spaces counts as empty. Login
     * is checked first, so when both are empty only the login field shakes.
     */
    private void attemptLogin() {
        login = loginField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        }
        if (TextUtils.isEmpty(login)) {
            loginField.startAnimation(shakeAnimation);
        } else if (TextUtils.isEmpty(password)) {
            passwordField.startAnimation(shakeAnimation);
        } else {
            // Shows dialog 0 before sending, and loginCallback closes the progress dialog when the
            // response arrives.
            showDialog(0);
            doLogin(login, password);
        }
    }

    public void doLogin(String login, String password) {
        LoginUtils.sendLogin(login, password, loginCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin:
                MambaUiUtils.hideSoftKeyboard(getApplicationContext(),
                        passwordField.getWindowToken());
                attemptLogin();
                break;
            case R.id.btn_signup:
                openSignUpActivity();
                break;
            case R.id.btn_forgot:
                // Opens the recovery url in whatever app handles ACTION_VIEW. If none is
                // installed, it falls back to WebActivity with the same url in "const_url".
                Uri url = Uri.parse(getString(R.string.recovery_url));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, url));
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("const_url", getString(R.string.recovery_url));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Facebook, Google and VK return early and use their SDK flows, which end in loginCallback.
     * The other vendors start LoginSocialActivity with the vendor url from getVendorUrl in
     * "social_vendor".
     */
    public void onClickSocialButton(View view) {
        Intent intent = new Intent(LoginActivity.this, LoginSocialActivity.class);
        switch (view.getId()) {
            case R.id.btn_facebook:
                showLoadingDialog();
                findViewById(R.id.login_button_facebook).performClick();
                return;
            case R.id.btn_google:
                showLoadingDialog();
                googleApiClient.connect();
                return;
            case R.id.btn_vkontakte:
                showLoadingDialog();
                VKSdk.authorize();
                return;
            case R.id.btn_mailru:
                intent.putExtra("social_vendor", getVendorUrl(LoginSocialFragment.Vendor.MAILRU.toString()));
                break;
            case R.id.btn_yandex:
                intent.putExtra("social_vendor", getVendorUrl(LoginSocialFragment.Vendor.YANDEX.toString()));
                break;
            case R.id.btn_odnoklassniki:
                intent.putExtra("social_vendor", getVendorUrl(LoginSocialFragment.Vendor.ODNOKLASSNIKI.toString()));
                break;
        }
        // If no case matches, the intent starts with no "social_vendor" extra, and
        // LoginSocialActivity then calls finish.
        startActivity(intent);}

    /**
     * This expects vendorsResponse to have been set by requestOauthVendors. It returns the url of the
     * vendor whose name matches exactly, or null when none does.
     */
    private String getVendorUrl(String sVendor) {
        for (OauthVendorsResponse.Vendor item : vendorsResponse.vendors) {
            if (item.name.equals(sVendor)) {
                return item.url;
            }
        }
        return null;
    }

    /**
     * Persists the last login and starts StartupDataService. Without the
     * ".login.from.anketa.activity" extra it also registers for GCM and starts
     * Constants.START_CLASS in a cleared new task. With the extra, the RESULT_OK set here goes
     * back to the caller. The activity finishes in both cases.
     */
    private void onLoginSuccess() {
        MambaApplication.getSettings().setLastLogin(login);
        MambaApplication.getSettings().commitUpdates();
        StartupDataService.start(LoginActivity.this);

        setResult(RESULT_OK);

        if (!(getIntent().hasExtra(".login.from.anketa.activity"))) {
            LoginUtils.registerGCM(LoginActivity.this);
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, Constants.START_CLASS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    private retrofit.Callback<LoginResponse> loginCallback = new retrofit.Callback<LoginResponse>() {
        @Override
        public void success(LoginResponse loginResponse, Response response) {
            handleResponse(loginResponse, response);
        }

        public void handleResponse(LoginResponse loginResponse, Response response) {

            // A response counts as a success when isAuth is set or errors is null. It then still
            // needs errorCode -1 to log in, and any other code goes to processError.
            if (loginResponse.isAuth || null == loginResponse.errors) {
                if (loginResponse.errorCode == -1) {
                    // This must run before onLoginSuccess, because it fills in login for
                    // social sign-ins and that value is then stored as the last login.
                    processOwnProfile(loginResponse.profile);

                    LoginUtils.saveSecretFromResponse(loginResponse.authSecret);
                    LoginUtils.saveSettings(loginResponse.settings);

                    onLoginSuccess();
                } else {
                    processError(loginResponse);
                }
            } else {
                // Each value in the errors map is shown as its own short toast.
                for (String text : loginResponse.errors.values()) {
                    Toast.makeText(getApplicationContext(),
                            text,
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Reached on every success path, so the progress dialog closes whether the login
            // succeeded or not.
            dismissProgressDialog();
        }

        @Override
        public void failure(RetrofitError error) {
            dismissProgressDialog();
            // Network or conversion failures only show a generic retry alert, and login and
            // password keep their values.
            DialogsManager.showAlertDialog(LoginActivity.this, R.string.error_title, R.string.error_occured_try_again);
        }
    };

    private void processOwnProfile(final MambaShortOwnAnketa profile) {
        // Blank values are filled so that the account manager always gets a non-empty pair. For
        // example, a social sign-in with profile id 12345 and no form input stores login "12345"
        // with a random UUID as password.
        if (login == null || login.isEmpty()) {
            login = "" + profile.id;
        }

        if(password == null || password.isEmpty()){
            password = UUID.randomUUID().toString();
        }

        AppAccountManager.instance(this).addAccount(login, password);

        LoginUtils.saveUserData(profile.id, profile.name, profile.squarePhotoUrl,
                profile.unreadMessages, profile.unreadNotifications, profile.newVisits,
                profile.isVip, profile.accountBalance);
        // Runs after the user data is saved, so the coordinate update goes out for the profile
        // that just signed in.
        LoginUtils.sendCoordUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiLifecycleHelper.onResume();
        requestOauthVendors();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiLifecycleHelper.onPause();
    }

    @Override
    protected void onStop() {
        // Disconnects on every stop, so a Google sign-in that was interrupted starts again from
        // connect on the next button press.
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiLifecycleHelper.onDestroy();
    }
}
