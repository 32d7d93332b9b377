/*
 * Builds and sends the login requests (password, saved account, stored secret, oauth token)
 * through ApiFacade, and stores the returned user data, auth secret and settings in the
 * SettingsManager. Callers pass the Retrofit callback, so results arrive later and the caller
 * decides what to save; saveUserAccount and saveProfile end by calling sendCoordUpdate, which
 * starts location services at most once an hour unless in anonymous mode. logoutAccount asks the
 * server to log out and, on success, clears settings, notifications, social sessions, the stored
 * account and cookies before reopening LoginActivity. The static googleApiClient is set by
 * connectGoogleApi and read later by its own connection callback.
 */
package ru.lorrevio.client.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.vk.sdk.VKSdk;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.ServerInfo;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCookieManager;
import ru.lorrevio.client.auth.AppAccountManager;
import ru.lorrevio.client.gcm.GCMIntentService;
import ru.lorrevio.client.model.MambaAnketa;
import ru.lorrevio.client.model.MambaShortOwnAnketa;
import ru.lorrevio.client.model.OauthProfileLogin;
import ru.lorrevio.client.model.response.AuthorizationResponse;
import ru.lorrevio.client.model.response.MambaResponseApi5;
import ru.lorrevio.client.model.response.v5.LoginOauthRequest;
import ru.lorrevio.client.model.response.v5.LoginRequest;
import ru.lorrevio.client.model.response.v5.LoginResponse;
import ru.lorrevio.client.model.response.v5.LoginSecret;
import ru.lorrevio.client.model.response.v5.ProfileMiniResponse;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.service.LocationGoogleService;
import ru.lorrevio.client.service.LocationService;
import ru.lorrevio.client.ui.activity.LoginActivity;

/**
 * Login to server utilities
 *
 */
public class LoginUtils {
    private final static String logTag = LoginUtils.class.getSimpleName();
    /**
     * Set by connectGoogleApi and read by disconnectGooglePlus, which runs from that client's
     * onConnected callback; each connectGoogleApi call replaces it.
     */
    private static GoogleApiClient googleApiClient;

    /**
     * Open session
     * @param context
     */
    public static void openSession(Context context) {
        LogHelper.d(logTag, "openSession()");
        // The session request is not sent here: DataService performs it under the
        // "api.method.session.get.action" action, so this method returns before any result exists.
        Intent intent = new Intent(context, DataService.class);
        intent.setAction("api.method.session.get.action");

        // Request parameters
        Bundle get = new Bundle();
        // Request parameters travel as a Bundle under the "bundle_get" extra, which DataService
        // reads back by that key.
        get.putString("partnerId", ServerInfo.getInstance().getCurrentServer().getPartnerId());
        get.putString("uuid", MambaUtils.getUuid(context));
        intent.putExtra("bundle_get", get);

        context.startService(intent);
    }


    /**
     * Sends login request via oauth token (no password authorization)
     * @param request login request container (oauth token, oauh provider id, push things)
     * @param cl
     */
    public static void sendLoginOauth(LoginOauthRequest request, Callback<LoginResponse> cl) {
        // GCMRegistrar returns an empty string when the device has no registration yet, so the
        // request may carry an empty push token.
        request.token = GCMRegistrar.getRegistrationId(MambaApplication.getContext());
        // Comma-separated push kinds the server should deliver; the same list is used by every
        // login variant here and by none of the logout code.
        request.pushTypes = "message,notification,visit";

        ApiFacade apiFacade = ApiFacade.getInstance();
        // Asynchronous: the outcome reaches cl, and saving the result is left to the caller.
        apiFacade.loginOauth(request, cl);
    }

    /**
     * Send login request with secret instead password
     * @param cl
     */
    public static void sendLoginSecret(Callback<LoginResponse> cl) {
        final LoginSecret loginSecret = new LoginSecret();

        // The secret is the one stored earlier by saveSecretFromResponse; if none was saved, the
        // request carries whatever the settings return for it.
        loginSecret.authSecret = MambaApplication.getSettings().getAuthSecret();
        loginSecret.token = GCMRegistrar.getRegistrationId(MambaApplication.getContext());
        loginSecret.pushTypes = "message,notification,visit";

        ApiFacade apiFacade = ApiFacade.getInstance();
        apiFacade.loginSecret(loginSecret, cl);
    }


    /**
     * Login up with login and password
     * @param login
     * @param password
     * @param cl
     */
    public static void sendLogin(String login, String password, Callback<LoginResponse> cl) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.login = login;
        loginRequest.password = password;
        loginRequest.token = GCMRegistrar.getRegistrationId(MambaApplication.getContext());
        loginRequest.pushTypes = "message,notification,visit";

