package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of SendMessage and sendLocationMessage. The chat adds the sent message locally, so only the server's message is kept.
 */
public class SendMessageResponse extends MessageResponse {

    public SendMessageResponse() {
    }

    private SendMessageResponse(Parcel in) {
        super(in);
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
}
