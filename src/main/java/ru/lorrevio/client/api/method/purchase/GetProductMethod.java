/*
 * Requests product data with a GET to the Product endpoint, fills a ProductResponse from the JSON
 * reply via extract and passes it to sendResult. Unlike the v5 methods, it keeps the superclass's
 * useV5API answer.
 */
package ru.lorrevio.client.api.method.purchase;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.model.response.ProductResponse;

public class GetProductMethod extends AbstractMambaAPIMethod {
    public static final String ACTION = "api.method.getProduct.get.action";

    public GetProductMethod() {
        super(HttpMethod.GET, "Product");
    }

    @Override
    protected void processApiResponse(Context context, JSONObject jsonObject) throws JSONException {
        ProductResponse response = new ProductResponse();
        response.extract(jsonObject);
        sendResult(context, response);
    }
}