        ApiFacade apiFacade = ApiFacade.getInstance();
        // Unlike the oauth and secret variants, the password login also passes the current
        // server's partner id and the device uuid.
        apiFacade.login(
                loginRequest,
                ServerInfo.getInstance().getCurrentServer().getPartnerId(),
                MambaUtils.getUuid(MambaApplication.getContext()),
                cl
        );
    }

    /**
     * Login up like registered user via saved login and password
     * @param cl
     */
    public static void sendLogin(Callback<LoginResponse> cl) {
        final LoginRequest loginRequest = new LoginRequest();

        final AppAccountManager accountManager = AppAccountManager.instance(MambaApplication.getContext());

        // Credentials are copied only when an account exists and both name and password are
        // non-empty; otherwise the request is sent with login and password left unset.
        if(accountManager.isAccountPresent()) {
            final String login = accountManager.getAccountUserName();
            final String password = accountManager.getAccountPassword();
            if(!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)){
                loginRequest.login = login;
                loginRequest.password = password;
            }
        }
        loginRequest.token = GCMRegistrar.getRegistrationId(MambaApplication.getContext());
        loginRequest.pushTypes = "message,notification,visit";

        ApiFacade apiFacade = ApiFacade.getInstance();
        apiFacade.login(
                loginRequest,
                ServerInfo.getInstance().getCurrentServer().getPartnerId(),
                MambaUtils.getUuid(MambaApplication.getContext()),
                cl
        );
    }

    /**
     * Save profile (last login and user data in Settings via saveUserData) and
     * send a location update
     * @param profile
     */
    @Deprecated
    public static void saveProfile(Context context, OauthProfileLogin profile) {
        // Marks the account as oauth and commits it before saveUserData, which commits its own
        // fields separately.
        MambaApplication.getSettings().setLastLogin(profile.login);
        MambaApplication.getSettings().setAccountOauth();

        MambaApplication.getSettings().commitUpdates();

        saveUserData(
                profile.id,
                profile.name,
                profile.squarePhotoUrl,
                profile.unreadMessages,
                profile.unreadNotifications,
                profile.newVisits,
                profile.isVip,
                profile.accountBalance);
        // Location update is subject to the hourly limit in sendCoordUpdate.
        sendCoordUpdate(context);
    }

    public static void saveUserData(int id, String name, String avatarUrl, int unreadMessages,
                                    int unreadNotifications, int newVisits, boolean isVip, int accountBalance) {
        // All fields are set first and written with a single commitUpdates at the end.
        SettingsManager sm = MambaApplication.getSettings();
        sm.setCurrentUsername(name);
        sm.setCurrentUserAvatar(avatarUrl);
        sm.setNewMessagesCount(unreadMessages);
        sm.setNewNotificationsCount(unreadNotifications);
        sm.setNewVisitorsCount(newVisits);
        sm.setUserID(id);
        sm.setUserIsVIP(isVip);
        sm.setUserBalance(accountBalance);
        // The avatar flag follows the URL: null or "" gives false, any other string gives true.
        sm.setHasUserAvatar(avatarUrl != null && !avatarUrl.isEmpty());
        sm.commitUpdates();
    }

    public static void doManualLogin(Context context) {
        // The stored account is removed before LoginActivity opens, so isCanLogin can only return
        // true afterwards if an auth secret is still stored.
        AppAccountManager.instance(context).removeAccount();

        Intent startMain = new Intent(context, LoginActivity.class);
        startMain.putExtra(
                "EXTRA_NEED_RELOGIN",
                true
        );
        // NEW_TASK lets this start from a non-Activity context; CLEAR_TOP removes activities above
        // an existing LoginActivity instead of stacking a new one.
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
    }

    public static void registerGCM(final Context context) {
        try {
            // checkDevice throws UnsupportedOperationException when the device cannot use GCM; the
            // method then logs and returns without registering.
            GCMRegistrar.checkDevice(context);
        } catch (UnsupportedOperationException e) {
            LogHelper.e(logTag, "Error on GCMRegistrar.checkDevice", e);
            return;
        }

        String regId = GCMRegistrar.getRegistrationId(context);
        // With no stored id, register starts an asynchronous registration; with an id already
        // stored, it is only sent to the server again through GCMIntentService.
        if (TextUtils.isEmpty(regId)) {
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
        } else {
            GCMIntentService.registerDeviceOnServer(context, regId);
        }

        LogHelper.d(logTag, "end");
    }

    public static void sendCoordUpdate(Context context) {
        // Anonymous mode starts location services on every call, without the hourly limit.
        if (AppAccountManager.instance(context).isAnonymousMode()) {
            startLocationServices(context);
        } else {
            long lastTimeUpdate = MambaApplication.getSettings().getLastTimeLocationSent();
            // Not more often than once an hour
            if (lastTimeUpdate + 3600000L <= System.currentTimeMillis()) {
                startLocationServices(context);
            }
        }
    }

    /**
     * Start location services
     * @param context
     */
    private static void startLocationServices(Context context) {
        // The Google location service starts only when Play services report SUCCESS, while
        // LocationService starts in every case, so both may run together.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            context.startService(new Intent(context, LocationGoogleService.class));
        }
        context.startService(new Intent(context, LocationService.class));
    }

    /**
     * JSONObject implementation
     * Save auth secret from response
     * @param response
     */
    public static void saveSecretFromResponse(JSONObject response) throws JSONException {
        AuthorizationResponse authorizationResponse = new AuthorizationResponse();
        // extract may throw JSONException, which propagates before the secret is written, leaving
        // the stored secret unchanged.
        authorizationResponse.extract(response);

        MambaApplication.getSettings().setAuthSecret(authorizationResponse.secret);
        MambaApplication.getSettings().commitUpdates();
    }

    /**
     * Request user profile update ("mini" profile) via DataService
     * @param context
     */
    public static void updateProfile(Context context) {
        final Intent intent = new Intent(context, DataService.class);
        // Delegates to DataService, which handles the result; the no-argument updateProfile
        // instead calls ApiFacade directly and saves the data itself.
        intent.setAction("ru.lorrevio.client.api.method.profile.mini.get.action");
        context.startService(intent);
    }

    /**
     * Only authorized user can login
     * @return true if account is present or auth secret is not empty
     */
    public static boolean isCanLogin() {
        boolean statusAuthor = AppAccountManager.instance(MambaApplication.getContext()).isAccountPresent();
        boolean statusSecret = !TextUtils.isEmpty(MambaApplication.getSettings().getAuthSecret());
        // Either source suffices: a user with only a stored auth secret and no account still
        // returns true.
        return  statusAuthor || statusSecret;
    }

    /**
     * Save auth secret from response
     * @param secret
     */
    public static void saveSecretFromResponse(String secret) {
        MambaApplication.getSettings().setAuthSecret(secret);
        MambaApplication.getSettings().commitUpdates();
    }


    /**
     * Update user profile ("mini" request of profile). New data will be saved in Settings
     */
    public static void updateProfile() {
        // Only a successful response with a non-null anketa changes settings; failures are ignored
        // silently.
        Callback<ProfileMiniResponse> cl = new Callback<ProfileMiniResponse>() {
            @Override
            public void success(ProfileMiniResponse mambaAnketaProfileMiniResponse, Response response) {
                handleProfileMini(mambaAnketaProfileMiniResponse, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }

            public void handleProfileMini(ProfileMiniResponse mambaAnketaProfileMiniResponse, Response response) {
                if(mambaAnketaProfileMiniResponse.anketa != null) {
                    MambaAnketa p = mambaAnketaProfileMiniResponse.anketa;
                    // The balance is narrowed to int by a cast before saving, because saveUserData
                    // takes an int.
                    saveUserData(
                            p.id,
                            p.name,
                            p.squarePhotoUrl,
                            p.unreadMessages,
                            p.unreadNotifications,
                            p.newVisits,
                            p.isVip,
                            (int)p.accountBalance
                    );
                }
            }
        };
        ApiFacade.getInstance().profileMini(cl);
    }

    /**
     * Send logout command to server and social providers, reset settings
     */
    public static void logoutAccount() {

        Callback<MambaResponseApi5> cl = new Callback<MambaResponseApi5>() {
            @Override
            public void success(MambaResponseApi5 response, Response retrofitResponse) {
                handleLogout(response, retrofitResponse);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure only a toast appears: settings, account and cookies are kept, so the
                // user stays logged in locally.
                Toast.makeText(
                        MambaApplication.getContext(),
                        MambaApplication.getContext().getString(R.string.error_occured_try_again),
                        Toast.LENGTH_SHORT).show();
            }

            public void handleLogout(MambaResponseApi5 response, Response retrofitResponse) {
                SettingsManager settingsManager = MambaApplication.getSettings();
                // These three values are read before clear() wipes everything and are written back
                // afterwards, so the server choice, custom URL and build note survive a logout.
                final int cv = settingsManager.getCurrentServer();
                final String customUrl = settingsManager.getCustomServerUrl();
                final String newInVersion = settingsManager.getNewInVersionAppBuild();
                settingsManager.clear();

                settingsManager.setCurrentServer(cv);
                settingsManager.setCustomServerUrl(customUrl);
                settingsManager.setNewInVersionAppBuild(newInVersion);
                settingsManager.commitUpdates();

                // Remove notifications
                NotificationManager notificationManager = (NotificationManager) MambaApplication.getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels every notification this app has posted, including push notifications for
                // the logged-out user.
                notificationManager.cancelAll();

                LoginUtils.logoutSocial(MambaApplication.getContext());

                // Local state is reset only after the server accepted the logout, since this code
                // runs from the success callback.
                MambaApplication.IS_AUTHORIZATION = false;
                AppAccountManager.instance(MambaApplication.getContext()).removeAccount();

                // Remove all cookies
                MambaCookieManager.getInstance().getCookieStore().removeAll();

                Intent intent = new Intent(MambaApplication.getContext(), LoginActivity.class);
                // CLEAR_TASK with NEW_TASK makes LoginActivity the only activity in a fresh task,
                // so Back cannot return to screens of the logged-out user.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction("show.splash.with.buttons");
                MambaApplication.getContext().startActivity(intent);
                Toast.makeText(MambaApplication.getContext(), response.message, Toast.LENGTH_SHORT).show();
            }
        };

        String token = GCMRegistrar.getRegistrationId(MambaApplication.getContext());
        // A null registration id is replaced by an empty string, so logout always receives a
        // non-null token.
        if(token == null) {
            token = "";
        }
        ApiFacade.getInstance().logout(token, cl);
    }

    /**
     * Log out from social providers
     * @param context
     */
    public static void logoutSocial(Context context) {
        // Facebook and VK are logged out synchronously; the Google+ revoke happens later, when
        // connectGoogleApi's client connects, after this method has returned.
        logoutFacebook();
        logoutVk();
        connectGoogleApi(context);
    }

    /**
     * Log out from FB account
     */
    private static void logoutFacebook() {
        Session session = Session.getActiveSession();
        // getActiveSession is null when no Facebook session was ever opened, and closing is
        // skipped.
        if (session != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    /**
     * Log out from VK account
     */
    private static void logoutVk() {
        // A null instance means the VK SDK was never initialised, so logout is skipped.
        if (VKSdk.instance() != null) {
            VKSdk.logout();
        }
    }

    /**
     * Connect to GooglePlus; on connection the account is cleared and disconnected
     * @param context
     */
    private static void connectGoogleApi(Context context) {
        // Only onConnected acts; if the connection is suspended or fails, nothing is retried and
        // the Google+ account stays linked.
        googleApiClient = new GoogleApiClient.Builder(context,
                new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int i) {
                        // Do nothing...
                    }

                    @Override
                    public void onConnected(Bundle bundle) {
                        disconnectGooglePlus();
                    }
                },
                new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Do nothing...
                    }
                }
        ).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();
        // connect() is asynchronous; disconnectGooglePlus runs from onConnected once the client is
        // ready.
        googleApiClient.connect();
    }

    private static void disconnectGooglePlus() {
        // The default account is cleared first, then access is revoked and the client is
        // disconnected, so it needs a connected client.
        Plus.AccountApi.clearDefaultAccount(googleApiClient);
        Plus.AccountApi.revokeAccessAndDisconnect(googleApiClient);
    }

    public static void saveSettings(LoginResponse.SettingsLogin settings) {
        // Only the photo settings are stored, and only when both settings and its photo part are
        // non-null; otherwise nothing changes.
        if(settings != null) {
            if (settings.photo != null) {
                SettingsManager settingsManager = MambaApplication.getSettings();
                settingsManager.setPhotoSettings(settings.photo);
            }
        }
    }

    public static void saveUserAccount(MambaShortOwnAnketa mambaShortOwnAnketa) {
        // The account is stored with a random UUID as its password, so sendLogin(Callback) later
        // sends that UUID, not the user's real password.
        AppAccountManager.instance(MambaApplication.getContext()).addAccount(
                mambaShortOwnAnketa.login,
                UUID.randomUUID().toString());

        saveUserData(
                mambaShortOwnAnketa.id,
                mambaShortOwnAnketa.name,
                mambaShortOwnAnketa.squarePhotoUrl,
                mambaShortOwnAnketa.unreadMessages,
                mambaShortOwnAnketa.unreadNotifications,
                mambaShortOwnAnketa.newVisits,
                mambaShortOwnAnketa.isVip,
                mambaShortOwnAnketa.accountBalance
        );

        // Runs after the profile fields are committed and is subject to the hourly limit in
        // sendCoordUpdate.
        LoginUtils.sendCoordUpdate(MambaApplication.getContext());
    }
}
