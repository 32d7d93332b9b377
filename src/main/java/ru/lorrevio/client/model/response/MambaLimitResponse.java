package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Reply of IncreaseMaxViewLimit: the server's message about the profile view limit.
 */
public class MambaLimitResponse implements MambaModel {

    /**
     * Text for the user; an empty string after extract when the reply has none.
     */
    public String message;

    public MambaLimitResponse() {
    }

    private MambaLimitResponse(Parcel in) {
        message = in.readString();
    }

    public static final Parcelable.Creator<MambaLimitResponse> CREATOR = new Parcelable.Creator<MambaLimitResponse>() {
        @Override
        public MambaLimitResponse createFromParcel(Parcel source) {
            return new MambaLimitResponse(source);
        }

        @Override
        public MambaLimitResponse[] newArray(int size) {
            return new MambaLimitResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        message = json.optString("message");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }
}
