package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * A reply that only carries a message to show, such as the result of an incognito request.
 */
public class MessageResponse implements MambaModel {

    /**
     * Text for the user; an empty string after extract when the reply has none.
     */
    public String message;

    public MessageResponse() {
    }

    protected MessageResponse(Parcel in) {
        message = in.readString();
    }

    public static final Parcelable.Creator<MessageResponse> CREATOR = new Parcelable.Creator<MessageResponse>() {
        @Override
        public MessageResponse createFromParcel(Parcel source) {
            return new MessageResponse(source);
        }

        @Override
        public MessageResponse[] newArray(int size) {
            return new MessageResponse[size];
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
