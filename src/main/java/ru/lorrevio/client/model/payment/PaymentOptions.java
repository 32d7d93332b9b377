/*
 * Groups the available payment methods: a PayBySMS, a PayByAccount and a PayByPPC option. Each key
 * present in the JSON builds its option through that class's extract, and an absent key leaves its
 * field null. writeParcelable and readParcelable carry each nested object, nulls included, in a
 * fixed order.
 */
package ru.lorrevio.client.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class PaymentOptions implements MambaModel {

    public PayBySMS payBySMS;
    public PayByAccount payByAccount;
    public PayByPPC payByPPC;

    public PaymentOptions() {
    }

    /**
     * Reads the three options in the order writeToParcel writes them. Each class loader lets
     * readParcelable find the matching nested CREATOR.
     */
    private PaymentOptions(Parcel in) {
        payBySMS = in.readParcelable(PayBySMS.class.getClassLoader());
        payByAccount = in.readParcelable(PayByAccount.class.getClassLoader());
        payByPPC = in.readParcelable(PayByPPC.class.getClassLoader());
    }

    public static final Parcelable.Creator<PaymentOptions> CREATOR = new Parcelable.Creator<PaymentOptions>() {
        @Override
        public PaymentOptions createFromParcel(Parcel in) {
            return new PaymentOptions(in);
        }

        @Override
        public PaymentOptions[] newArray(int size) {
            return new PaymentOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(payBySMS, flags);
        dest.writeParcelable(payByAccount, flags);
        dest.writeParcelable(payByPPC, flags);
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // has is true even for a JSON null value, but getJSONObject then throws, so each present
        // key must hold an object.
        if (json.has("payBySMS")) {
            payBySMS = new PayBySMS();
            payBySMS.extract(json.getJSONObject("payBySMS"));
        }
        if (json.has("payByAccount")) {
            payByAccount = new PayByAccount();
            payByAccount.extract(json.getJSONObject("payByAccount"));
        }
        if (json.has("payByPPC")) {
            payByPPC = new PayByPPC();
            payByPPC.extract(json.getJSONObject("payByPPC"));
        }
    }
}
