package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.ShopItem;
import ru.lorrevio.client.model.payment.PaymentOptions;

/**
 * Reply of NewGift. A GET brings the gift shop; a POST brings the way to pay for the chosen gift
 * and, once paid, the server's message. The parcel order is message, payType, options, shop.
 */
public class NewGiftResponse implements MambaModel {

    public String message;

    /**
     * Server name of the payment method, read with PayType.getEnum. Empty when the reply names
     * none.
     */
    public String payType;

    /**
     * Never null after extract: without "options" it holds no payment method.
     */
    public PaymentOptions options = new PaymentOptions();

    /** Groups of gifts by price. Never null. */
    public ArrayList<ShopItem> shop = new ArrayList<ShopItem>();

    public NewGiftResponse() {
    }

    private NewGiftResponse(Parcel in) {
        message = in.readString();
        payType = in.readString();
        options = in.readParcelable(PaymentOptions.class.getClassLoader());
        in.readList(shop, ShopItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<NewGiftResponse> CREATOR = new Parcelable.Creator<NewGiftResponse>() {
        @Override
        public NewGiftResponse createFromParcel(Parcel source) {
            return new NewGiftResponse(source);
        }

        @Override
        public NewGiftResponse[] newArray(int size) {
            return new NewGiftResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        message = json.optString("message");
        payType = json.optString("payType");

        options = new PaymentOptions();
        if (json.has("options")) {
            options.extract(json.getJSONObject("options"));
        }

        // The list is replaced, so a second extract does not duplicate the shop.
        shop = new ArrayList<ShopItem>();
        JSONArray shopArray = json.optJSONArray("shop");
        if (shopArray != null) {
            for (int i = 0; i < shopArray.length(); i++) {
                ShopItem item = new ShopItem();
                item.extract(shopArray.getJSONObject(i));
                shop.add(item);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(payType);
        dest.writeParcelable(options, flags);
        dest.writeList(shop);
    }
}
