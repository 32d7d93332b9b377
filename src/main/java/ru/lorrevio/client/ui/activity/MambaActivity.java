/*
 * Base class for the app's screens. It wraps each subclass layout in a data, progress and error
 * switcher and, when the class annotations allow it, places it inside a side drawer menu. It also
 * listens for API result broadcasts, connectivity changes and preference changes, and keeps the
 * drawer's badges, avatar and promo block current. It routes API error codes to re-login,
 * registration or error-screen handling. Call order matters: onCreate must read the annotations
 * before a subclass calls setContentView, because appMenuHidden decides whether the drawer is
 * built, and onPostCreate relies on the drawer toggle that setContentView created.
 */
package ru.lorrevio.client.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.debug.ViewServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.EventListener;
import com.vk.sdk.VKUIHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.DefaultSwitchMode;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.api.ApiErrorCode;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.auth.AppAccountManager;
import ru.lorrevio.client.model.promo.PromoBannerSmall;
import ru.lorrevio.client.model.response.MambaResponseApi5;
import ru.lorrevio.client.model.response.ProfileMiniResponse;
import ru.lorrevio.client.model.response.TipsMessage;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.model.response.exception.BaseException;
import ru.lorrevio.client.model.response.v5.LoginResponse;
import ru.lorrevio.client.receiver.AbstractMambaAPIReceiver;
import ru.lorrevio.client.receiver.IMambaApiReceiver;
import ru.lorrevio.client.receiver.NetworkChangeReceiver;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.service.StartupDataService;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.AnonymousModeHelper;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.IMambaViewMethods;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.RefreshIconColor;
import ru.lorrevio.client.ui.SwitchMode;
import ru.lorrevio.client.ui.fragment.PhotolineFragment;
import ru.lorrevio.client.ui.fragment.dialog.AnonymousDialog;
import ru.lorrevio.client.ui.fragment.hitList.PagerHitListFragment;
import ru.lorrevio.client.ui.widget.ContentFrame;
import ru.lorrevio.client.ui.widget.LayoutSwitcher;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;
import ru.lorrevio.client.ui.widget.fab.MambaFloatingActionButton;
import ru.lorrevio.client.util.Analytics;
import ru.lorrevio.client.util.IntentUtils;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.LoginUtils;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.MambaUtils;
import ru.lorrevio.client.util.NotificationUtils;
import ru.lorrevio.client.util.PhotoUploadUtils;
import ru.lorrevio.client.util.PromoUtils;
import ru.lorrevio.client.util.SettingsManager;

/**
 * MambaActivity. Активность от которой наследуются остальные активности с возможностью автоматической обработки ошибок,
 * возвращаемых из api. Имеет аннотации, позволяющие сконфигурировать ее поведение.
 */
public abstract class MambaActivity extends AppCompatActivity implements IMambaApiReceiver, AnonymousModeHelper, IMambaViewMethods, OpenAlienProfileSupplier, LayoutSwitcher.RetryButtonListener {
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_TOKEN = "token";

    public static final String OPERATION_SUBSCRIBE = "subscribe";
    public static final String OPERATION_UNSUBSCRIBE = "unsubscribe";

    /**
     * Computed from the runtime class, so each subclass logs under its own simple name;
     * openProfile also sends this value as the "classSimpleName" extra.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * mContentFrame and mLayoutSwitcher are set only by the int-layout setContentView path. A
     * subclass that passes a View directly leaves them null, which is why the show*View methods
     * check for null. mImageAvatar is filled by findMenuViews, so it stays null without a drawer.
     */
    protected ContentFrame mContentFrame;
    protected ImageView mImageAvatar;
    protected LayoutSwitcher mLayoutSwitcher;

    /**
     * Created lazily by getMambaCallbacks. Callbacks added through addCancelledCallback are
     * cancelled, and the list is cleared, in onDestroy.
     */
    private List<MambaCallback> mambaCallbacks;

    /**
     * This and the menu view fields below are looked up in findMenuViews, which runs only when the
     * side menu is built. Without a drawer they stay null, and the renderers and badge updaters
     * skip them.
     */
    private View promoBlock;

    private NameWithAgeTextView usernameView;

    private ImageView avatarCameraIcon;

    private ImageView avatarGradient;

    private TextView newMessagesText;
    private TextView newVisitorsText;
    private TextView newNotificationsText;

    /**
     * refreshMenuItem is created in onCreateOptionsMenu. refreshActionVisible is the visibility
     * that stopProgressActionAnimation restores. progressAnimating records a running spinner so
     * that onPrepareOptionsMenu can put it back after the menu is invalidated.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshActionVisible;
    private boolean progressAnimating;

    /**
     * True from onSaveInstanceState or onPause until the next onResume; isStateSaved exposes it to
     * callers.
     */
    private boolean stateSaved;

    /**
     * MediaStore row created by openCamera as the camera's output target, read back when request
     * code 1 returns.
     */
    private android.net.Uri cameraImageUri;

    /**
     * Created on first use by getLoginCallback and getLoginSecretCallback, then reused for every
     * re-login attempt.
     */
    private LoginCallback loginCallback;
    private LoginSecretCallback loginSecretCallback;

    /**
     * Containers that the app menu renderers show or hide as groups: profile header, signed-in
     * items, anonymous items and the optional diva items.
     */
    private View menuProfileView;
    private View userMenuItemsView;
    private View anonMenuItemsView;
    private View divaMenuItemsView;

    /**
     * Both exist only when appMenuHidden is false. Every use in this class is guarded by that flag
     * or reached only through drawer navigation.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Set to UserAppMenuRenderer in onCreate. render() runs on every onResume and on each promo
     * broadcast.
     */
    private AppMenuRenderer appMenuRenderer;

