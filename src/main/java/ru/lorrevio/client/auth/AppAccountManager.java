/*
 * Wraps the platform AccountManager for this app's single account type and keeps a second copy of
 * login and password in SettingsManager, so account presence and credentials can be answered from
 * either store. addAccount registers the platform account, records the login in the logins table
 * through the content resolver, and writes the credentials to settings; removeAccount clears both
 * stores. Token requests go through AccountManager for the first account of the type. One instance
 * is created lazily and kept for the process, holding the application context.
 */
package ru.lorrevio.client.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.db.LoginsProvider;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.SettingsManager;

public class AppAccountManager {
	
	private static final String TAG = AppAccountManager.class.getSimpleName();
	/**
	 * Created on the first instance() call and then returned to every later caller.
	 */
	private static AppAccountManager sInstance;
	
    private final AccountManager accountManager;
    private final String accountType;
    private Context context;
    
	/**
	 * Returns single instance of the class.
	 * @param applicationContext
	 * @return single instance of the class
	 */
	public static AppAccountManager instance(Context applicationContext) {
		if (sInstance == null) {
			// The application context is stored rather than the caller's, because the singleton
			// lives as long as the process and must not hold on to an Activity.
			sInstance = new AppAccountManager(applicationContext.getApplicationContext());
		}
		return sInstance;
	}
	
    private AppAccountManager(Context applicationContext) {
    	context = applicationContext;
    	accountManager = AccountManager.get(applicationContext);
    	// Every lookup, add and remove in this class is limited to accounts of this
    	// resource-defined type.
    	accountType = applicationContext.getString(R.string.account_type);
    }
    
