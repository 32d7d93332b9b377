package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Reply of StopChat: the server's message about the stopped chat.
 */
public class StopCHatResponse implements MambaModel {

    /**
     * Text for the user; an empty string after extract when the reply has none.
     */
    public String message;

    public StopCHatResponse() {
    }

    private StopCHatResponse(Parcel in) {
        message = in.readString();
    }

    public static final Parcelable.Creator<StopCHatResponse> CREATOR = new Parcelable.Creator<StopCHatResponse>() {
        @Override
        public StopCHatResponse createFromParcel(Parcel source) {
            return new StopCHatResponse(source);
        }

        @Override
        public StopCHatResponse[] newArray(int size) {
            return new StopCHatResponse[size];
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
