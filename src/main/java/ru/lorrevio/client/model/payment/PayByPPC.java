/*
 * Holds a payment option's phone number, code, cost and description, all as strings. extract fills
 * them from JSON, and the class is passed between components as a Parcelable.
 */
package ru.lorrevio.client.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class PayByPPC implements MambaModel {

    public String code;
    public String phoneNumber;
    public String cost;
    public String description;

    public PayByPPC() {
    }

    /**
     * Reads phoneNumber, cost, description and code in that order, which matches writeToParcel
     * rather than the field declarations. Any change to the order in one method must be made in
     * the other as well.
     */
    private PayByPPC(Parcel in) {
        phoneNumber = in.readString();
        cost = in.readString();
        description = in.readString();
        code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeString(cost);
        dest.writeString(description);
        dest.writeString(code);
    }

    public static final Parcelable.Creator<PayByPPC> CREATOR = new Parcelable.Creator<PayByPPC>() {
        @Override
        public PayByPPC createFromParcel(Parcel in) {
            return new PayByPPC(in);
        }

        @Override
        public PayByPPC[] newArray(int size) {
            return new PayByPPC[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // Each key is optional, because optString returns a default instead of throwing. cost
        // stays text even when the JSON holds a number.
        phoneNumber = json.optString("phoneNumber");
        cost = json.optString("cost");
        description = json.optString("description");
        code = json.optString("code");
    }
}
