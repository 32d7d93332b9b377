/*
 * Holds a single flag, whether the profile has a default photo. extract reads it from JSON, and it
 * is carried between Android components by writing it to a Parcel as one int and reading it back
 * through CREATOR.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMini implements MambaModel {
    /**
     * В соответствии с полем hasDefaultPhoto в ответе
     */
    public boolean hasDefaultPhoto;


    @Override
    public void extract(JSONObject json) throws JSONException {
        hasDefaultPhoto = json.optBoolean("hasDefaultPhoto", false);
    }

    private ProfileMini(Parcel in) {
        // The flag travels as an int, 1 for true and 0 for false, so any value other than 1 reads
        // back as false.
        hasDefaultPhoto = (in.readInt() == 1);
    }

    public ProfileMini() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasDefaultPhoto ? 1 : 0);
    }

    public static final Parcelable.Creator<ProfileMini> CREATOR = new Parcelable.Creator<ProfileMini>() {
        public ProfileMini createFromParcel(Parcel source) {
            return new ProfileMini(source);
        }

        public ProfileMini[] newArray(int size) {
            return new ProfileMini[size];
        }
    };
}
