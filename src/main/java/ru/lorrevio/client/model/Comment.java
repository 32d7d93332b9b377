package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Комментарий к фотографии вместе с краткими данными его автора
 */
public class Comment implements MambaModel {

    public String text;

    public int authorId;
    public String authorName;
    public int authorAge;
    /**
     * Анкета автора удалена: имя, возраст и аватарка тогда не показываются
     */
    public boolean authorIsDeleted;
    /**
     * Аватарка автора
     */
    public String squarePhotoUrl;

    public Comment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private Comment(Parcel source) {
        text = source.readString();
        authorId = source.readInt();
        authorName = source.readString();
        authorAge = source.readInt();
        authorIsDeleted = source.readInt() == 1;
        squarePhotoUrl = source.readString();
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys give 0, false or an empty string instead of failing.
        text = data.optString("text");
        authorId = data.optInt("authorId");
        authorName = data.optString("authorName");
        authorAge = data.optInt("authorAge");
        authorIsDeleted = data.optBoolean("authorIsDeleted");
        squarePhotoUrl = data.optString("squarePhotoUrl");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(authorId);
        dest.writeString(authorName);
        dest.writeInt(authorAge);
        dest.writeInt(authorIsDeleted ? 1 : 0);
        dest.writeString(squarePhotoUrl);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
