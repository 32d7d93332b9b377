/*
 * Base fragment that logs its lifecycle and links to its host activity, which must implement
 * IMambaViewMethods and is used for progress and refresh delegation. In onResume, a subclass that
 * returns an IntentFilter gets a fresh local broadcast receiver; that receiver routes API
 * exceptions, tips and responses to overridable methods, and onPause unregisters it.
 * wrapInLayoutSwitcher wraps a content view in a ContentFrame whose LayoutSwitcher flips between
 * data, progress and error states. Registered MambaCallbacks are cancelled and dropped in
 * onDestroyView.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.DefaultSwitchMode;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.model.response.TipsMessage;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.model.response.exception.BaseException;
import ru.lorrevio.client.receiver.AbstractMambaAPIReceiver;
import ru.lorrevio.client.receiver.IMambaApiReceiver;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.IMambaViewMethods;
import ru.lorrevio.client.ui.SwitchMode;
import ru.lorrevio.client.ui.ViewError;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.widget.ContentFrame;
import ru.lorrevio.client.ui.widget.LayoutSwitcher;
import ru.lorrevio.client.util.LogHelper;

/**
 * Abstract class that wraps the standard Fragment.
 */
public abstract class MambaFragment extends Fragment 
                                    implements IMambaApiReceiver, ViewError, LayoutSwitcher.RetryButtonListener {
    /**
     * Uses the runtime subclass name, so logs show the concrete fragment.
     */
    public final String TAG = this.getClass().getSimpleName();
    
    /**
     * Replaced by a new receiver on each onResume that has a filter.
     */
    private AbstractMambaAPIReceiver apiReceiver;
    
    /**
     * Tells onPause whether there is a receiver to unregister.
     */
    private boolean receiverRegistered;
    
    private List<MambaCallback> mambaCallbacks;
    
    /**
     * The host activity, set in onAttach and nulled in onDetach. Every delegating method checks it
     * for null, so delegation silently does nothing while detached.
     */
    protected IMambaViewMethods mambaViewMethods;    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogHelper.d(TAG ,"+++ onAttach()");
        
        // Throws ClassCastException if the activity does not implement IMambaViewMethods.
        mambaViewMethods = (IMambaViewMethods) activity;
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "+++ onCreate()");
        // Needed so that onOptionsItemSelected below is called at all.
        setHasOptionsMenu(true);
    };
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogHelper.d(TAG, "+++ onViewCreated()");
        
    };
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogHelper.d(TAG, "+++ onActivityCreated()");        
        super.onActivityCreated(savedInstanceState);
    };
    
    @Override
    public void onStart() {
        super.onStart();
        LogHelper.d(TAG, "+++ onStart()");
    };
    
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.d(TAG, "+++ onResume()");
        
        IntentFilter intentFilter = getIntentFilter();
        if (intentFilter != null) {
            // Every registered receiver also hears the network exception action, whatever the
            // subclass filter contains.
            intentFilter.addAction("api.abstractmambaapimethod.networkexception");
            
            apiReceiver = createApiReceiver();
                                    
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(apiReceiver, intentFilter);
            
            receiverRegistered = true;
        } else {
            receiverRegistered = false;
        }
    };
    
    @Override
    public void onPause() {
        LogHelper.d(TAG, "+++ onPause()");
        
        // Guards the case where onResume registered nothing because getIntentFilter returned null.
        if (receiverRegistered) {        
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(apiReceiver);
        }
        
        super.onPause();        
    };
    
    @Override
    public void onStop() {
        super.onStop();
        LogHelper.d(TAG, "+++ onStop()");
        // Callbacks are kept until onDestroyView, which cancels them and empties the list.
    }
    
    @Override
    public void onDestroyView() {
        LogHelper.d(TAG, "+++ onDestroyView()");

        // Cancels each pending callback first, then empties the list so callbacks added for a
        // later view start from nothing.
        cancelCallbacks();
        getMambaCallbacks().clear();
        
        super.onDestroyView();

    };
    
    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "+++ onDestroy()");
        
        super.onDestroy();
    };
    
    @Override
    public void onDetach() {
        LogHelper.d(TAG, "+++ onDetach()");
        super.onDetach();
        
        // From here on, progress and refresh delegation do nothing.
        mambaViewMethods = null;
    };    
    
    @Override
    public void onApiExceptionReceive(AbstractMambaAPIException e) {
        LogHelper.e(TAG, "onApiExceptionReceive()");
        // for override
    }

    @Override
    public void onBlockingExceptionReceive(AbstractMambaAPIException e) {
        LogHelper.e(TAG, "onBlockingExceptionReceive()");
        // getString needs an attached fragment. Example: a BaseException with an empty error shows
        // error_unknown_try_begin, and any other exception type shows network_error_text.
        if (isAdded()) {
            if (e instanceof BaseException) {    
                String errorString = e.getError();
                if (TextUtils.isEmpty(errorString)) {
                    errorString = getString(R.string.error_unknown_try_begin);
                }
                showTroubleView(errorString);
            } else {
                showTroubleView(getString(R.string.network_error_text));
            }
        }
    }

    @Override
    public void hideProgress() {
        stopProgressActionAnimation();
    }
    
    protected void onInternalErrorReceive(String accessToken, int code, String description) {
        
    }

    @Override
    public void onTipsMessagesReceive(TipsMessage tipsMessage) {
        if (isAdded() && tipsMessage != null) {
            DialogsManager.showTipsDialog(getMambaActivity(),
                                          tipsMessage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int i = item.getItemId();
        // Only the item with id 100611 is handled, by triggering a refresh; any other item returns
        // false.
        if (i == 100611) {
            onRefreshPressed();
            result = true;
        }
        return result;
    }

    
    /**
     * Nested fragments may have no activity of their own, so this walks up the parent chain until
     * some fragment has one. It returns null when the chain ends first, and the cast throws if the
     * activity is not a MambaActivity.
     */
    public final MambaActivity getMambaActivity() {
        Fragment currentFragmnet = this;
        Activity activity = currentFragmnet.getActivity();
        
        FETCH_ACTIVITY: while (activity == null) {
            currentFragmnet = currentFragmnet.getParentFragment();
            if (currentFragmnet == null) {
                activity = null;
                break FETCH_ACTIVITY;
            }
            activity = currentFragmnet.getActivity();
        }
        
        return (MambaActivity) activity;
    }
    
    /**
     * This method wrap given View into Mamba layout. Our Mamba layout
     * can switch between three states: loading progress state, error state
     * and normal state.
     */
    public final View wrapInLayoutSwitcher(View view) {
        // Views are bound from the unwrapped view before it is placed inside the ContentFrame. The
        // caller must use the returned ContentFrame, not the given view, and this call is the only
        // place layoutSwitcher is set.
        ButterKnife.inject(this, view);
        
        contentFrame = new ContentFrame(getActivity());
        contentFrame.setDataView(view, R.id.page_data);
        SwitchMode switchMode = getSwitchMode();
        layoutSwitcher = new LayoutSwitcher(contentFrame,
                R.id.page_data,
                R.id.page_progress, 
                R.id.page_error,
                this,
                switchMode);
        return contentFrame;
    }
    
    private LayoutSwitcher layoutSwitcher;
    private ContentFrame contentFrame;
    
    private SwitchMode getSwitchMode() {
        // Defaults to DATA unless the concrete class carries @DefaultSwitchMode.
        SwitchMode switchMode = SwitchMode.DATA;
        Class<?> clazz = getClass();
        if (clazz.isAnnotationPresent(DefaultSwitchMode.class)) {
            DefaultSwitchMode annotation = clazz.getAnnotation(DefaultSwitchMode.class);
            
            switchMode = annotation.value();
        }
        
        return switchMode;
    }

    @Override
    public void onRetry() {
        onRefreshPressed();
    }
    
    /**
     * Return null to opt out of broadcast delivery entirely.
     */
    protected abstract IntentFilter getIntentFilter();
    
    protected void onRefreshPressed() {
        // Falls back to the host activity's refresh.
        if (mambaViewMethods != null) {
            mambaViewMethods.onRefreshPressed();
        }
    }

    /**
     * Start visual indicator of transaction starts.
     * Delegated to the attached activity.
     */
    public void startProgressActionAnimation() {
        LogHelper.d(TAG, "startProgressActionAnimation");
        
        if (mambaViewMethods != null) {
            mambaViewMethods.startProgressActionAnimation();
        }
    }
    
    /**
     * Stops visual indicator of transaction starts.
     * Delegated to the attached activity.
     */
    public void stopProgressActionAnimation() {
        LogHelper.d(TAG, "stopProgressActionAnimation");
        
        if (mambaViewMethods != null) {
            mambaViewMethods.stopProgressActionAnimation();
        }
    }
    
    /**
     * Switches to loading mode (progress bar view with message).
     */
    public void showLoadingView() {
        // Unlike showNormalView and showTroubleView, which do nothing without a switcher, this
        // throws if wrapInLayoutSwitcher has not yet run.
        if (layoutSwitcher == null) {
            throw new IllegalStateException("MambaFragment.showLoadingView() should be used after onCreateView()");
        }
        
        layoutSwitcher.switchToLoadingMode();
    }

    /**
     * Switches to content view mode. It is used when fragment data is prepared.
     */
    public void showNormalView() {
        if (layoutSwitcher != null) {
            layoutSwitcher.switchToDataMode();
        }
    }
    
    /**
     * Switches to error view mode. It is used if data loading failed and user can by the button try again.
     *
     * @param errorText error message for the failure
     */
    protected void showTroubleView(String errorText) {
        if (layoutSwitcher != null) {
            // A null or empty text falls back to network_error_text, which showNetworkTroubleView
            // relies on by passing null.
            layoutSwitcher.switchToErrorMode(
                    TextUtils.isEmpty(errorText) ? getString(R.string.network_error_text) : errorText);
        }
    }
    
    public void showNetworkTroubleView() {
        showTroubleView(null);
    }
    
    /**
     * Starts DataService with specified parameters.
     * 
     * @param bundleGet bundle with GET method parameters
     * @param bundlePost bundle with POST method parameters
     * @param action intent action
     */
    public void startDataService(Bundle bundleGet, 
                                 Bundle bundlePost,
                                 String action) {
        // Does nothing while detached. Each bundle is added under "bundle_get" or "bundle_post"
        // only when it is non-null.
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), DataService.class);
            intent.setAction(action);
            if (bundleGet != null) intent.putExtra("bundle_get", bundleGet);
            if (bundlePost != null) intent.putExtra("bundle_post", bundlePost);
            getActivity().startService(intent);
        }
    }

    public View inflate(int rootView, ViewGroup container) {
        // Inflates without attaching to the container, so the caller decides where the view goes.
        return LayoutInflater.from(getActivity()).inflate(rootView, container, false);
    }
    
    protected void updateApplicationMenu() {
        if (isAdded()) {
            MambaActivity activity = getMambaActivity();
            activity.updateApplicationMenu();
        }
    }
    
    private AbstractMambaAPIReceiver createApiReceiver() {
        // Each callback forwards to the fragment's matching overridable method. Responses first
        // switch to data mode, and only while the fragment is added.
        return new AbstractMambaAPIReceiver(getActivity()) {
    
            @Override
            protected void onApiExceptionReceive(AbstractMambaAPIException e) {
                MambaFragment.this.onApiExceptionReceive(e);
            }

            @Override
            protected void onBlockingExceptionReceive(AbstractMambaAPIException e) {
                MambaFragment.this.onBlockingExceptionReceive(e);
            }

            @Override
            protected void onInternalErrorReceive(String accessToken, int code,
                                                  String description) {
                MambaFragment.this.onInternalErrorReceive(accessToken, code, description);
            }

            @Override
            protected void onTipsMessagesReceive(TipsMessage tipsMessage) {
                MambaFragment.this.onTipsMessagesReceive(tipsMessage);
            }

            @Override
            protected void onResponseReceive(Intent response) {
                if (MambaFragment.this.isAdded()) {
                    MambaFragment.this.showNormalView();
                    MambaFragment.this.onResponseReceive(response);
                }
            }

            @Override
            protected void hideProgress() {
                MambaFragment.this.hideProgress();
            }
        };
    }
    
    protected View getContentView() {
        // contentFrame is null until wrapInLayoutSwitcher runs, so an earlier call throws
        // NullPointerException.
        return contentFrame.getDataView();
    }

    @Override
    public void showViewRetry() {
        // Shows a "not connected" snackbar only if no snackbar is currently shown, so repeated
        // failures do not stack; its action triggers a refresh.
        MambaActivity activity = getMambaActivity();
        if (isAdded() && activity != null) {
            Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
            if (snackbar == null || !snackbar.isShown()) {
                SnackbarManager.show(
                        Snackbar.with(activity)
                                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                .eventListener(activity.getMoveFabListner())
                                .actionLabel(R.string.again)
                                .actionColor(activity.getResources().getColor(R.color.background_floating_material_dark))
                                .actionListener(new ActionClickListener() {

                                    @Override
                                    public void onActionClicked(Snackbar snackbar) {
                                        MambaFragment.this.onRefreshPressed();
                                    }

                                })
                                .text(R.string.not_connect),
                        activity);
            }
        }
    }
    
    @Override
    public void showDateView() {
        // Switches to data mode; it does nothing before wrapInLayoutSwitcher has run.
        showNormalView();
    }
    
    public List<MambaCallback> getMambaCallbacks() {
        // Created lazily, so both registration and cancellation work even before anything was
        // added.
        if (mambaCallbacks == null) {
            mambaCallbacks = new ArrayList<MambaCallback>();
        }
        
        return mambaCallbacks;
    }
    
    public void addCancelledCallback(MambaCallback callback) {
        // Registered callbacks are cancelled in onDestroyView.
        getMambaCallbacks().add(callback);
    }

    private void cancelCallbacks() {
        for (Callback<?> callback : getMambaCallbacks()) {
            if (callback instanceof MambaCallback) {
                ((MambaCallback) callback).cancel();
            }
        }            
    }
    
}
