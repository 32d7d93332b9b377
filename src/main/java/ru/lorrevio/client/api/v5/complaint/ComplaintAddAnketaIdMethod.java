/*
 * Sends a JSON POST to "complaint/add/{0}", a path with one placeholder, and signals completion
 * without reading the reply.
 */
package ru.lorrevio.client.api.v5.complaint;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;

public class ComplaintAddAnketaIdMethod extends AbstractMambaAPIMethod{

    public static final String ACTION = "api.method.complain.add.anketaid.post.action";

    public ComplaintAddAnketaIdMethod() {
        super(HttpMethod.POST_JSON, "complaint/add/{0}");
    }

    /**
     * The reply body is ignored; the result sent is this class's ACTION string, so a receiver only
     * learns that the response was processed.
     */
    @Override
    protected void processApiResponse(Context context, JSONObject jsonResponse) throws JSONException {
        sendResult(context, ACTION);
    }

    @Override
    protected boolean useV5API() {
        return true;
    }
}
