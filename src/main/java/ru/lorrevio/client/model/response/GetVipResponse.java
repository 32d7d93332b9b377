package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.payment.PayType;
import ru.lorrevio.client.model.payment.PaymentOptions;

/**
 * VIP state of the user and, for a user without VIP, the way it can be bought. The parcel order
 * is isVip, vipDaysLeft, payType, options.
 */
public class GetVipResponse implements MambaModel {

    public boolean isVip;

    /** Days of VIP left; meaningful only when isVip is true. */
    public int vipDaysLeft;

    /**
     * Never null: a missing or unknown "payType" gives PayType.NONE.
     */
    public PayType payType = PayType.NONE;

    /**
     * Never null after extract: without "options" it holds no payment method.
     */
    public PaymentOptions options = new PaymentOptions();

    public GetVipResponse() {
    }

    private GetVipResponse(Parcel in) {
        isVip = in.readInt() == 1;
        vipDaysLeft = in.readInt();
        // The enum travels as its ordinal.
        payType = PayType.values()[in.readInt()];
        options = in.readParcelable(PaymentOptions.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetVipResponse> CREATOR = new Parcelable.Creator<GetVipResponse>() {
        @Override
        public GetVipResponse createFromParcel(Parcel source) {
            return new GetVipResponse(source);
        }

        @Override
        public GetVipResponse[] newArray(int size) {
            return new GetVipResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        isVip = json.optBoolean("isVip");
        vipDaysLeft = json.optInt("vipDaysLeft");
        payType = PayType.getEnum(json.optString("payType", null));

        options = new PaymentOptions();
        if (json.has("options")) {
            options.extract(json.getJSONObject("options"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isVip ? 1 : 0);
        dest.writeInt(vipDaysLeft);
        dest.writeInt(payType.ordinal());
        dest.writeParcelable(options, flags);
    }
}
