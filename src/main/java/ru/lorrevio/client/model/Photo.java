package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Фотография из альбома пользователя. Equality and hash use only id, so a photo restored from a
 * parcel matches the same photo loaded again in sets and lists.
 */
public class Photo implements MambaModel {

    public int id;
    /**
     * Подпись к фотографии
     */
    public String name;
    public String squarePhotoUrl;
    public String hugePhotoUrl;
    public int commentsCount;
    /**
     * Статус модерации: "approved", "moderating" или "blocked"
     */
    public String status;

    public Photo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private Photo(Parcel source) {
        id = source.readInt();
        name = source.readString();
        squarePhotoUrl = source.readString();
        hugePhotoUrl = source.readString();
        commentsCount = source.readInt();
        status = source.readString();
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys give 0 or an empty string instead of failing.
        id = data.optInt("id");
        name = data.optString("name");
        squarePhotoUrl = data.optString("squarePhotoUrl");
        hugePhotoUrl = data.optString("hugePhotoUrl");
        commentsCount = data.optInt("commentsCount");
        status = data.optString("status");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(squarePhotoUrl);
        dest.writeString(hugePhotoUrl);
        dest.writeInt(commentsCount);
        dest.writeString(status);
    }

    /**
     * Две фотографии равны, если их айди совпадают
     *
     * @param o {@link Photo}
     * @return {@code true} Если объекты равны
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Photo)) return false;

        Photo photo = (Photo) o;
        return id == photo.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