    /**
     * Обработчик промо-сообщений, возвращаемых из StartupDataService
     */
    private final BroadcastReceiver promoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only the two promo task actions trigger a redraw. render() runs while holding the
            // MambaActivity class lock, so renders from different instances do not overlap.
            if (StartupDataService.Task.PROMO_UNILEAD.action.equals(intent.getAction())
                    || StartupDataService.Task.PROMO_MAMBA.action.equals(intent.getAction())) {
                synchronized (MambaActivity.class) {
                    appMenuRenderer.render();
                }
            }
        }
    };

    /**
     * Обработчик сообщений api.
     */
    private final AbstractMambaAPIReceiver apiReceiver = new AbstractMambaAPIReceiver(this) {

        // apiReceiver forwards each callback kind from the local broadcast receiver to the
        // activity's overridable handlers.
        @Override
        protected void onApiExceptionReceive(AbstractMambaAPIException e) {
            MambaActivity.this.onApiExceptionReceive(e);
        }

        @Override
        protected void onBlockingExceptionReceive(AbstractMambaAPIException e) {
            // Null exceptions are dropped here, so onBlockingExceptionReceive overrides only ever
            // receive a non-null exception.
            if (e != null) {
                MambaActivity.this.onBlockingExceptionReceive(e);
            }
        }

        @Override
        protected void onInternalErrorReceive(String action, int errorCode, String errorMessage) {
            MambaActivity.this.onInternalErrorReceive(action, errorCode, errorMessage);
        }

        @Override
        protected void onTipsMessagesReceive(TipsMessage tipsMessage) {
            MambaActivity.this.onTipsMessagesReceive(tipsMessage);
        }

        @Override
        protected void onResponseReceive(Intent intent) {
            // Any response first switches the layout to data mode. The extra-based special cases
            // below then run, and the intent is finally forwarded to the activity's own
            // onResponseReceive.
            MambaActivity.this.showNormalView();
            // The session branch is chosen by the presence of an extra key, not by the intent
            // action.
            if (intent.hasExtra("api.method.session.get.action")) {
                LogHelper.d(MambaActivity.this.TAG, "onResponseReceive():SessionMethod.RESPONSE");
                // A session response in RegistrationActivity only triggers a retry and returns
                // early, so that response is not forwarded to onResponseReceive.
                if (MambaActivity.this instanceof RegistrationActivity) {
                    MambaActivity.this.onRetry();
                    return;
                }
                // For every other activity, a new session is followed by a coordinate update.
                LoginUtils.sendCoordUpdate(MambaActivity.this);
            } else if (intent.hasExtra("api.method.set.main.photo.post.file.action")) {
                // The extra's string is shown both as the notification text and as a toast, and
                // then the user's own profile is opened.
                final String photoUrl = intent.getStringExtra("api.method.set.main.photo.post.file.action");
                NotificationUtils.showPhotoUploadNotification(MambaActivity.this, photoUrl,
                        null);
                Toast.makeText(MambaActivity.this, photoUrl, Toast.LENGTH_SHORT).show();

                MambaActivity.this.openProfileActivity();
            } else if (intent.getAction().equals("ru.lorrevio.client.api.method.profile.mini.get.action")) {
                ProfileMiniResponse response = intent.getParcelableExtra("ru.lorrevio.client.api.method.profile.mini.get.action");
                MambaApplication.getSettings().setHasUserAvatar(response.profileMini.hasDefaultPhoto);
                MambaApplication.getSettings().commitUpdates();
            }

            MambaActivity.this.onResponseReceive(intent);
        }

        @Override
        protected void hideProgress() {
            MambaActivity.this.hideProgress();
        }
    };

    /**
     * Registered with the global registerReceiver in onResume and removed in onPause. When the
     * connection is lost it shows the persistent no-internet snackbar. When the connection returns
     * it dismisses the current snackbar and calls onRetry so the screen can reload.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NetworkChangeReceiver.ACTION)) {
                final boolean isConnect = intent.getBooleanExtra(NetworkChangeReceiver.IS_CONNECT, false);
                if (!isConnect) {
                    showNoInternetSnackbar();
                } else {
                    final Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }
                    onRetry();
                }
            }
        }
    };

    /**
     * Показывать ли верхнее меню
     */
    private boolean actionBarShown = false;
    /**
     * Скрыто ли боковое меню
     */
    private boolean appMenuHidden = false;
    /**
     * Тип кнопки "Домой"
     */
    private ActionBarHomeAction homeAction = ActionBarHomeAction.GO_BACK;
    /**
     * Цвет значка обновления
     */
    private RefreshIconColor refreshIconColor = RefreshIconColor.DARK;

    /**
     * Messages 1, 2 and 3 refresh the messages, visitors and notifications badges. The handler
     * keeps only a weak reference to this activity.
     */
    private final MambaHandler handler = new MambaHandler(this);

    /**
     * Слушатель изменений настроек.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Each watched counter key is turned into a handler message instead of a direct view
            // update, so the badge refresh runs later from the handler's queue. Any other key is
            // ignored.
            if (key.equals("setting.new.messages.count")) {
                handler.sendEmptyMessage(1);
            } else if (key.equals("setting.new.visitors.count")) {
                handler.sendEmptyMessage(2);
            } else if (key.equals("setting.new.notifications.count")) {
                handler.sendEmptyMessage(3);
            }
        }
    };

    /**
     * Default handling of internal errors. A credentials error shows a toast inside LoginActivity
     * and starts manual login anywhere else. Any other error with non-empty text is shown as a
     * toast, and a failed main-photo upload is also reported in the upload notification.
     */
    protected void onInternalErrorReceive(final String operation, int errorCode,
                                          String errorMessage) {
        // при ошибке учетных данных требуется ручной вход
        if (errorCode == ApiErrorCode.CREDENTIALS.getCode()) {
            if (this instanceof LoginActivity) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                LoginUtils.doManualLogin(this);
            }
        } else {
            if (!TextUtils.isEmpty(errorMessage)) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                if ("api.method.set.main.photo.post.file.action".equals(operation)) {
                    NotificationUtils.showPhotoUploadNotification(this, errorMessage,
                            null);
                }
            }
        }
    }

    /**
     * The snackbar stays until it is dismissed. Its event listener may be null when there is no
     * visible floating button to move, see getMoveFabListner.
     */
    private void showNoInternetSnackbar() {
        SnackbarManager.show(
                Snackbar.with(this)
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .eventListener(getMoveFabListner())
                        .text(R.string.check_internet_connection));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any layout is set. Subclasses call setContentView after super.onCreate,
        // and that method reads appMenuHidden to decide whether to build the drawer.
        readActionBarAnnotation();

        LogHelper.d(TAG, "+++ onCreate()");
        if (MambaApplication.isViewServerEnabled()) {
            ViewServer.get(this).addWindow(this);
        }

        // The signed-in renderer is the one used here.
        appMenuRenderer = new UserAppMenuRenderer();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the subclass's onCreate, so the action bar, drawer and toggle already exist
        // when they are configured.
        updateActionBar();

        if (!appMenuHidden) {
            // syncState brings the toggle indicator in line with the drawer's current open state,
            // including a state restored after recreation.
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.d(TAG, "+++ onStart()");
        Analytics.getInstance().startFlurrySession(this);
        // The preference listener is active only between onStart and onStop, so badges update
        // through it only while the activity is visible.
        registerPrefsListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogHelper.d(TAG, "+++ onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.d(TAG, "+++ onResume()");
        // Cleared first so that isStateSaved reports false again while the activity is in the
        // foreground.
        stateSaved = false;

        // Receivers are registered here and removed in onPause, so API and network broadcasts
        // reach only the resumed activity.
        registerIntentReceiver();
        final IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(NetworkChangeReceiver.ACTION);
        registerReceiver(networkReceiver, connectivityFilter);

        // Re-rendering on each resume picks up any badge, avatar or promo changes made while
        // another screen was in front.
        appMenuRenderer.render();
        if (MambaApplication.isViewServerEnabled()) {
            ViewServer.get(this).setFocusedWindow(this);
        }

        VKUIHelper.onResume(this);

        // Connectivity is checked directly because a network broadcast sent while the activity was
        // paused never reached networkReceiver.
        if (MambaUtils.isOnline(this)) {
            SnackbarManager.dismiss();
        } else {
            showNoInternetSnackbar();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before super so the flag already reads true while the framework saves fragment
        // state.
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "+++ onPause()");
        stateSaved = true;
        unregisterIntentReceiver();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and any exception here is ignored.
        try {
            this.unregisterReceiver(networkReceiver);
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.d(TAG, "+++ onStop()");
        Analytics.getInstance().endFlurrySession(this);

        // The drawer is closed on stop, so returning to this screen shows its content rather than
        // an open menu.
        if (!appMenuHidden) {
            drawerLayout.closeDrawers();
        }

        unregisterPrefsListener();
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "+++ onDestroy()");
        super.onDestroy();
        if (MambaApplication.isViewServerEnabled()) {
            ViewServer.get(this).removeWindow(this);
        }

        VKUIHelper.onDestroy(this);
        // Cancels every callback added through addCancelledCallback, then empties the list.
        for (MambaCallback cl : getMambaCallbacks()) {
            cl.cancel();
        }
        getMambaCallbacks().clear();
    }

    @Override
    public void onBackPressed() {
        // When the home button is the menu and a drawer exists, the first back press opens the
        // drawer and a second press, with the drawer open, performs normal back navigation. For
        // example, pressing back twice on a SHOW_MENU screen opens the menu and then leaves the
        // screen.
        if (isMenuHomeAction() && !appMenuHidden) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                super.onBackPressed();
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.d(TAG, "+++ onConfigurationChanged()");
        if (!appMenuHidden) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    private boolean isMenuHomeAction() {
        return homeAction == ActionBarHomeAction.SHOW_MENU;
    }

    @Override
    public void setContentView(int layoutResID) {
        // A layout resource is wrapped in a ContentFrame using the switch mode from
        // DefaultSwitchMode, or DATA when that annotation is absent.
        initContentFrame(layoutResID, getDefaultSwitchMode());
    }

    private void initContentFrame(int layoutResID, SwitchMode defaultSwitchMode) {
        // The frame holds the subclass layout as page_data next to the progress and error pages.
        // LayoutSwitcher toggles between them and reports retry clicks back to this activity's
        // onRetry.
        mContentFrame = new ContentFrame(this);
        mContentFrame.setDataView(layoutResID, R.id.page_data);
        mLayoutSwitcher = new LayoutSwitcher(mContentFrame, R.id.page_data,
                R.id.page_progress, R.id.page_error, this, defaultSwitchMode);
        // This calls the View overload below, which adds the drawer if needed.
        setContentView(mContentFrame);
    }

    @Override
    public void setContentView(View v) {
        if (!appMenuHidden) {
            // With the side menu enabled, the subclass content goes into app_layout's
            // content_frame, and the drawer and its views are prepared only after that layout
            // becomes the content view.
            final View rootView = LayoutInflater.from(this).inflate(R.layout.app_layout, null);
            FrameLayout contentFrame = (FrameLayout) rootView.findViewById(R.id.content_frame);
            contentFrame.addView(v);
            super.setContentView(rootView);

            drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
            configureDrawer();

            findMenuViews();
        } else {
            super.setContentView(v);
        }

        // Injection runs after the final view tree is set, so annotated views in the subclass
        // resolve with or without a drawer.
        ButterKnife.inject(this);

        // Runs last because it looks up content_frame. Without a drawer that lookup yields no
        // FrameLayout and the fix is skipped.
        applyOverlayFix();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
        // A result other than OK stops here, except for request 1009. For 1009 it logs out and
        // still falls into the switch, where case 1009 then calls onRetry.
        if (resultCode != RESULT_OK) {
            if (requestCode != 1009) {
                return;
            }
            logout();
        }
        switch (requestCode) {
            case 1:
                // The camera wrote into the MediaStore row prepared by openCamera, which is
                // converted to a file path for upload.
                if (cameraImageUri != null) {
                    uploadMainPhoto(
                            MambaUiUtils.convertImageUriToPath(cameraImageUri, this));
                }
                break;
            case 2:
                if (data != null) {
                    Uri photoSelected = data.getData();
                    if (photoSelected != null) {
                        // URIs from the provider with this authority prefix are not resolved to a
                        // local file. The last path segment is handed to the URL-based upload
                        // instead.
                        if (photoSelected.toString().startsWith(
                                "content://com.google.android.apps.photos.content")) {
                            NotificationUtils.showPhotoUploadNotification(this,
                                    getString(R.string.start_photo_upload), null);
                            Toast.makeText(this,
                                    getString(R.string.start_photo_upload),
                                    Toast.LENGTH_SHORT).show();
                            PhotoUploadUtils.startUrlPhotoUpload(
                                    getApplicationContext(),
                                    photoSelected.getLastPathSegment());
                        } else {
                            // Other picked images are resolved to a file path through the
                            // MediaStore DATA column, and the cursor is closed on both the success
                            // and the empty branch.
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(photoSelected, proj, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                final int columnIndex = cursor.getColumnIndex(proj[0]);
                                final String filePath = cursor.getString(columnIndex);
                                cursor.close();
                                uploadMainPhoto(filePath);
                            } else {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                Toast.makeText(this,
                                        this.getString(R.string.main_photo_upload_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            // Request 1009 is the GetRealActivity launch from onNotReal, so returning from it
            // retries the screen's loading.
            case 1009:
                onRetry();
                break;
        }
    }

    private void uploadMainPhoto(String filePath) {
        // The checks run in this order: an empty path shows the generic failure toast, a file
        // failing the size check shows the too-big toast, and only a valid file starts the upload.
        // The upload gets the application context, so it is not bound to this activity.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this, this.getString(R.string.main_photo_upload_failed),
                    Toast.LENGTH_SHORT).show();
        } else if (!PhotoUploadUtils.isCorrectUploadFileSize(filePath)) {
            Toast.makeText(this, this.getString(R.string.too_big_file), Toast.LENGTH_SHORT)
                    .show();
        } else {
            NotificationUtils.showPhotoUploadNotification(this,
                    getString(R.string.start_photo_upload), filePath);
            Toast.makeText(this, getString(R.string.start_photo_upload),
                    Toast.LENGTH_SHORT).show();
            PhotoUploadUtils.startMainPhotoUpload(getApplicationContext(), filePath);
        }
    }

    private void openCamera() {
        LogHelper.i(TAG, "choose camera source");
        // The display name is "mamba_" plus the current milliseconds plus ".jpg", for example
        // "mamba_<millis>.jpg", so each capture gets a distinct title.
        final String imageFileName = "mamba_" + System.currentTimeMillis() + ".jpg";
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageFileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
        // If inserting the row throws or returns null, the camera is not launched and the user
        // gets no message.
        try {
            cameraImageUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignored) {
            cameraImageUri = null;
        }
        if (cameraImageUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent,
                    1);
        }
    }

    private void openGallery() {
        LogHelper.i(TAG, "choose sd-card source");
        // The picker accepts any image type, and its result comes back as request code 2.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent,
                2);

    }

    private void configureDrawer() {
        if (!appMenuHidden) {
            // The shadow is drawn on the left edge, and the drawer layout is made not focusable in
            // touch mode before the toggle is attached.
            drawerLayout.setDrawerShadow(R.drawable.app_menu_shadow, Gravity.LEFT);
            drawerLayout.setFocusableInTouchMode(false);
            createDrawerToggle();
        }
    }

    /**
     * Регистрация intent receiver.
     */
    protected void registerIntentReceiver() {
        // Starts from the subclass's filter, or an empty one when that is null, and adds the base
        // actions, so apiReceiver handles both the subclass's and this class's API results.
        IntentFilter intentFilter = getIntentFilter();
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
        }
        intentFilter.addAction("api.method.session.get.action");
        intentFilter.addAction("api.method.set.main.photo.post.file.action");
        intentFilter.addAction("ru.lorrevio.client.api.method.profile.mini.get.action");
        intentFilter.addAction(NetworkChangeReceiver.ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(apiReceiver, intentFilter);

        // Promo broadcasts use a separate filter and receiver, so they only cause the menu to
        // re-render.
        IntentFilter promoIntentFilter = new IntentFilter();
        promoIntentFilter.addAction(StartupDataService.Task.PROMO_UNILEAD.action);
        promoIntentFilter.addAction(StartupDataService.Task.PROMO_MAMBA.action);
        LocalBroadcastManager.getInstance(this).registerReceiver(promoReceiver, promoIntentFilter);
    }

    /**
     * Отмена регистрации intent receiver.
     */
    protected void unregisterIntentReceiver() {
        // Removes both local receivers; an IllegalArgumentException during removal is ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(apiReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(promoReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Создание drawerToggle.
     */
    private void createDrawerToggle() {
        // The same app_name string is used for the open and close accessibility descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
                R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // After the subclass hook, the options menu is invalidated so that
                // onPrepareOptionsMenu hides the action items while the drawer is open.
                appMenuOpened();
                MambaActivity.this.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Invalidating again on close restores the items and the refresh action's
                // visibility.
                appMenuClosed();
                MambaActivity.this.supportInvalidateOptionsMenu();
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle listens to the drawer so that it can animate the indicator and call the hooks
        // above.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Чтение аннотации о том, показывать ли верхнее меню.
     */
    private void readActionBarAnnotation() {
        // ShowActionBar enables the action bar and supplies the home action and the drawer
        // setting. Without the annotation, neither the action bar nor the drawer is used.
        Class<? extends MambaActivity> thisClass = getClass();
        if (thisClass.isAnnotationPresent(ShowActionBar.class)) {
            actionBarShown = true;
            ShowActionBar actionBarAnnotation = thisClass
                    .getAnnotation(ShowActionBar.class);

            if (getIntent().hasExtra("ACTIONBAR_HOME_TYPE")) {
                // The intent extra overrides the annotation and is used as an index into
                // ActionBarHomeAction.values(). For example, 0 selects the first constant. A value
                // outside the array's range throws ArrayIndexOutOfBoundsException.
                homeAction = ActionBarHomeAction.values()[getIntent().getIntExtra(
                        "ACTIONBAR_HOME_TYPE", 0)];
            } else {
                homeAction = actionBarAnnotation.homeAction();
            }

            appMenuHidden = actionBarAnnotation.hideAppMenu();
        } else {
            actionBarShown = false;
            appMenuHidden = true;
        }
    }

    /**
     * Получение дефолтного режима переключения лэйаутов в зависимости от
     * аннотации {@link DefaultSwitchMode}. Если аннотация отсутствует - возвращается
     * значение по умолчанию {@link SwitchMode#DATA}
     *
     * @return Дефолтный режим
     */
    private SwitchMode getDefaultSwitchMode() {
        final Class<?> activityClass = getClass();
        return (activityClass.isAnnotationPresent(DefaultSwitchMode.class)
                ?
                activityClass.getAnnotation(DefaultSwitchMode.class).value()
                :
                SwitchMode.DATA);
    }

    /**
     * Конфигурация верхнего меню.
     */
    private void updateActionBar() {
        // Screens without ShowActionBar get a hidden action bar. Otherwise the home icon is set
        // and the drawer and home button are configured from homeAction.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!actionBarShown) {
                actionBar.hide();
            } else {
                actionBar.setIcon(R.drawable.ic_home);
                final boolean isActionBack = homeAction == ActionBarHomeAction.GO_BACK;
                // A back-style home button on a screen that has a drawer locks the drawer closed,
                // so swiping cannot open it.
                if (!appMenuHidden && isActionBack) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                // The home button is enabled when a drawer exists or when the action is GO_BACK.
                // For example, SHOW_MENU with a drawer gets the drawer indicator, GO_BACK gets the
                // up arrow with the indicator turned off, and SHOW_MENU without a drawer leaves
                // the button disabled.
                if (!appMenuHidden || isActionBack) {
                    enableHomeButton(actionBar);
                    if (drawerToggle != null) {
                        drawerToggle.setDrawerIndicatorEnabled(!isActionBack);
                    }
                }
            }
        }
    }

    /**
     * Включение кнопки "Домой".
     *
     * @param actionbar
     */
    private void enableHomeButton(ActionBar actionbar) {
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Empty default. It is called on reconnect, from the error page's retry button, after a
     * successful automatic re-login, on return from request 1009, and for session responses in
     * RegistrationActivity.
     */
    @Override
    public void onRetry() {

    }

    /**
     * Runs only when the drawer layout was inflated, and fills the menu fields used by the
     * renderers and badge updates.
     */
    private void findMenuViews() {
        menuProfileView = findViewById(R.id.view_menu_profile);
        userMenuItemsView = findViewById(R.id.view_user_menu_items);
        anonMenuItemsView = findViewById(R.id.view_anon_menu_items);
        divaMenuItemsView = findViewById(R.id.view_diva_menu_items);

        promoBlock = findViewById(R.id.app_menu_promo_block);

        usernameView = (NameWithAgeTextView) findViewById(R.id.txt_username);
        mImageAvatar = (ImageView) findViewById(R.id.img_small_userpic);
        avatarCameraIcon = (ImageView) findViewById(R.id.iv_avatar_camera);
        avatarGradient = (ImageView) findViewById(R.id.iv_avatar_gradient);
        newMessagesText = (TextView) findViewById(R.id.txt_new_messages);
        newVisitorsText = (TextView) findViewById(R.id.txt_new_visitors);
        newNotificationsText = (TextView) findViewById(R.id.txt_new_notifications);

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;

        // Dialog id 0 is the loading dialog opened by showLoadingDialog; cancelling it runs the
        // listener from getOnCancelListener.
        switch (id) {
            case 0:
                dialog = DialogsManager.createProgressDialog(this,
                        getString(R.string.loading), getOnCancelListener());
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    /**
     * Обработать AbstractMambaAPIException, возвращаемый api сервисом. По умолчанию ничего не выполняется (можно вывести
     * alertDialog, например).
     *
     * @param e
     */
    @Override
    public void onApiExceptionReceive(AbstractMambaAPIException e) {
        LogHelper.e(TAG, "onApiExceptionReceive()");
    }

    /**
     * Обработать блокирующий AbstractMambaAPIException, возвращаемый api сервисом. По умолчанию
     * показывается экран ошибки.
     *
     * @param e
     */
    @Override
    public void onBlockingExceptionReceive(AbstractMambaAPIException e) {
        LogHelper.e(TAG, "onBlockingExceptionReceive()");
        // A BaseException shows its own error text, or a generic try-again text when that is
        // empty. Any other exception type shows the network error text.
        if (e instanceof BaseException) {
            final String error = e.getError();
            if (TextUtils.isEmpty(error)) {
                showTroubleView(getString(R.string.error_unknown_try_begin));
            } else {
                showTroubleView(error);
            }
        } else {
            showTroubleView(getString(R.string.network_error_text));
        }
    }

    @Override
    public void hideProgress() {
        // Closes the loading dialog and stops the refresh spinner together.
        dismissProgressDialog();
    }

    /**
     * Обработать вывод всплывающих сообщений с подсказками. По умолчанию
     * демонстрируется информационный диалог с текстом, возвращенным сервером.
     *
     * @param msg
     */
    @Override
    public void onTipsMessagesReceive(TipsMessage msg) {
        if (msg != null) {
            DialogsManager.showTipsDialog(this, msg);
        }
    }

    /**
     * Назначение слушателя отмены диалога. Переопределение этого метода позволит установить обработчик отмены
     * диалога определенного типа. По умолчанию при отмене активность закрывается.
     *
     * @return
     */
    protected DialogInterface.OnCancelListener getOnCancelListener() {
        return new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
    }

    /**
     * Показать диалог с сообщением о том, что требуется подождать.
     */
    public void showLoadingDialog() {
        showDialog(0);
    }

    /**
     * Скрыть диалог с сообщением о том, что требуется подождать.
     */
    public void dismissProgressDialog() {
        // Activity.dismissDialog throws IllegalArgumentException when dialog 0 was never shown.
        // That case is ignored, so the spinner still stops.
        try {
            dismissDialog(0);
        } catch (IllegalArgumentException ignored) {

        }
        stopProgressActionAnimation();
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    public void logout() {
        LoginUtils.logoutAccount();
    }

    public void onAppMenuClick(View target) {
        // Menu clicks are routed by the clicked view's id; an id not listed here does nothing.
        switch (target.getId()) {
            case R.id.btn_menu_profile:
                openProfileActivity();
                break;
            case R.id.img_small_userpic:
                // фотография пользователя
                showChoosePhotoUploadMethodDialog();
                break;
            case R.id.btn_menu_diva:
                openDivaActivity();
                break;
            case R.id.btn_menu_search:
                openSearch();
                break;
            case R.id.btn_menu_top100:
                openTop100();
                break;
            case R.id.btn_menu_photoline:
                openPhotoline();
                break;
            case R.id.btn_menu_messages:
                openMessages();
                break;
            case R.id.btn_menu_visitors:
                openVisitors();
                break;
            case R.id.btn_menu_notifications:
                openNotifications();
                break;
            case R.id.btn_menu_settings:
                openSettings();
                break;
            case R.id.btn_menu_login:
                openSignInActivity();
                break;
            case R.id.btn_menu_register:
                openSignUpActivity();
                break;
        }
    }

    /**
     * Диалог принятия решения для способа загрузки главного фото.
     */
    public void showChoosePhotoUploadMethodDialog() {
        final DialogsManager.AdapterDialogSelectionListener listener = new DialogsManager.AdapterDialogSelectionListener() {
            @Override
            public void itemSelected(int position) {
                switch (position) {
                    case 0: // from own photos
                        startActivityFromMenu(new Intent(MambaActivity.this,
                                SetMainPhotoActivity.class));
                        break;
                    case 1: // open gallery
                        openGallery();
                        break;
                    case 2: // open camera
                        openCamera();
                        break;
                }
            }
        };
        // The dialog receives the stored hasUserAvatar flag, which the profile-mini response keeps
        // up to date.
        DialogsManager.showChooseMainPhotoMethodDialog(this, listener,
                MambaApplication.getSettings().hasUserAvatar());
    }

    protected void showNewInVersionDialog() {
        // Shows the what's-new text as HTML, then stores the build string from resources in
        // settings and commits it.
        DialogsManager.showAlertDialog(this, R.string.whats_new_title,
                Html.fromHtml(getString(R.string.whats_new)));
        SettingsManager settingsManager = MambaApplication
                .getSettings();
        settingsManager.setNewInVersionAppBuild(getString(R.string.new_in_version_app_build));
        settingsManager.commitUpdates();
    }

    /**
     * Assumes a drawer exists. It is reached only through menu navigation, which needs the drawer.
     */
    private void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    /**
     * Открыть SerpActivity
     */
    private void openSearch() {
        // Each menu target follows the same rule: if this activity already is the target, or a
        // subclass of it, only the drawer closes; otherwise the target starts and this activity
        // finishes.
        if (this instanceof SerpActivity) {
            closeDrawers();
        } else {
            Intent intent = new Intent(this,
                    SerpActivity.class);
            startActivityFromMenu(intent);
        }
    }


    /**
     * Открыть RatingActivity
     */
    private void openTop100() {
        if (this instanceof RatingActivity) {
            closeDrawers();
        } else {
            Intent intent = new Intent(this,
                    RatingActivity.class);
            startActivityFromMenu(intent);
        }
    }

    /**
     * Открыть PhotolineActivity
     */
    private void openPhotoline() {
        if (this instanceof PhotolineActivity) {
            closeDrawers();
        } else {
            Intent intent = new Intent(this,
                    PhotolineActivity.class);
            startActivityFromMenu(intent);
        }
    }

    /**
     * Открыть MessagesActivity
     */
    private void openMessages() {
        if (this instanceof MessagesActivity) {
            closeDrawers();
        } else {
            Intent intent = new Intent(this,
                    MessagesActivity.class);
            startActivityFromMenu(intent);
        }
    }

    /**
     * Открыть HitListActivity
     */
    private void openVisitors() {
        if (this instanceof HitListActivity) {
            closeDrawers();
        } else {
            Intent intent = new Intent(this,
                    HitListActivity.class);
            // The pager screen is passed as the enum constant's name.
            intent.putExtra("EXTRA_PAGER_SCREEN",
                    PagerHitListFragment.PagerScreen.HITLIST.name());
            startActivityFromMenu(intent);
        }
    }

    /**
     * Открыть MyProfileActivity на странице монет
     */
    public void openCoinsActivity() {
        // The coins page is selected by page index 4, passed as an int under the same extra key
        // that openVisitors fills with an enum name.
        if (this instanceof MyProfileActivity) {
            closeDrawers();
            ((MyProfileActivity) this).showPageScreen(4);
        } else {
            Intent intent = new Intent(this,
                    MyProfileActivity.class);
            intent.putExtra("EXTRA_PAGER_SCREEN",
                    4);
            startActivityFromMenu(intent);
        }
    }

    /**
     * Открыть SettingsListActivity
     */
    private void openSettings() {
        if (this instanceof SettingsListActivity) {
            closeDrawers();
        } else {
            Intent intent = new Intent(this,
                    SettingsListActivity.class);
            startActivityFromMenu(intent);
        }
    }

    /**
     * Открыть NotificationsFeedActivity
     */
    private void openNotifications() {
        if (this instanceof NotificationsFeedActivity) {
            closeDrawers();
        } else {
            Intent intent = new Intent(this,
                    NotificationsFeedActivity.class);
            startActivityFromMenu(intent);
        }
    }

    /**
     * Открыть MyProfileActivity
     */
    public void openProfileActivity() {
        // In anonymous mode nothing happens: no dialog is shown and no screen is opened.
        if (!AppAccountManager.instance(this).isAnonymousMode()) {
            if (this instanceof MyProfileActivity) {
                closeDrawers();
                ((MyProfileActivity) this)
                        .showPageScreen(0);
            } else {
                Intent intent = new Intent(this,
                        MyProfileActivity.class);
                intent.putExtra("EXTRA_PAGER_SCREEN",
                        0);
                startActivityFromMenu(intent);
            }
        }
    }

    public void openRideOnPhotolineActivity() {
        // Two preconditions are checked in turn: without a stored avatar the user gets an
        // explanation, and with a balance of zero or less the buy-coins dialog offers to open the
        // coins page. Only when both pass does the ride screen start, with request code 19.
        if (!MambaApplication.getSettings().hasUserAvatar()) {
            DialogsManager.showAlertDialog(this, R.string.photoline_no_user_photo);
        } else if (MambaApplication.getSettings()
                .getUserBalance() <= 0) {
            DialogsManager.showBuyCoinsDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    openCoinsActivity();
                }
            });
        } else {
            startActivityForResult(
                    new Intent(this, RideOnPhotolineActivity.class),
                    19);
        }
    }

    public void openDivaActivity() {
        // The diva screen opens on its voting page and needs no extra action when it is already in
        // front.
        openScreen(DivaActivity.class,
                DivaActivity.PagerScreen.VOTING, null);
    }

    public void openPromoActivity() {
        openScreen(PromoActivity.class, null,
                new Runnable() {
                    @Override
                    public void run() {
                        closeDrawers();
                    }
                });
    }

    private void openScreen(Class<?> clazz,
                            Enum<?> pageScreen, Runnable runnable) {
        openScreen(clazz, pageScreen, runnable, true);
    }

    private void openScreen(Class<?> clazz,
                            Enum<?> pageScreen, Runnable runnable, boolean allowAnonymousMode) {
        // Both public callers use the three-argument overload, which passes true, so anonymous
        // mode does not block them. With false, an anonymous user gets no screen and no feedback.
        if (allowAnonymousMode || !AppAccountManager.instance(this).isAnonymousMode()) {
            // isAssignableFrom treats a subclass of clazz as already being that screen, so it only
            // closes the drawer and runs the optional runnable.
            if (clazz.isAssignableFrom(this.getClass())) {
                closeDrawers();
                if (runnable != null) {
                    runnable.run();
                }
            } else {
                Intent intent = new Intent(this, clazz);
                if (pageScreen != null) {
                    intent.putExtra("EXTRA_PAGER_SCREEN", pageScreen.name());
                }
                startActivityFromMenu(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // GO_BACK finishes the activity, and SHOW_MENU toggles the drawer when one exists.
                // Other home action types continue into the refresh case below.
                if (homeAction == ActionBarHomeAction.GO_BACK) {
                    finish();
                    break;
                }
                if (isMenuHomeAction()) {
                    if (!appMenuHidden) {
                        if (drawerLayout.isDrawerOpen(Gravity.START)) {
                            drawerLayout.closeDrawers();
                        } else {
                            drawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                }
                // остальные типы кнопки "Домой" обрабатываются как обновление
            case 100611:
                onRefreshPressed();
                result = false;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Update application menu user info and user photo
     */
    public void updateApplicationMenu() {
        SettingsManager settings = MambaApplication.getSettings();
        if (settings.isCurrentUsernameStored()) {
            // An age of 0 is shown as an empty string, so a user with age 25 gets "25" and one
            // with no stored age gets no age text.
            final int age = settings.getCurrentUserAge();
            setUserInfo(settings.getCurrentUsername(), age == 0 ? "" : String.valueOf(age));
        }
        if (settings.isCurrentUserAvatarStored()) {
            loadAvatar(settings.getCurrentUserAvatar());
        }
    }

    /**
     * Обновить количество новых сообщений
     */
    private void updateMessagesBadge() {
        // A positive count is shown as a number, and zero or less hides the badge; without a
        // drawer the view is null and nothing happens. The other two badge methods follow the same
        // rule.
        if (newMessagesText != null) {
            final int newMessagesCount = MambaApplication.getSettings()
                    .getNewMessagesCount();
            if (newMessagesCount > 0) {
                newMessagesText.setText(String.valueOf(newMessagesCount));

                newMessagesText.setVisibility(View.VISIBLE);
            } else {
                newMessagesText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Обновить количество новых визитов
     */
    private void updateVisitorsBadge() {
        if (newVisitorsText != null) {
            final int newVisitorsCount = MambaApplication.getSettings()
                    .getNewVisitorsCount();
            if (newVisitorsCount > 0) {
                newVisitorsText.setText(String.valueOf(newVisitorsCount));

                newVisitorsText.setVisibility(View.VISIBLE);
            } else {
                newVisitorsText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Обновить количество новых нотификаций
     */
    private void updateNotificationsBadge() {
        if (newNotificationsText != null) {
            final int newNotificationsCount = MambaApplication.getSettings()
                    .getNewNotificationsCount();
            if (newNotificationsCount > 0) {
                newNotificationsText.setText(String.valueOf(newNotificationsCount));

                newNotificationsText.setVisibility(View.VISIBLE);
            } else {
                newNotificationsText.setVisibility(View.GONE);
            }
        }
    }

    private void setUserInfo(String userName, String userAge) {
        if (usernameView != null) {
            usernameView.setName(userName);
            usernameView.setAge(userAge);
        }
    }

    private void loadAvatar(String userAvatar) {
        if (mImageAvatar != null && !MambaUiUtils.isActivityFinished(this)) {
            Glide.with(this)
                    .load(TextUtils.isEmpty(userAvatar) ? "http://" : userAvatar)
                    .placeholder(R.drawable.ic_appmenu_userpic)
                    .error(R.drawable.ic_appmenu_userpic)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onException(final Exception e, final Object model, final Target target,
                                                   final boolean isFirstResource) {
                            // The camera icon and its gradient are hidden on failure and shown
                            // only after a successful load. Returning false in both listeners lets
                            // Glide still apply the error drawable or the loaded image.
                            if (avatarCameraIcon != null && avatarGradient != null) {
                                avatarCameraIcon.setVisibility(View.GONE);
                                avatarGradient.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Object resource, final Object model, final Target target,
                                                       final boolean isFromMemoryCache, final boolean isFirstResource) {
                            if (avatarCameraIcon != null && avatarGradient != null) {
                                avatarCameraIcon.setVisibility(View.VISIBLE);
                                avatarGradient.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                    }
                    ).into(mImageAvatar);
        }
    }

    /**
     * Вывод общего состояния
     */
    @Override
    public void showNormalView() {
        if (mLayoutSwitcher != null) {
            mLayoutSwitcher.switchToDataMode();
        }
    }

    /**
     * Вывод состояния ошибки
     */
    @Override
    public void showTroubleView(String text) {
        if (mLayoutSwitcher != null) {
            mLayoutSwitcher.switchToErrorMode(text);
        }
    }

    /**
     * Вывод состояния загрузки
     */
    @Override
    public void showLoadingView() {
        if (mLayoutSwitcher != null) {
            mLayoutSwitcher.switchToLoadingMode();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogHelper.d(TAG, "onCreateOptionsMenu");
        // The refresh item is always added, while the annotation decides only its initial
        // visibility flag and, when present, its icon color. Without the annotation, the color
        // keeps its previous value.
        refreshActionVisible = getClass().isAnnotationPresent(
                ShowRefreshAction.class);
        if (refreshActionVisible) {
            final ShowRefreshAction refreshActionAnnotation = getClass()
                    .getAnnotation(ShowRefreshAction.class);
            refreshIconColor = refreshActionAnnotation.iconColor();
        }

        refreshMenuItem = menu.add(0, 100611, 0, R.string.button_update);
        MenuItemCompat.setShowAsAction(refreshMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        // While the drawer is open, every item is hidden, the title is hidden in list navigation
        // mode and the refresh flag is cleared. Returning false means the menu is not shown.
        if (!appMenuHidden && drawerLayout.isDrawerOpen(Gravity.START)) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            refreshActionVisible = false;
        } else {
            super.onPrepareOptionsMenu(menu);
            LogHelper.d(TAG, "onPrepareOptionsMenu");
            // Whenever the drawer is closed, this is restored from the ShowRefreshAction
            // annotation. stopProgressActionAnimation later restores
            // visibility from this flag.
            refreshActionVisible = getClass().isAnnotationPresent(ShowRefreshAction.class);

            if (refreshMenuItem == null) {
                LogHelper.d(TAG, "onPrepareOptionsMenu. RefreshItem is null");
            } else {
                // The icon variant follows refreshIconColor: LIGHT uses the white icon and any
                // other value uses the default icon.
                refreshMenuItem
                        .setIcon((refreshIconColor == RefreshIconColor.LIGHT ? R.drawable.ic_action_refresh_white
                                : R.drawable.ic_action_refresh));
                refreshMenuItem.setVisible(refreshActionVisible);
            }
            // Invalidating the menu resets the item, so a spinner that was running before is
            // started again.
            if (progressAnimating) {
                startProgressActionAnimation();
            }
            result = true;
        }

        return result;
    }

    /**
     * Действие, которое по умолчанию выполняется при нажатии
     * на кнопку обновления. Можно переопределить, если требуется выполнение особого
     * поведения при нажатии в каком-либо Activity.
     */
    @Override
    public void onRefreshPressed() {
    }

    /**
     * Вывести на экран анимацию прогресса вместо кнопки действия.
     */
    @Override
    public void startProgressActionAnimation() {
        LogHelper.d(TAG, "startProgressActionAnimation");
        // The flag is set even when the menu item does not exist yet, so onPrepareOptionsMenu can
        // start the spinner once the item is created.
        progressAnimating = true;
        if (refreshMenuItem == null) {
            LogHelper.d(TAG, "startProgressActionAnimation. RefreshItem is null");
        } else {
            // The progress layout replaces the item's icon as its action view, and the item is
            // made visible even on screens whose refresh action is hidden.
            refreshMenuItem.setVisible(true);
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_action_progress);
        }
    }

    /**
     * Остановить анимацию прогресса на ActionBar.
     */
    @Override
    public void stopProgressActionAnimation() {
        LogHelper.d(TAG, "stopProgressActionAnimation");
        progressAnimating = false;
        if (refreshMenuItem == null) {
            LogHelper.d(TAG, "stopProgressActionAnimation. RefreshItem is null");
        } else {
            // Removing the action view brings the icon back, and visibility returns to the last
            // flag computed from the annotation or the drawer state.
            MenuItemCompat.setActionView(refreshMenuItem, null);
            refreshMenuItem.setVisible(refreshActionVisible);
        }
    }

    /**
     * Показать/Скрыть кнопку обновления на ActionBar.
     *
     * @param show TRUE если необходимо отобразить кнопку, FALSE - если скрыть
     */
    public void showRefreshAction(boolean show) {
        if (refreshMenuItem != null) {
            // This changes only the item itself, not refreshActionVisible, so the next
            // onPrepareOptionsMenu or stopProgressActionAnimation can override it.
            refreshMenuItem.setVisible(show);
        }
    }

    protected void startActivityFromMenu(Intent intent) {
        // Menu navigation replaces this screen instead of stacking a new one: the transition is
        // not animated and the current activity finishes. A null intent is ignored.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Start data service
     */
    protected void startDataService(String action) {
        startDataService(null, null, action);
    }

    /**
     * Start data service
     */
    protected void startDataService(Bundle paramsGet, Bundle paramsPost,
                                    String action) {
        // DataService receives the action plus optional GET and POST parameter bundles under the
        // "bundle_get" and "bundle_post" keys; a null bundle is simply left out.
        Intent intent = new Intent(this, DataService.class);
        intent.setAction(action);
        if (paramsGet != null) {
            intent.putExtra("bundle_get", paramsGet);
        }
        if (paramsPost != null) {
            intent.putExtra("bundle_post", paramsPost);
        }
        startService(intent);
    }

    /**
     * Регистрирует слушатель изменений настроек в preferences менеджере.
     */
    private void registerPrefsListener() {
        // The listener sees changes only in the preferences file named "mamba".
        getSharedPreferences("mamba", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Удаляет слушатель изменений настроек из preferences менеджера.
     */
    private void unregisterPrefsListener() {
        getSharedPreferences("mamba", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Вызывается во время открытия бокового меню. Можно переопределить в дочерних классах.
     */
    protected void appMenuOpened() {
    }

    /**
     * Вызывается во время закрытия бокового меню. Можно переопределить в дочерних классах.
     */
    protected void appMenuClosed() {
    }

    /**
     * На устройствах с API 18 вручную устанавливает windowContentOverlay темы
     * как foreground контейнера контента.
     */
    private void applyOverlayFix() {
        // Applies only on API level 18. It stops when content_frame is missing or is not a
        // FrameLayout, or when the theme defines no windowContentOverlay resource, and otherwise
        // sets that drawable as the foreground.
        if (Build.VERSION.SDK_INT == 18) {
            final View root = findViewById(R.id.content_frame);
            if (!(root instanceof FrameLayout))
                return;

            final TypedValue tv = new TypedValue();
            if (!getTheme().resolveAttribute(android.R.attr.windowContentOverlay, tv, true) || tv.resourceId == 0)
                return;

            ((FrameLayout) root).setForeground(getResources().getDrawable(tv.resourceId));
        }
    }

    /**
     * Переход к экрану логина
     */
    @Override
    public void openSignInActivity() {
        final Intent intent = new Intent(this, LoginActivity.class);
        // Starts LoginActivity with request code 1005; onActivityResult has no branch for that
        // code.
        startActivityForResult(intent, 1005);
    }

    /**
     * Переход к экрану регистрации участника
     */
    @Override
    public void openSignUpActivity() {
        final String signUpUrl = getString(R.string.registration_url);
        // An empty registration_url resource opens the in-app registration screen; otherwise the
        // URL is opened through IntentUtils.
        if (TextUtils.isEmpty(signUpUrl)) {
            startActivity(new Intent(this, RegistrationActivity.class));
        } else {
            startActivity(IntentUtils.openLink(signUpUrl));
        }
    }

    @Override
    public void openProfile(final int currentUserId, final int place) {
        // In anonymous mode ensureNotAnonymous shows the anonymous dialog and the profile is not
        // opened. This variant also tells the profile which screen opened it.
        if (ensureNotAnonymous()) {
            final Intent intent = IntentUtils.openAlienProfileIntent(this, currentUserId, place);
            intent.putExtra("classSimpleName", TAG);
            startActivity(intent);
        }
    }

    @Override
    public void openProfileForResult(final int currentUserId, final int place, final int requestCode) {
        if (ensureNotAnonymous()) {
            final Intent intent = IntentUtils.openAlienProfileIntent(this, currentUserId, place);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void openProfileFromSerp(final int currentUserId, final int place, final String filter, final long timestamp,
                                    final int lastProfileId) {
        if (ensureNotAnonymous()) {
            final Intent intent = IntentUtils.openAlienProfileIntent(this, currentUserId, place);
            // The search filter, timestamp and last profile id travel with the intent along with
            // the from-search flag.
            intent.putExtra("extra.profile.from_search", true);
            intent.putExtra("EXTRA_SERP_FILTER", filter);
            intent.putExtra("EXTRA_TIMESTAMP", timestamp);
            intent.putExtra("EXTRA_LAST_PROFILE_ID", lastProfileId);
            startActivity(intent);
        }
    }

    private boolean ensureNotAnonymous() {
        boolean result = true;

        // Returns false after showing AnonymousDialog under the "anon-dialog" tag, and true
        // otherwise.
        if (AppAccountManager.instance(this).isAnonymousMode()) {
            final AnonymousDialog anonDialog = new AnonymousDialog();
            anonDialog.show(getSupportFragmentManager(), "anon-dialog");
            result = false;
        }

        return result;
    }

    private boolean hasAccount() {
        return AppAccountManager.instance(this).isAccountPresent();
    }

    private boolean hasAuthSecret() {
        // An auth secret counts only when the stored string is non-empty.
        return !TextUtils.isEmpty(MambaApplication.getSettings().getAuthSecret());
    }

    /**
     * Возвращает коллбэки, которые все еще активны в рамках Activity
     */
    public List<MambaCallback> getMambaCallbacks() {
        if (mambaCallbacks == null) {
            mambaCallbacks = new ArrayList<MambaCallback>();
        }
        return mambaCallbacks;
    }

    /**
     * Добавить в список объектов, от которых приходят коллбэки
     */
    public void addCancelledCallback(MambaCallback cl) {
        // Callbacks added here are cancelled in onDestroy, so their results are not delivered to a
        // destroyed activity.
        getMambaCallbacks().add(cl);
    }

    private LoginCallback getLoginCallback() {
        if (loginCallback == null) {
            loginCallback = new LoginCallback();
        }
        return loginCallback;
    }

    private LoginSecretCallback getLoginSecretCallback() {
        if (loginSecretCallback == null) {
            loginSecretCallback = new LoginSecretCallback();
        }
        return loginSecretCallback;
    }

    public EventListener getMoveFabListner() {
        final View fabView = findViewById(R.id.fab);

        // Returns null when a PhotolineFragment is attached or the fab view is missing or not
        // shown, so snackbars then leave the floating button alone.
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PhotolineFragment) {
                    return null;
                }
            }
        }

        if (fabView == null || !fabView.isShown()) {
            return null;
        }

        // Assumes the view with the fab id is a MambaFloatingActionButton.
        final MambaFloatingActionButton button = (MambaFloatingActionButton) fabView;
        return new EventListener() {
            @Override
            public void onShow(final Snackbar snackbar) {
                // On phones the button moves up by the snackbar's height when it appears and back
                // down by the same height when it is dismissed; on tablets it stays put.
                if (!MambaUiUtils.isTablet(MambaActivity.this)) {
                    button.moveUp(snackbar.getHeight());
                }
            }

            @Override
            public void onShowByReplace(final Snackbar snackbar) {
            }

            @Override
            public void onShown(final Snackbar snackbar) {
            }

            @Override
            public void onDismiss(final Snackbar snackbar) {
                if (!MambaUiUtils.isTablet(MambaActivity.this)) {
                    button.moveDown(snackbar.getHeight());
                }
            }

            @Override
            public void onDismissByReplace(final Snackbar snackbar) {
                // When another snackbar replaces this one, this one is explicitly dismissed.
                snackbar.dismiss();
            }

            @Override
            public void onDismissed(final Snackbar snackbar) {
            }
        };
    }

    /**
     * Общая обработка ошибок. Должна вызываться в Activity вручную
     *
     * @param response
     * @return Обработана ли ошибка. Если true, то текущий запрос можно завершить
     */
    public boolean processError(MambaResponseApi5 response) {
        // A null response maps to NONE, which has no case below, so it reaches the default branch
        // and shows the network error view. The method returns false after every branch.
        ApiErrorCode errorCode = response == null ? ApiErrorCode.NONE : ApiErrorCode.getError(response
                .errorCode);
        switch (errorCode) {

            case INVALID_SECRET:
                errorInvalidSecret();
                break;

            case CREDENTIALS:
                // This case is reachable only with a non-null response, so reading errorMessage
                // here does not dereference null.
                handleCredentialsError(response.errorMessage);
                break;

            case DIVA_NO_MORE_PHOTOS_FOR_VOTE:
                onDivaNoMorePhotos();
                break;

            case DIVA_NO_MORE_VOTES:
                onDivaNoMoreVotes();
                break;

            case FINISH_REGISTRATION:
                onFinishRegistration();
                break;

            case NOT_REAL:
                onNotReal();
                break;

            case IP_BLOCKED:
                onIpBlocked();
                break;

            case NOT_AUTHORIZATION:
                onNotAuthorization();
                break;

            case ANKETA_IS_BLOCKED:
                onAnketaBlocked();
                break;

            case UNKNOWN:
                showTroubleView(getString(R.string.network_error_text));
                break;

            default:
                showTroubleView(getString(R.string.network_error_text));

        }
        return false;
    }

    private void handleCredentialsError(String errorMessage) {
        if (this instanceof LoginActivity) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            LoginUtils.doManualLogin(this);
        }
    }

    private void onDivaNoMorePhotos() {
        // nothing by default
    }

    private void onDivaNoMoreVotes() {
        // nothing by default
    }

    /**
     * Starts registration with the "contant_oauth" extra under request code 1015 and finishes this
     * activity right away.
     */
    private void onFinishRegistration() {
        Intent intent = new Intent(this, RegistrationActivity.class);
        intent.putExtra("contant_oauth", true);
        startActivityForResult(intent, 1015);
        finish();
    }

    private void onNotReal() {
        // GetRealActivity is started with CLEAR_TOP under request 1009 unless it is already
        // current. Its result comes back through the 1009 branch of onActivityResult.
        if (!(this instanceof GetRealActivity)) {
            startActivityForResult(new Intent(this, GetRealActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1009);
        }
    }

    private void onIpBlocked() {
        // nothing by default
    }

    private void onNotAuthorization() {
        // Skipped inside LoginActivity. With neither a secret nor an account, manual login starts
        // and no request is sent. A secret is tried first; an account without a secret sends a
        // plain login.
        if (!(this instanceof LoginActivity)) {
            if (!hasAuthSecret() && !hasAccount()) {
                LoginUtils.doManualLogin(this);
            }

            if (hasAuthSecret()) {
                LoginUtils.sendLoginSecret(getLoginSecretCallback());
            } else {
                if (hasAccount()) {
                    LoginUtils.sendLogin(getLoginCallback());
                }
            }
        }
    }

    private void onAnketaBlocked() {
        // nothing by default
    }

    public void errorInvalidSecret() {
        LoginUtils.doManualLogin(this);
    }

    /**
     * Возвращает фильтр интентов api, которые должна обрабатывать активность
     *
     * @return
     */
    protected abstract IntentFilter getIntentFilter();

    /**
     * Handles automatic re-login responses. A success casts the body to LoginResponse. Failures
     * are ignored, so a network failure leaves the screen as it was.
     */
    class LoginCallback implements retrofit.Callback {

        @Override
        public void success(Object response, Response aResponse) {
            handleLoginResponse((LoginResponse) response, aResponse);
        }

        public void handleLoginResponse(LoginResponse response, @SuppressWarnings("UnusedParameters") Response aResponse) {
            // An authorized response stores the new secret, registers for push, updates the
            // profile and retries the screen. Otherwise manual login starts with the application
            // context.
            if (response.isAuth) {
                saveSecret(response.authSecret);
                onRetry();
            } else {
                LoginUtils.doManualLogin(MambaApplication.getContext());
            }
        }

        @Override
        public void failure(RetrofitError e) {
            // Nothing
        }

        public void saveSecret(String secret) {
            LoginUtils.saveSecretFromResponse(secret);

            LoginUtils.registerGCM(MambaApplication.getContext());
            LoginUtils.updateProfile();
        }
    }

    /**
     * Used for login with the stored secret. When the secret is rejected it falls back to the
     * account login of LoginCallback, which in turn falls back to manual login.
     */
    class LoginSecretCallback extends LoginCallback {

        @Override
        public void success(Object response, Response aResponse) {
            handleLoginResponse((LoginResponse) response, aResponse);
        }

        @Override
        public void handleLoginResponse(LoginResponse response, Response aResponse) {
            if (response.isAuth) {
                saveSecret(response.authSecret);
                onRetry();
            } else {
                LoginUtils.sendLogin(getLoginCallback());
            }
        }

    }

    /**
     * Strategy that sets which drawer sections are visible.
     */
    interface AppMenuRenderer {
        void render();
    }

    class AnonAppMenuRenderer implements AppMenuRenderer {
        MambaActivity activity;

        @Override
        public void render() {
            // Shows only the anonymous items. The profile header is set INVISIBLE, so it keeps its
            // space, while the user, diva and promo sections are removed from layout.
            if (activity.anonMenuItemsView != null) {
                activity.anonMenuItemsView.setVisibility(View.VISIBLE);
            }

            if (activity.menuProfileView != null) {
                activity.menuProfileView.setVisibility(View.INVISIBLE);
            }

            if (activity.userMenuItemsView != null) {
                activity.userMenuItemsView.setVisibility(View.GONE);
            }

            if (activity.divaMenuItemsView != null) {
                activity.divaMenuItemsView.setVisibility(View.GONE);
            }

            if (activity.promoBlock != null) {
                activity.promoBlock.setVisibility(View.GONE);
            }
        }
    }

    class UserAppMenuRenderer implements AppMenuRenderer {

        @Override
        public void render() {

            // Shows the profile header and the user items, and shows the diva items only when diva
            // is enabled in settings.
            if (anonMenuItemsView != null) {
                anonMenuItemsView.setVisibility(View.GONE);
            }

            if (menuProfileView != null) {
                menuProfileView.setVisibility(View.VISIBLE);
            }

            if (userMenuItemsView != null) {
                userMenuItemsView.setVisibility(View.VISIBLE);
            }

            if (divaMenuItemsView != null) {
                divaMenuItemsView.setVisibility(MambaApplication.getSettings().isDivaEnabled() ? View.VISIBLE : View.GONE);
            }

            if (promoBlock != null) {
                final Locale appLocale = MambaApplication.getContext().getResources().getConfiguration().locale;
                // The promo block appears only when the app language is "ru" and PromoUtils
                // returns at least one small banner; in every other case it is hidden.
                final boolean isRuLocale = appLocale.getLanguage().equals("ru");
                if (isRuLocale) {
                    final List<PromoBannerSmall> promoBannerList = PromoUtils.getBannersSmall();
                    final boolean hasData = promoBannerList.size() > 0;
                    if (hasData) {
                        final TextView promoCaption = (TextView) promoBlock.findViewById(R.id.app_menu_promo_caption);
                        promoCaption.setText(getString(R.string.app_menu_promo).toUpperCase(getResources().getConfiguration().locale));

                        final ViewGroup promoContainer = (ViewGroup) promoBlock.findViewById(R.id.app_menu_promo_container);
                        // The container is rebuilt on every render, so repeated renders from
                        // onResume and the promo broadcasts do not duplicate items.
                        promoContainer.removeAllViews();

                        for (final PromoBannerSmall promoBanner : promoBannerList) {
                            // Banners without an icon or a title are skipped. hasData was checked
                            // on the full list, so if all banners are skipped the block still
                            // shows the caption and the trailing stub.
                            final boolean isSuitableBanner = !TextUtils.isEmpty(promoBanner.icon) && !TextUtils.isEmpty(promoBanner.title);
                            if (isSuitableBanner) {
                                final View promoItem = LayoutInflater.from(MambaActivity.this).inflate(R.layout.app_menu_promo_item, promoContainer, false);
                                Glide.with(getApplicationContext()).load(promoBanner.icon).into((ImageView) promoItem.findViewById(R.id.app_menu_promo_item_icon));
                                ((TextView) promoItem.findViewById(R.id.app_menu_promo_item_text)).setText(promoBanner.title);
                                promoItem.findViewById(R.id.app_menu_promo_item_root).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        IntentUtils.openBanner(MambaActivity.this, promoBanner.launchKey, promoBanner.url);
                                    }
                                });
                                promoContainer.addView(promoItem);
                            }
                        }

                        // An extra "more" item, with its icon hidden, opens PromoActivity when the
                        // extended promo option is enabled.
                        if (PromoUtils.isPromoExtendedEnabled()) {
                            final View promoItem = LayoutInflater.from(MambaActivity.this).inflate(R.layout.app_menu_promo_item, promoContainer, false);
                            promoItem.findViewById(R.id.app_menu_promo_item_icon).setVisibility(View.INVISIBLE);
                            ((TextView) promoItem.findViewById(R.id.app_menu_promo_item_text)).setText(getString(R.string.app_menu_promo_more));
                            promoItem.findViewById(R.id.app_menu_promo_item_root).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openPromoActivity();
                                }
                            });
                            promoContainer.addView(promoItem);
                        }

                        // Пустой прозрачный элемент-заглушка в конце блока
                        final View promoStub = LayoutInflater.from(MambaActivity.this).inflate(R.layout.app_menu_promo_item, promoContainer, false);
                        promoStub.findViewById(R.id.app_menu_promo_item_icon).setVisibility(View.GONE);
                        promoStub.findViewById(R.id.app_menu_promo_item_text).setVisibility(View.GONE);
                        promoStub.findViewById(R.id.app_menu_promo_item_root).setBackgroundColor(getResources().getColor(R.color.transparent));
                        promoContainer.addView(promoStub);

                        promoBlock.setVisibility(View.VISIBLE);
                    } else {
                        promoBlock.setVisibility(View.GONE);
                    }
                } else {
                    promoBlock.setVisibility(View.GONE);
                }
            }

            // Every render also refreshes the three badges and the stored name, age and avatar.
            updateMessagesBadge();
            updateNotificationsBadge();
            updateVisitorsBadge();

            updateApplicationMenu();
        }
    }

    /**
     * A static nested class has no implicit reference to the activity, and the weak reference lets
     * the activity be collected. Messages that arrive after that find null and are dropped.
     */
    static class MambaHandler extends Handler {
        private WeakReference<MambaActivity> activityRef;

        public MambaHandler(MambaActivity activity) {
            activityRef = new WeakReference<MambaActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            final MambaActivity activity = activityRef.get();

            if (activity != null) {
                // Message codes match those posted by prefsListener: 1 for messages, 2 for
                // visitors and 3 for notifications. Any other code is ignored.
                switch (msg.what) {
                    case 1:
                        activity.updateMessagesBadge();
                        break;
                    case 2:
                        activity.updateVisitorsBadge();
                        break;
                    case 3:
                        activity.updateNotificationsBadge();
                        break;
                }
            }

        }
    }

}
