package ru.lorrevio.client.model.diva;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Награда победительницы фотоконкурса за период
 */
public class DivaAward implements MambaModel {

    /**
     * Занятое место, начиная с 1
     */
    public int place;
    /**
     * Фотография, с которой участница победила
     */
    public String url;
    /**
     * Описание полученного подарка
     */
    public String gift;
    /**
     * Starts as an empty profile so that extract can fill it in place; a missing "profile" key
     * leaves it empty.
     */
    public DivaProfile profile = new DivaProfile();

    public DivaAward() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private DivaAward(Parcel source) {
        place = source.readInt();
        url = source.readString();
        gift = source.readString();
        profile = source.readParcelable(DivaProfile.class.getClassLoader());
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        place = data.optInt("place");
        url = data.optString("url");
        gift = data.optString("gift");

        JSONObject profileJson = data.optJSONObject("profile");
        if (profileJson != null) {
            profile.extract(profileJson);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(place);
        dest.writeString(url);
        dest.writeString(gift);
        dest.writeParcelable(profile, flags);
    }

    public static final Parcelable.Creator<DivaAward> CREATOR = new Parcelable.Creator<DivaAward>() {
        @Override
        public DivaAward createFromParcel(Parcel source) {
            return new DivaAward(source);
        }

        @Override
        public DivaAward[] newArray(int size) {
            return new DivaAward[size];
        }
    };
}
