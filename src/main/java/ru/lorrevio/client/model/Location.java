/*
 * Holds a code and display value pair that is parcelable but has no JSON parsing. It compares by
 * both fields and caches its hash. toString returns the value, and equality treats two null keys
 * or two null values as matching.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Location implements Parcelable {

    public String key;
    public String val;
    /**
     * Zero means not yet computed. The cache is never cleared, so changing key or val after the
     * first hashCode call leaves the old hash in place.
     */
    private int hashCode;

    /**
     * Fills both fields with empty strings rather than null.
     */
    public Location() {
        this("", "");
    }

    public Location(String code, String value) {
        key = code;
        val = value;
    }

    /**
     * Parcel order is key then val, matching writeToParcel. The cached hash is not parcelled and
     * is rebuilt on demand.
     */
    private Location(Parcel source) {
        key  = source.readString();
        val =  source.readString();
    }

    @Override
    public String toString() {
        return val;
    }

    /**
     * Два объекта Location равны, если равны их <code>key</code> и <code>val</code>.
     *
     * @param o {@link Location}
     * @return {@code true} если объекты равны.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Location)) return false;

        Location location = (Location) o;

        return !(key != null ? !key.equals(location.key) : location.key != null) &&
            !(val != null ? !val.equals(location.val) : location.val != null);
    }

    @Override
    public int hashCode() {
        if (hashCode == 0) {
            // With key and val both null the result is 31 * (31 * 137 + 0) + 0 = 131657. A result
            // of exactly 0 is recomputed on every call.
            int result = 137;
            result = 31 * result + (key != null ? key.hashCode() : 0);
            result = 31 * result + (val != null ? val.hashCode() : 0);
            hashCode = result;
        }

        return hashCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(val);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