    /**
     * Adds new account to the phone's AccountManager
     * New account cannot be added if one account already exists, or ether login or password is empty
     * @param login
     * @param password
     * @return <b>true</b> when new account was added, <b>false</b> otherwise
     */
    public boolean addAccount(String login, String password){
    	boolean result = false;
    	// Does nothing and returns false when either store already holds an account (see
    	// isAccountPresent) or when login or password is null or empty.
    	if(!isAccountPresent() && !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)){
    			Account newAccount = new Account(login, accountType);
    			try{
    				// addAccountExplicitly returns false if the platform refuses the account, but
    				// the login and credentials below are still saved in that case.
    				result = accountManager.addAccountExplicitly(newAccount, password, Bundle.EMPTY);
    				// The logins table has UNIQUE(login) ON CONFLICT REPLACE, so saving the same
    				// login again keeps a single row.
    				saveLogin(login);
    				saveCredentials(login, password);
    			}catch(SecurityException e){
    				/* New account has been added but previous token and new one are different and cache is not updated.
    				 * To avoid this, the old AuthToken is invalidated */
    				LogHelper.d(TAG, "Cache auth token different from just created", e);
    				// fetchAuthToken returns an empty string when no account exists or the fetch
    				// fails, and that value is what gets invalidated.
    				String cachedToken = fetchAuthToken();
    				accountManager.invalidateAuthToken(accountType, cachedToken);
    			}
    	}
    	return result;
    }
    
    /**
     * Inserts through the content resolver, so the row reaches MambaContentProvider, which sends
     * it to the logins table handler.
     */
    private void saveLogin(String login){
    	ContentValues cv = new ContentValues();
    	cv.put("login", login);
    	context.getContentResolver().insert(LoginsProvider.getUri(context), cv);
    }
    
    /**
     * Settings changes take effect only after commitUpdates, so both calls are needed.
     */
    private void saveCredentials(String login, String password){
    	final SettingsManager settingsManager = MambaApplication.getSettings();
    	settingsManager.setAccount(login, password);
    	settingsManager.commitUpdates();
    }
    
    /**
     * Authenticates current account and returns auth token
     * @return token of current authenticated user
     */
    private String fetchAuthToken(){
    	// Stays empty when there is no account or any step of the fetch throws.
    	String result = "";
    	Account[] accounts = accountManager.getAccountsByType(accountType);
    	if(accounts.length != 0){
        	Bundle options = null;
        	AccountManagerCallback<Bundle> callback = null;
        	Activity activity = context instanceof Activity ? (Activity) context : null;
        	Handler handler = null;
    		try{
    			// Only the first account of the type is used; getResult blocks until the
    			// authenticator answers, so this method must run off the main thread.
    			AccountManagerFuture<Bundle> resultedBundle = accountManager.getAuthToken(accounts[0],
    							 accountType, 
    							 options, 
    							 activity,
    							 callback,
    							 handler);
    			// A missing token makes toString throw; like every other failure it is caught
    			// below, logged, and the empty result is returned.
    			result = resultedBundle.getResult().get(AccountManager.KEY_AUTHTOKEN).toString();
    		}catch(Exception e){
    			LogHelper.e(TAG, e.getMessage());
    		}
    	}
    	return result;
    }

    /**
     * True if the platform has an account of the type, or settings hold both a login and a
     * password, or settings mark an OAuth account. For example, a login with a null password and
     * no OAuth flag counts as absent.
     */
    public boolean isAccountPresent() {
    	Account[] accounts = accountManager.getAccountsByType(accountType);
    	SettingsManager sm = MambaApplication.getSettings();
        return accounts.length > 0 ||
        		sm.getAccountLogin() != null && sm.getAccountPassword() != null ||
        		sm.isAccountOauth();
    }

    public boolean isAnonymousMode() {
        return !isAccountPresent();
    }

    /**
     * Falls back to the login in settings when no platform account exists.
     */
    public String getAccountUserName() {
    	Account account = getFirstAccount();
        return account != null ? account.name : MambaApplication.getSettings().getAccountLogin();
    }
    
    public String getAccountPassword() {
    	Account account = getFirstAccount();
        return account != null ? accountManager.getPassword(account) : MambaApplication.getSettings().getAccountPassword();        
    }
    
    /**
     * Only the platform account is changed; the password copy in settings is left as it is, and
     * without a platform account nothing happens.
     */
    public void setAccountPassword(String password) {
    	Account account = getFirstAccount();
        if (account != null) {
        	accountManager.setPassword(account, password);
        }
    }
    
    private Account getFirstAccount() {
    	Account[] accounts = accountManager.getAccountsByType(accountType);
    	return accounts.length != 0 ? accounts[0] : null;
    }
    
    /**
     * Ask token for the only exists account
     * Throws exception if no account exist
     */
    public String getAuthToken() throws AuthenticatorException {
    	// Unlike fetchAuthToken, this throws instead of returning an empty string when no account
    	// exists.
    	Account[] accounts = accountManager.getAccountsByType(accountType);
    	if (accounts.length == 0) {
    		LogHelper.d(TAG, "No account found to query AuthHash... Looks like they were removed...");
    		throw new AuthenticatorException("No account exist in the system");
    	}

    	String authToken = null; 
		try {
			// Blocks the calling thread; uses an empty token type and does not show a notification
			// on failure. IO and cancellation errors are rethrown as AuthenticatorException, so
			// callers handle one checked type.
			authToken = accountManager.blockingGetAuthToken(accounts[0], "", false);
		} catch (IOException | OperationCanceledException e) {
            throw new AuthenticatorException(e);
		}
		return authToken;
    }
    
    /**
     * The platform removal is started asynchronously (no callback or handler), while the settings
     * credentials are cleared right away, even when no platform account existed.
     */
    public void removeAccount() {
    	Account[] accounts = accountManager.getAccountsByType(accountType);
    	if(accounts.length != 0){
    		accountManager.removeAccount(accounts[0], null, null);
    	}
    	SettingsManager settingsManager = MambaApplication.getSettings();
    	settingsManager.setAccount(null, null);
    	settingsManager.commitUpdates();
    }
}
