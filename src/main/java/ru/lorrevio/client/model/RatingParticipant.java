package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Участник рейтинга (топ-100): карточка с фотографией, именем и возрастом, по которой
 * открывается анкета пользователя.
 */
public class RatingParticipant implements MambaModel {

    public int userId;
    public String name;
    public int age;
    /**
     * Ссылка на фотографию для карточки
     */
    public String photoUrl;

    public RatingParticipant() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private RatingParticipant(Parcel source) {
        userId = source.readInt();
        name = source.readString();
        age = source.readInt();
        photoUrl = source.readString();
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys give 0 or an empty string instead of failing.
        userId = data.optInt("userId");
        name = data.optString("name");
        age = data.optInt("age");
        photoUrl = data.optString("photoUrl");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(photoUrl);
    }

    public static final Parcelable.Creator<RatingParticipant> CREATOR = new Parcelable.Creator<RatingParticipant>() {
        @Override
        public RatingParticipant createFromParcel(Parcel source) {
            return new RatingParticipant(source);
        }

        @Override
        public RatingParticipant[] newArray(int size) {
            return new RatingParticipant[size];
        }
    };
}
