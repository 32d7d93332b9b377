/*
 * Carries a photo-contest participant's user id and name. extract fills it from JSON, or the
 * private constructor rebuilds it from a Parcel. writeToParcel and the parcel constructor must
 * keep the same field order: int first, then string.
 */
package ru.lorrevio.client.model.diva;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Участница фотоконкурса: чью анкету открывать и как её подписать
 */
public class DivaProfile implements MambaModel {

    public int userId;
    public String name;

    public DivaProfile() {
    }

    /**
     * Reads userId, then name, mirroring writeToParcel.
     */
    private DivaProfile(Parcel source) {
        // A parcel stores no field names, so swapping these two reads would misread the bytes.
        userId = source.readInt();
        name = source.readString();
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys give 0 and an empty string instead of failing.
        userId = data.optInt("userId");
        name = data.optString("name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(name);
    }

    /**
     * readParcelable in DivaAward and DivaPhoto rebuilds a profile through this field, which
     * Android finds by the name CREATOR.
     */
    public static final Parcelable.Creator<DivaProfile> CREATOR = new Parcelable.Creator<DivaProfile>() {
        @Override
        public DivaProfile createFromParcel(Parcel source) {
            return new DivaProfile(source);
        }

        @Override
        public DivaProfile[] newArray(int size) {
            return new DivaProfile[size];
        }
    };
}
