/*
 * Describes paying from an account: a mode, a cost and a list of PayInfo packages read from the
 * "pay" array. writeList stores that list, and reading it back relies on PayInfo's CREATOR.
 */
package ru.lorrevio.client.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class PayByAccount implements MambaModel {

    public String mode;
    public ArrayList<PayInfo> payInfoList = new ArrayList<PayInfo>();
    public int cost;

    public PayByAccount() {
    }

    private PayByAccount(Parcel in) {
        mode = in.readString();
        // Fills the list created at the field declaration, using PayInfo's class loader to find
        // each element's CREATOR.
        in.readList(payInfoList, PayInfo.class.getClassLoader());
        cost = in.readInt();
    }

    public static final Parcelable.Creator<PayByAccount> CREATOR = new Parcelable.Creator<PayByAccount>() {
        @Override
        public PayByAccount createFromParcel(Parcel in) {
            return new PayByAccount(in);
        }

        @Override
        public PayByAccount[] newArray(int size) {
            return new PayByAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mode);
        dest.writeList(payInfoList);
        dest.writeInt(cost);
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        mode = json.optString("mode");
        // New entries are appended without clearing the list, so a second extract on one instance
        // lists every package twice. A "pay" value that is not an array, or an empty one, leaves
        // the list unchanged.
        if (json.has("pay")) {
            JSONArray jsonArr = json.optJSONArray("pay");
            if (jsonArr != null && jsonArr.length() > 0) {
                int len = jsonArr.length();
                for (int i = 0; i < len; i++) {
                    // getJSONObject throws if an element is not an object, and PayInfo.extract
                    // throws if "desc" is missing. Either case aborts the whole parse.
                    JSONObject obj = jsonArr.getJSONObject(i);
                    PayInfo info = new PayInfo();
                    info.extract(obj);
                    payInfoList.add(info);
                }
            }
        }
        cost = json.optInt("cost");
    }
}
