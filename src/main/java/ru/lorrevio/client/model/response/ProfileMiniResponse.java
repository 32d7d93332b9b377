/*
 * Wraps a short profile taken from the "anketa" object of a JSON reply, plus an isAuth flag, and
 * passes both through a Parcel. extract only sets profileMini. isAuth travels in the parcel as an
 * int, 1 for true and 0 for false, and is restored by comparing with 1.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.ProfileMini;

public class ProfileMiniResponse implements MambaModel {
    public ProfileMini profileMini;
    public boolean isAuth;

    public ProfileMiniResponse() {}

    private ProfileMiniResponse(Parcel parcel) {
        this.profileMini = parcel.readParcelable(ProfileMini.class.getClassLoader());
        this.isAuth = parcel.readInt() == 1;
    }

    public static final Creator<ProfileMiniResponse> CREATOR = new Parcelable.Creator<ProfileMiniResponse>() {
        @Override
        public ProfileMiniResponse createFromParcel(Parcel parcel) {
            return new ProfileMiniResponse(parcel);
        }

        @Override
        public ProfileMiniResponse[] newArray(int i) {
            return new ProfileMiniResponse[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // profileMini is always a new object, so it is non-null after extract even when "anketa"
        // is missing and nothing is filled in.
        profileMini = new ProfileMini();

        if (json.has("anketa")) {

            profileMini.extract(json.getJSONObject("anketa"));
        }

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(profileMini, i);
        parcel.writeInt(isAuth ? 1 : 0);
    }
}
