/*
 * Submits a purchase as a JSON body (POST_JSON) to Purchase.json, fills a PurchaseResponse from
 * the reply with extract and hands it to sendResult.
 */
package ru.lorrevio.client.api.method.purchase;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.PurchaseResponse;

public class PurchaseMethod extends AbstractMambaAPIMethod {
    /**
     * Action string naming this purchase request; its value differs from the product and payload
     * actions.
     */
    public static final String ACTION = "api.method.purchase.postJson.action";

    public PurchaseMethod() {
        super(HttpMethod.POST_JSON, "Purchase.json");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject jsonObject) throws JSONException {
        PurchaseResponse response = new PurchaseResponse();
        response.extract(jsonObject);
        sendResult(context, response);
    }
}
