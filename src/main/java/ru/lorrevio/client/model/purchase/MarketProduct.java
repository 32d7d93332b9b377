/*
 * Immutable store product that converts to and from a JSONObject using the same five keys, so
 * getJson output can be fed back into the JSON constructor.
 */
package ru.lorrevio.client.model.purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketProduct {
    public final String productId;
    public final boolean isSubscription;
    public final String price;
    public final String description;
    public final int coins;

    public MarketProduct(String productId, boolean isSubscription, String price, String description, int coins) {
        this.productId = productId;
        this.isSubscription = isSubscription;
        this.price = price;
        this.description = description;
        this.coins = coins;
    }

    /**
     * Every key is required: a missing key or a value of the wrong type makes the getter throw
     * JSONException.
     */
    public MarketProduct(JSONObject json) throws JSONException {
        productId = json.getString("productId");
        isSubscription = json.getBoolean("isSubscription");
        price = json.getString("price");
        description = json.getString("description");
        coins = json.getInt("coins");
    }

    /**
     * Writes exactly the keys the JSON constructor reads, keeping the round trip symmetric.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("productId", productId);
        json.put("isSubscription", isSubscription);
        json.put("price", price);
        json.put("description", description);
        json.put("coins", coins);
        return json;
    }
}
