package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.formbuilder.FormBuilder;

public class SettingsGetMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.settings.list.get.action";

	public SettingsGetMethod() {
		// The settings list is a form: the whole reply is parsed into a FormBuilder.
		super(HttpMethod.GET, "Settings");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		FormBuilder settingsForm = new FormBuilder();
		settingsForm.extract(response);
		sendResult(ctx, settingsForm);
	}
}
