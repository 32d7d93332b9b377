/*
 * Loads a social sign-in page in a WebView and watches each redirect for "code" and "provider"
 * query parameters. When a redirect carries both, SocialWebClient builds a LoginOauthRequest and
 * sends it through LoginUtils. The static isSend flag stops the request from being sent twice:
 * newInstance resets it and a transport failure clears it. loginCallback then does one of three
 * things: it shows per-field errors, handles three known error codes, or stores the profile, auth
 * data and settings and opens the start activity in a fresh task.
 */
package ru.lorrevio.client.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.Constants;
import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.ApiErrorCode;
import ru.lorrevio.client.auth.AppAccountManager;
import ru.lorrevio.client.model.MambaShortOwnAnketa;
import ru.lorrevio.client.model.response.v5.LoginOauthRequest;
import ru.lorrevio.client.model.response.v5.LoginResponse;
import ru.lorrevio.client.ui.activity.RegistrationActivity;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.LoginUtils;

public class LoginSocialFragment extends MambaFragment
{
	public static final String VENDOR=		"social_vendor";
	/**
	 * Query parameter names read from every redirect URL; a login request is sent only when both
	 * are present.
	 */
	public static final String CONSTANT_CODE=		"code";
	public static final String CONSTANT_PROVIDER=		"provider";
	/**
	 * Holds the URL of the most recent newInstance call; onCreateView loads the "arg_url"
	 * argument instead, which survives the fragment being recreated.
	 */
	private static String url;
	private static final String logTag = LoginSocialFragment.class.getSimpleName();
	
	/**
	 * Static, so every instance shares it. A redirect carrying both parameters sets it to true,
	 * and only failure() in loginCallback sets it back to false. A response that reports an error
	 * leaves it true, so later redirects on this page send nothing.
	 */
	public static boolean isSend;

    /**
     * toString yields the lowercase wire name instead of the constant name, e.g. GOOGLE prints as
     * "google".
     */
    public enum Vendor {
        VKONTAKTE("vkontakte"),
        FACEBOOK("facebook"),
        MAILRU("mailru"),
        GOOGLE("google"),
        YANDEX("yandex"),
        ODNOKLASSNIKI("odnoklassniki");
        private final String vendorName;
        
        Vendor(String social) {
        	this.vendorName = social;
        }

