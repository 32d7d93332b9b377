/*
 * Describes one gift with its sender profile, comment, image name and two flags, built from JSON
 * by extract or restored from a Parcel. The sender is a nested MambaProfile written with
 * writeParcelable and read back with that class's loader. The remaining fields follow it in a
 * fixed order that both directions must share.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift implements MambaModel {

    /**
     * Created at construction so extract can fill it in place. Without a user key it stays an
     * empty profile.
     */
    public MambaProfile user = new MambaProfile();
    public int id;
    public String comment;
    /** Полное имя изображения */
    public String imageName;
    public boolean isAuthorHidden;

    public boolean isItMyGift;

    public Gift() {
    }

    private Gift(Parcel source) {
        // readParcelable needs MambaProfile's class loader to find its creator. The result
        // replaces the profile created by the field initializer.
        user = source.readParcelable(MambaProfile.class.getClassLoader());
        id = source.readInt();
        comment = source.readString();

        imageName = source.readString();

        isAuthorHidden = source.readInt() == 1;
        isItMyGift = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeInt(id);
        dest.writeString(comment);

        dest.writeString(imageName);

        dest.writeInt(isAuthorHidden ? 1 : 0);
        dest.writeInt(isItMyGift ? 1 : 0);
    }

    @Override
    public void extract(JSONObject data) throws JSONException {

        if (data.has("user")) {
            // getJSONObject throws JSONException when user is present but not an object, which
            // aborts extract before the remaining fields are set.
            user.extract(data.getJSONObject("user"));
        }
        
        id = data.optInt("id");
        comment = data.optString("comment");

        imageName = data.optString("imageName");

        isAuthorHidden = data.optBoolean("isAuthorHidden");
        isItMyGift = data.optBoolean("isItMyGift");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel source) {
            return new Gift(source);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
