package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.GetVipResponse;

public class GetVipLoadMethod extends AbstractMambaAPIMethod {

	public final static String ACTION = "api.method.getvip.get.action";

	public GetVipLoadMethod() {
		// GET on "GetVip" sends a parsed GetVipResponse; GetVipPostMethod posts to the same endpoint
		// and sends only the message.
		super(HttpMethod.GET, "GetVip");
	}

	@Override
	protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
		GetVipResponse resp = new GetVipResponse();
		resp.extract(response);
		sendResult(ctx, resp);
	}
}
