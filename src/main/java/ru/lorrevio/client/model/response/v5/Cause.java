/*
 * Holds one cause, an id and its text, read from JSON by extract and passed between components as
 * a Parcelable.
 */
package ru.lorrevio.client.model.response.v5;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class Cause implements MambaModel {

    public int causeId;
    public String text;

    public Cause() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, id then text; changing one side
     * without the other corrupts the data.
     */
    public Cause(Parcel parcel) {
        this.causeId = parcel.readInt();
        this.text = parcel.readString();
    }

    public static final Parcelable.Creator<Cause> CREATOR = new Parcelable.Creator<Cause>() {
        @Override
        public Cause createFromParcel(Parcel source) {
            return new Cause(source);
        }

        @Override
        public Cause[] newArray(int size) {
            return new Cause[size];
        }
    };

    @Override
    public void extract(JSONObject jobj) throws JSONException {
        // Missing keys give 0 and an empty string rather than an error.
        this.causeId = jobj.optInt("causeId");
        this.text = jobj.optString("text");

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(causeId);
        dest.writeString(text);
    }
}