        @Override
        public String toString(){
            return this.vendorName;
        }
    }
	
	
	public static LoginSocialFragment newInstance(String url) {
		LoginSocialFragment myFragment = new LoginSocialFragment();
		// Besides packing the URL into the arguments, this overwrites the static url and clears
		// isSend. A new fragment can therefore send its request even after an earlier fragment
		// already sent one.
		LoginSocialFragment.url = url;
		isSend = false;
		Bundle args = new Bundle();
		args.putString("arg_url", url);
		myFragment.setArguments(args);
		return myFragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_login_social, container, false);
		WebView mWebView = (WebView) view.findViewById(R.id.webview_mamba);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Drops saved form data and back history before the sign-in page loads.
		mWebView.clearFormData();
		mWebView.clearHistory();
		mWebView.setWebViewClient(new SocialWebClient());
		// Reads the URL from the arguments rather than the static field, so a recreated fragment
		// still loads its own page.
		mWebView.loadUrl(getArguments().getString("arg_url"));
		return view;
	}

	@Override
	public IntentFilter getIntentFilter() {
		// Returning null tells MambaFragment.onResume to register no broadcast receiver for this
		// fragment.
		return null;
	}

	@Override
	public void onResponseReceive(Intent response) {
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void setRetainInstance(boolean retain){
		// The argument is ignored: every call asks the base Fragment to retain the instance.
		super.setRetainInstance(true);
	}
	
	/**
	 * Operations after obtaining social code.
	 */
	
	class SocialWebClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			if (!isSend) {
				String mSocialCode = extractQueryParam(url, CONSTANT_CODE);
				String mSocialprovider = extractQueryParam(url, CONSTANT_PROVIDER);
				if (mSocialCode != null && mSocialprovider != null) {
					try {
						// Set before sending so further redirects that carry the same parameters
						// while the request is running do not send it again. failure() clears
						// it, so a later redirect with a code can send again.
						isSend = true;
						LoginOauthRequest loginOauth = new LoginOauthRequest();
						loginOauth.code = mSocialCode;
						loginOauth.vendor = mSocialprovider;
						LoginUtils.sendLoginOauth(loginOauth, loginCallback);
					} catch (NullPointerException e) {
				        e.printStackTrace();
				    }
				}
			}
			return false;
		}
		
		/**
		 * Returns null when the key is absent. It also returns null for a non-hierarchical URI
		 * such as a mailto: link, which has no query to parse; that case is logged.
		 */
		private String extractQueryParam(String url, String key) {
			String result = null;
			Uri uri = Uri.parse(url);
			if (uri.isHierarchical()) {
				result = uri.getQueryParameter(key);
			} else {
				LogHelper.e(logTag, "Not hierarchical uri: "+url);
			}
			return result;
		}
		
	}
	
	Callback<LoginResponse> loginCallback = new Callback<LoginResponse>() {
		@Override
		public void success(LoginResponse loginResponse, Response response) {
			handleLoginResponse(loginResponse, response);
		}
		
		public void handleLoginResponse(LoginResponse loginResponse, Response response) {
			// The checks run in order. Explicit field errors win, then any errorCode other than
			// -1; only a response with errorCode -1 and no failed-auth errors counts as a
			// successful login.
			if (!loginResponse.isAuth && loginResponse.errors != null) {
				// show error message
				for (String error : loginResponse.errors.values())
					Toast.makeText(getMambaActivity(), error, Toast.LENGTH_SHORT).show();
			} else if (loginResponse.errorCode != -1) {
				// A credentials error closes the host activity after the toast. A deleted profile
				// only shows a toast, and any other error code does nothing.
				if (loginResponse.errorCode == ApiErrorCode.CREDENTIALS.getCode()) {
					Toast.makeText(MambaApplication.getContext(), R.string.try_again,
							Toast.LENGTH_SHORT).show();
					getMambaActivity().finish();
				} else if (loginResponse.errorCode == ApiErrorCode.USER_DELETED.getCode()) {
					Toast.makeText(MambaApplication.getContext(), R.string.anketa_deleted,
							Toast.LENGTH_SHORT).show();
				} else if(loginResponse.errorCode == ApiErrorCode.FINISH_REGISTRATION.getCode()){
					Intent intent = new Intent(MambaApplication.getContext(), RegistrationActivity.class);
					intent.putExtra("contant_oauth", true);
					// Opens registration with the "contant_oauth" flag set, then closes the host
					// activity.
					startActivityForResult(intent, 1015);
					getMambaActivity().finish();
				}
			} else {
				// Order matters here: the profile, auth secret and settings are stored before the
				// start activity is launched.
				saveProfile(loginResponse.profile);
				LoginUtils.saveSecretFromResponse(loginResponse.authSecret);
				LoginUtils.saveSettings(loginResponse.settings);
				startMainActivity();
			}
		}

		@Override
		public void failure(RetrofitError error) {
			isSend = false;
			Toast.makeText(MambaApplication.getContext(), R.string.try_again,
					Toast.LENGTH_SHORT).show();
		}
		
	};
	
	private void saveProfile(MambaShortOwnAnketa profile) {
		// The account is registered with the profile id as both name and password. The user data
		// is then saved and a coordinate update is sent.
		AppAccountManager.instance(MambaApplication.getContext()).addAccount(profile.id + "", profile.id + "");
		LoginUtils.saveUserData(profile.id, profile.name, profile.squarePhotoUrl,
				profile.unreadMessages,
				profile.unreadNotifications,
				profile.newVisits,
				profile.isVip,
				profile.accountBalance);
		LoginUtils.sendCoordUpdate(getMambaActivity());
	}

	private void startMainActivity() {
		// Registers for GCM before opening the start activity.
		LoginUtils.registerGCM(getMambaActivity());

		Intent intent = new Intent();
		intent.setClass(getMambaActivity(), Constants.START_CLASS);
		// NEW_TASK together with CLEAR_TASK makes the start class the root of a new task, removing
		// the login screens from the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
}
