package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Reply of SendMessage and sendLocationMessage. The chat adds the sent message locally, so only the server's message is kept.
 */
public class SendMessageResponse implements MambaModel {

    /**
     * Text for the user; an empty string after extract when the reply has none.
     */
    public String message;

    public SendMessageResponse() {
    }

    private SendMessageResponse(Parcel in) {
        message = in.readString();
    }

    public static final Parcelable.Creator<SendMessageResponse> CREATOR = new Parcelable.Creator<SendMessageResponse>() {
        @Override
        public SendMessageResponse createFromParcel(Parcel source) {
            return new SendMessageResponse(source);
        }

        @Override
        public SendMessageResponse[] newArray(int size) {
            return new SendMessageResponse[size];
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
