/*
 * A MessageResponse with its own CREATOR, so a parcel brings back this type; the superclass
 * extracts, writes and reads the message.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of StopChat: the server's message about the stopped chat.
 */
public class StopCHatResponse extends MessageResponse {

    public StopCHatResponse() {
    }

    private StopCHatResponse(Parcel in) {
        super(in);
    }

    /**
     * The private constructor hands the parcel to the superclass, which reads the message.
     */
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
}
