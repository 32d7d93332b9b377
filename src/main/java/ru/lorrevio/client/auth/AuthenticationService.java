/*
 * Bound service that exposes an account authenticator to the system AccountManager; onCreate
 * builds the Authenticator and onBind hands out its binder. Adding an account does not create it
 * here: the authenticator replies with an intent that opens LoginActivity and carries the
 * AccountManager response object. Tokens are not fetched from a server: getAuthToken
 * Base64-encodes "login:password" built from the stored account password. The remaining operations
 * only log and return null, false or throw.
 */
package ru.lorrevio.client.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.LoginActivity;
import ru.lorrevio.client.util.Base64;
import ru.lorrevio.client.util.LogHelper;

public class AuthenticationService extends Service {

    /**
     * Set as the action of the LoginActivity intent built in addAccount; its value is
     * LoginActivity's simple name followed by ".credentials".
     */
    public static final String ACTION_ASK_CREDENTIALS = LoginActivity.class.getSimpleName() + ".credentials";

    private static final String TAG = AuthenticationService.class.getSimpleName();
	private Authenticator authenticator;

    @Override
    public void onCreate() {
    	LogHelper.d(TAG, "created");
    	// onCreate runs before any onBind, so onBind can rely on this field being set.
    	authenticator = new Authenticator(this);
    }
    
    @Override
    public void onDestroy() {
    	LogHelper.d(TAG, "destroyed");
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
    
    public static class Authenticator extends AbstractAccountAuthenticator {
    	
    	private static final String TAG = Authenticator.class.getSimpleName();
    	
        private final Context context;
        private final AccountManager accountManager;

        public Authenticator(Context context) {
            super(context);
            this.context = context;
            this.accountManager = AccountManager.get(context);
        }
        
        /**
         * Returns an intent that opens LoginActivity to ask for credentials,
         * unless an account already exists
         */
		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) throws NetworkErrorException {
			LogHelper.d(TAG, "addAccount");
        	Bundle reply = new Bundle();
        	AppAccountManager appAccountManager = AppAccountManager.instance(context);
        	// When an account already exists the reply is an empty Bundle, with neither an intent
        	// nor an error code.
        	if(appAccountManager.isAccountPresent()){
        		LogHelper.d(TAG, "addAccount : multiple accounts failure");
        	}else{
        		Intent serviceIntent = new Intent(context, LoginActivity.class);
        		// Passing the response lets the opened activity deliver its result to
        		// AccountManager through it.
        		serviceIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        		serviceIntent.setAction(ACTION_ASK_CREDENTIALS);
        		reply.putParcelable(AccountManager.KEY_INTENT, serviceIntent);
        	}
			return reply;
		}
		
        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) 
        		throws NetworkErrorException {
        	LogHelper.d(TAG, "getAuthToken");

        	AccountManager am = AccountManager.get(context);
        	String login = account.name;
        	// authTokenType and options are ignored; the token is rebuilt from the stored password
        	// on every call, so it changes only when the password does.
        	String passwd = am.getPassword(account);
        	
        	// For login "anna" with password "pw", the bytes of "anna:pw" are Base64-encoded.
        	String authToken = encodeCredentials(login, passwd);

        	Bundle result = new Bundle();
        	result.putString(AccountManager.KEY_ACCOUNT_NAME, login);
        	// The type comes from the same resource AppAccountManager uses, not from account.type.
        	result.putString(AccountManager.KEY_ACCOUNT_TYPE, context.getString(R.string.account_type));
        	result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
			return result;
        }
        
		@Override
		public String getAuthTokenLabel(String authTokenType) {
			LogHelper.d(TAG, "getAuthTokenLabel");
			return null;
		}
		
		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) throws NetworkErrorException {
			LogHelper.d(TAG, "updateCredentials");
			return null;
		}
		
		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
				throws NetworkErrorException {
			LogHelper.d(TAG, "hasFeatures");
        	final Bundle result = new Bundle();
        	// Reports every requested feature as unsupported.
        	result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			return result;
		}
		
		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			LogHelper.d(TAG, "editProperties");
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
				throws NetworkErrorException {
			LogHelper.d(TAG, "confirmCredentials");
			return null;
		}
		
		private String encodeCredentials(String login, String passwd){
			// getBytes uses the platform default charset, so non-ASCII logins or passwords are
			// encoded in that charset before Base64.
			return Base64.encode(login.concat(":").concat(passwd).getBytes());
		}
    }
}
