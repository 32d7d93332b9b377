/*
 * Posts a JSON request to oauth/auth on the v5 API and passes the raw reply to LoginUtils. It then
 * parses the reply into an OauthAuthResponse and sends that as the result.
 */
package ru.lorrevio.client.api.method;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.OauthAuthResponse;
import ru.lorrevio.client.util.LoginUtils;

public class OauthAuthMethod extends AbstractMambaAPIMethod {
    public final static String ACTION = "api.method.oauth.auth.post.action";

    public OauthAuthMethod() {
        super(HttpMethod.POST_JSON, "oauth/auth");
    }

    @Override
    protected boolean useV5API() {
        return true;
    }

    @Override
    protected void processApiResponse(Context ctx, JSONObject response) throws JSONException {
        // The raw response goes to LoginUtils before extract, so this step has already run even if
        // parsing later throws.
        LoginUtils.saveSecretFromResponse(response);
        OauthAuthResponse data = new OauthAuthResponse();
        data.extract(response);
        sendResult(ctx, data);
    }
}
