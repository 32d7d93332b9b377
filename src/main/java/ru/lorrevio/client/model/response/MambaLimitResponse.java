/*
 * Adds only the Parcelable plumbing to MessageResponse; the inherited extract and writeToParcel
 * handle the message.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of IncreaseMaxViewLimit: the server's message about the profile view limit.
 */
public class MambaLimitResponse extends MessageResponse {

    public MambaLimitResponse() {
    }

    private MambaLimitResponse(Parcel in) {
        super(in);
    }

    /**
     * Needed so a parcel rebuilds this subclass rather than a plain MessageResponse. The private
     * constructor reads the message through the superclass.
     */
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
}
