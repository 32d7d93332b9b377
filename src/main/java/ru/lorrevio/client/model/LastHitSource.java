/*
 * Holds a key and a display name read from JSON or a Parcel and exposed only through getters.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class LastHitSource implements MambaModel{

    private String key;

    /**
     * The Gson annotation maps the JSON name field onto hitName; extract below reads the same key
     * by hand.
     */
    @SerializedName("name")
    private String hitName;

    public LastHitSource() {

    }

    /**
     * Public, unlike the parcel constructors of the document's other models. It reads key and then
     * name, the order writeToParcel uses.
     */
    public LastHitSource(Parcel source) {

        key = source.readString();
        hitName = source.readString();
    }

    public String getKey() {
        return key;
    }

    public String getHitName() {
        return hitName;
    }

    @Override
    public void extract(JSONObject data) throws JSONException {

        // getString throws JSONException when key or name is missing, so a caller sees a failure
        // instead of empty values.
        key = data.getString("key");
        hitName = data.getString("name");

    }

    public static final Creator<LastHitSource> CREATOR = new Creator<LastHitSource>() {

        @Override
        public LastHitSource createFromParcel(Parcel source) {

            return new LastHitSource(source);
        }

        @Override
        public LastHitSource[] newArray(int size) {

            return new LastHitSource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(key);
        dest.writeString(hitName);

    }
}
