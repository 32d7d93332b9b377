package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.MambaProfile;

/**
 * Another user's profile from the "Anketa" controller. The reply has the same shape as the own
 * profile reply, so the whole object is handed to MambaProfile.
 */
public class AlienProfileResponse implements MambaModel {

    /**
     * Non-null after extract. It is null only after a parcel that carried null.
     */
    public MambaProfile profile;

    public AlienProfileResponse() {
    }

    private AlienProfileResponse(Parcel in) {
        profile = in.readParcelable(MambaProfile.class.getClassLoader());
    }

    public static final Parcelable.Creator<AlienProfileResponse> CREATOR = new Parcelable.Creator<AlienProfileResponse>() {
        @Override
        public AlienProfileResponse createFromParcel(Parcel source) {
            return new AlienProfileResponse(source);
        }

        @Override
        public AlienProfileResponse[] newArray(int size) {
            return new AlienProfileResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        // A fresh profile each time, so a second extract does not mix two replies.
        profile = new MambaProfile();
        profile.extract(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(profile, flags);
    }
}
