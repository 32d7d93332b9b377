/*
 * Sends a JSON body with POST_JSON to a .json product endpoint, turns the reply into a
 * ProductPayloadResponse via extract and passes it to sendResult.
 */
package ru.lorrevio.client.api.method.purchase;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.ProductPayloadResponse;

public class GetProductPayloadMethod extends AbstractMambaAPIMethod {
    /**
     * Action string for this request, distinct from the plain GET product action in
     * GetProductMethod.
     */
    public static final String ACTION = "api.method.getProductPayload.postJson.action";

    public GetProductPayloadMethod() {
        super(HttpMethod.POST_JSON, "GoogleProduct.json");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject jsonObject) throws JSONException {
        ProductPayloadResponse response = new ProductPayloadResponse();
        response.extract(jsonObject);
        sendResult(context, response);
    }
}
