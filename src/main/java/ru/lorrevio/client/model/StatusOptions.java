/*
 * Holds a message-folder contact status as a key plus a display name, and carries it between
 * Android components as a Parcel. The private parcel constructor must read the two strings in the
 * same order that writeToParcel writes them.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Статус контакта в папке сообщений: ключ и название для показа.
 */
public class StatusOptions implements Parcelable {

    public String key;

    public String name;

    public StatusOptions(final String key, final String name) {
        this.key = key;
        this.name = name;
    }

    /**
     * Reads key, then name, in the order writeToParcel writes them.
     */
    private StatusOptions(final Parcel in) {
        key = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
    }

    /**
     * Android looks up this static field by the exact name CREATOR to rebuild the object, so
     * renaming it breaks unparceling.
     */
    public static final Parcelable.Creator<StatusOptions> CREATOR = new Parcelable.Creator<StatusOptions>() {
        public StatusOptions createFromParcel(Parcel in) {
            return new StatusOptions(in);
        }

        public StatusOptions[] newArray(int size) {
            return new StatusOptions[size];
        }
    };
}
