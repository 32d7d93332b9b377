/*
 * Holds one key and value pair of a geographic list plus a last-level flag, read from JSON by
 * extract and carried between components as a Parcel.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoItem implements MambaModel {

    public String key;
    public String val;
    public boolean isLastLevel;

    public GeoItem() {};

    private GeoItem(Parcel source) {
        key = source.readString();
        val = source.readString();
        // The flag is stored as an int, 1 for true and 0 for false, and this read order must match
        // writeToParcel.
        isLastLevel = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(val);
        dest.writeInt(isLastLevel ? 1 : 0);
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys give empty text and false rather than an exception.
        key = data.optString("key");
        val = data.optString("val");
        isLastLevel = data.optBoolean("isLastLevel");
    }

    public static final Parcelable.Creator<GeoItem> CREATOR = new Creator<GeoItem>() {
        @Override
        public GeoItem createFromParcel(Parcel source) {
            return new GeoItem(source);
        }

        @Override
        public GeoItem[] newArray(int size) {
            return new GeoItem[size];
        }
    };
}
