/*
 * Loads the current user's profile with a GET to Profile and parses it into a MambaProfile. It
 * then copies the VIP flag, age, gender and diva flag into the shared settings and commits them,
 * and only after that sends the profile as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.util.SettingsManager;

public class LoadOwnProfileMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.profile.get.action";

	public LoadOwnProfileMethod() {
		super(HttpMethod.GET, "Profile");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		MambaProfile ownProfile = new MambaProfile();
		// If extract throws, the settings are left untouched and no result is sent.
		ownProfile.extract(response);
		
		// Cache the own profile's flags in the settings
		SettingsManager sm = MambaApplication.getSettings();
		sm.setUserIsVIP(ownProfile.isVip);
		sm.setCurrentUserAge(ownProfile.age);
		sm.setUserGender(ownProfile.getGender());
		sm.setDivaEnabled(ownProfile.isDivaEnabled);
		// The four setters come first and the commit follows them; sendResult comes after the
		// commit, so settings are written before the result goes out.
		sm.commitUpdates();
		
		sendResult(ctx, ownProfile);
	}

}
