package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.payment.PaymentOptions;

/**
 * State of the "get up" service: the profile's place in search and how raising it can be paid
 * for. The parcel order is place, placeHint, options.
 */
public class GetUpResponse implements MambaModel {

    /** Place of the profile in search; 0 or less when it is not placed. */
    public int place;

    /** Why the profile cannot be raised, or how it takes part; empty when there is nothing to say. */
    public String placeHint;

    /**
     * Never null after extract: without "options" it holds no payment method.
     */
    public PaymentOptions options = new PaymentOptions();

    public GetUpResponse() {
    }

    private GetUpResponse(Parcel in) {
        place = in.readInt();
        placeHint = in.readString();
        options = in.readParcelable(PaymentOptions.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetUpResponse> CREATOR = new Parcelable.Creator<GetUpResponse>() {
        @Override
        public GetUpResponse createFromParcel(Parcel source) {
            return new GetUpResponse(source);
        }

        @Override
        public GetUpResponse[] newArray(int size) {
            return new GetUpResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        place = json.optInt("place");
        placeHint = json.optString("placeHint");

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
        dest.writeInt(place);
        dest.writeString(placeHint);
        dest.writeParcelable(options, flags);
    }
}
