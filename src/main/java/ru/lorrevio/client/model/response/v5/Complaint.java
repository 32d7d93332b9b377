/*
 * Models a complaint with a cause number, a target entity id, a kind and text, filled from JSON by
 * extract and moved between components as a Parcelable. The nested Kind enum maps each constant to
 * its lowercase wire string, while the kind field itself stays a plain String.
 */
package ru.lorrevio.client.model.response.v5;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class Complaint implements MambaModel {

    public int cause;
    public int entityId;
    public String kind;
    public String text;

    public Complaint() {
    }

    /**
     * Read order must match writeToParcel: two ints, cause then entityId, then kind and text.
     */
    public Complaint(Parcel parcel) {
        this.cause = parcel.readInt();
        this.entityId = parcel.readInt();
        this.kind = parcel.readString();
        this.text = parcel.readString();
    }

    public static final Parcelable.Creator<Complaint> CREATOR = new Parcelable.Creator<Complaint>() {
        @Override
        public Complaint createFromParcel(Parcel source) {
            return new Complaint(source);
        }

        @Override
        public Complaint[] newArray(int size) {
            return new Complaint[size];
        }
    };

    @Override
    public void extract(JSONObject jobj) throws JSONException {
        this.cause = jobj.optInt("cause");
        this.entityId = jobj.optInt("entityId");
        this.kind = jobj.optString("kind");
        this.text = jobj.optString("text");

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cause);
        dest.writeInt(entityId);
        dest.writeString(kind);
        dest.writeString(text);
    }

    public enum Kind{
        ANKETA("anketa"),
        MESSAGE("message"),
        PHOTO("photo"),
        DIARY("diary");

        private final String name;
        private Kind(String s) {
            name = s;
        }
        /**
         * A null argument returns false instead of throwing; matching is exact and case-sensitive,
         * so "Photo" does not match PHOTO.
         */
        public boolean equalsName(String otherName){
            return (otherName == null)? false:name.equals(otherName);
        }
        /**
         * Gives the wire string, e.g. DIARY yields "diary".
         */
        public String toString(){
            return this.name;
        }
    }
}
