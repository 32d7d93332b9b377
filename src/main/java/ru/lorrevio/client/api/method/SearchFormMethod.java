/*
 * Requests the search form as a JSON POST to SearchForm and delivers the whole reply, parsed into
 * a FormBuilder, through sendResult.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.formbuilder.FormBuilder;

public class SearchFormMethod extends AbstractMambaAPIMethod {
	
	public final static String ACTION = "api.method.searchform.get.action";
	
	public SearchFormMethod() {
        super(HttpMethod.POST_JSON, "SearchForm");
	}
	
	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		FormBuilder searchForm = new FormBuilder();
		// A JSONException from extract leaves the method before the form is sent.
		searchForm.extract(response);
		sendResult(ctx, searchForm);
	}
	
	
}
