/*
 * Describes one purchasable package (days, coins and a description), parsed from JSON and carried
 * as a Parcelable, as in PayByAccount's list.
 */
package ru.lorrevio.client.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class PayInfo implements MambaModel {

    public int days;
    public int coins;
    public String description;

    /**
     * Must read the two ints and then the string in the order writeToParcel writes them.
     */
    private PayInfo(Parcel in) {
        days = in.readInt();
        coins = in.readInt();
        description = in.readString();
    }

    public PayInfo() {
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // days and coins default to 0 when absent. "desc" is read with getString, so a missing key
        // throws JSONException to the caller.
        days = json.optInt("days");
        coins = json.optInt("coins");
        description = json.getString("desc");
    }

    public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(days);
        dest.writeInt(coins);
        dest.writeString(description);
    }
}
