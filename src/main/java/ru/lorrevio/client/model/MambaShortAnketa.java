package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Краткая анкета: идентификатор, имя и квадратная аватарка.
 */
public class MambaShortAnketa implements MambaModel {

    public int id;
    public String name;
    public String squarePhotoUrl;

    public MambaShortAnketa() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Subclasses call it first and
     * read their own fields after it.
     */
    protected MambaShortAnketa(Parcel in) {
        id = in.readInt();
        name = in.readString();
        squarePhotoUrl = in.readString();
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // Missing keys give 0 or an empty string instead of failing.
        id = json.optInt("id");
        name = json.optString("name");
        squarePhotoUrl = json.optString("squarePhotoUrl");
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
    }

    public static final Parcelable.Creator<MambaShortAnketa> CREATOR = new Parcelable.Creator<MambaShortAnketa>() {
        @Override
        public MambaShortAnketa createFromParcel(Parcel source) {
            return new MambaShortAnketa(source);
        }

        @Override
        public MambaShortAnketa[] newArray(int size) {
            return new MambaShortAnketa[size];
        }
    };
}
