/*
 * Holds one interest title and whether the current user likes it, filled from JSON or a Parcel,
 * with iLike written to the parcel as 1 or 0 before the title.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class Interest implements MambaModel {

    public boolean iLike;
    public String title;

    public Interest() {
    }

    private Interest(Parcel source) {
        iLike = source.readInt() == 1;
        title = source.readString();
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys leave iLike false and title empty instead of throwing.
        iLike = data.optBoolean("iLike");
        title = data.optString("title");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iLike ? 1 : 0);
        dest.writeString(title);
    }

    public static final Creator<Interest> CREATOR = new Creator<Interest>() {
        @Override
        public Interest createFromParcel(Parcel source) {
            return new Interest(source);
        }

        @Override
        public Interest[] newArray(int size) {
            return new Interest[size];
        }
    };
}
