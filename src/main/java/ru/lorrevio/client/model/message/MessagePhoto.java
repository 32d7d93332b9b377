/*
 * Holds the id and three size-specific URLs of a photo attached to a message, filled from JSON
 * through extract or passed through a Parcel as four strings.
 */
package ru.lorrevio.client.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class MessagePhoto implements MambaModel {
    public String photoId;
    public String mediumPhotoUrl;
    public String hugePhotoUrl;
    public String squarePhotoUrl;

    /**
     * Reads the four strings in the same order writeToParcel writes them: id, medium, huge, then
     * square URL.
     */
    public MessagePhoto(Parcel source) {
        photoId = source.readString();
        mediumPhotoUrl = source.readString();
        hugePhotoUrl = source.readString();
        squarePhotoUrl = source.readString();
    }

    public MessagePhoto(){}

    @Override
    public void extract(JSONObject jsonObject) throws JSONException {
        // Every key is optional; optString without a fallback never returns null, so each field is
        // set even when its key is absent.
        photoId = jsonObject.optString("photoId");
        mediumPhotoUrl = jsonObject.optString("mediumPhotoUrl");
        hugePhotoUrl = jsonObject.optString("hugePhotoUrl");
        squarePhotoUrl = jsonObject.optString("squarePhotoUrl");
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoId);
        dest.writeString(mediumPhotoUrl);
        dest.writeString(hugePhotoUrl);
        dest.writeString(squarePhotoUrl);
    }

    public static final Parcelable.Creator<MessagePhoto> CREATOR = new Parcelable.Creator<MessagePhoto>() {
        public MessagePhoto createFromParcel(Parcel in) {
            return new MessagePhoto(in);
        }

        public MessagePhoto[] newArray(int size) {
            return new MessagePhoto[size];
        }
    };
}
