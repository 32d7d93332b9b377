/*
 * Holds a contact of the message folder. extract fills the existing profile from the nested "user"
 * object and reads both counters, while writeToParcel and the private constructor carry the same
 * three values across a Parcel.
 */
package ru.lorrevio.client.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.MambaProfile;

/**
 * Контакт в папке сообщений: собеседник и счётчики сообщений переписки с ним
 */
public class MambaContact implements MambaModel {

    /**
     * Starts non-null, so extract can fill it in place. A parcel that carried null sets it to
     * null.
     */
    public MambaProfile user = new MambaProfile();

    public int newMessagesCount;

    public int totalMessagesCount;

    public MambaContact() {
    }

    /**
     * Reads user, then the two counters, in the order writeToParcel writes them.
     */
    private MambaContact(final Parcel in) {
        user = in.readParcelable(MambaProfile.class.getClassLoader());
        newMessagesCount = in.readInt();
        totalMessagesCount = in.readInt();
    }

    @Override
    public void extract(final JSONObject jsonObject) throws JSONException {
        JSONObject userJson = jsonObject.optJSONObject("user");
        // Without a "user" object the profile is left as it was, so a second extract keeps the
        // earlier user.
        if (userJson != null) {
            user.extract(userJson);
        }
        // Missing counters give 0 instead of failing.
        newMessagesCount = jsonObject.optInt("newMessagesCount");
        totalMessagesCount = jsonObject.optInt("totalMessagesCount");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeInt(newMessagesCount);
        dest.writeInt(totalMessagesCount);
    }

    public static final Parcelable.Creator<MambaContact> CREATOR = new Parcelable.Creator<MambaContact>() {
        public MambaContact createFromParcel(Parcel in) {
            return new MambaContact(in);
        }

        public MambaContact[] newArray(int size) {
            return new MambaContact[size];
        }
    };
}
