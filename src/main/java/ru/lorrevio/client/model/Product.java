package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.util.LogHelper;

/**
 * Продукт маркета, который продаёт сайт: монеты или подписка. Тот же класс приходит в ответе с
 * токеном покупки (token) и в ответе о проведённой покупке (error).
 */
public class Product implements MambaModel {

    private static final String TAG = "Product";

    /**
     * Идентификатор продукта в маркете
     */
    public String sku;
    /**
     * Сколько монет даёт продукт
     */
    public int coins;
    /**
     * Является ли продукт подпиской
     */
    public boolean subscription;
    /**
     * Токен покупки, который передаётся маркету как payload
     */
    public String token;
    /**
     * Текст ошибки проведения покупки; пустой, если ошибки нет
     */
    public String error;

    public Product() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private Product(Parcel source) {
        sku = source.readString();
        coins = source.readInt();
        subscription = source.readInt() == 1;
        token = source.readString();
        error = source.readString();
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys give an empty string, 0 or false instead of failing.
        sku = data.optString("sku");
        coins = data.optInt("coins");
        subscription = data.optBoolean("subscription");
        token = data.optString("token");
        error = data.optString("error");
    }

    /**
     * Тело запроса токена покупки для этого продукта: {"product":{"sku":<sku>}}. Returns null
     * when the JSON cannot be built.
     */
    public String generateJson() {
        try {
            JSONObject product = new JSONObject();
            product.put("sku", sku);

            JSONObject json = new JSONObject();
            json.put("product", product);
            return json.toString();
        } catch (JSONException e) {
            LogHelper.e(TAG, "generateJson", e);
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeInt(coins);
        dest.writeInt(subscription ? 1 : 0);
        dest.writeString(token);
        dest.writeString(error);
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
