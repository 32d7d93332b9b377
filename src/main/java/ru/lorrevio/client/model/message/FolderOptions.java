/*
 * Holds a folder's numeric id, display name and icon name, and carries them across Android Parcels
 * by writing and reading the three fields in one fixed order: an int, then two strings.
 */
package ru.lorrevio.client.model.message;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderOptions implements Parcelable {

    public int id;

    public String name;

    public String iconName;

    /**
     * Defaults to id 0 with empty name and icon name, chaining through the two-argument
     * constructor, which in turn supplies an empty icon name.
     */
    public FolderOptions() {
        this(0, "");
    }

    public FolderOptions(final int id, final String name) {
        this(id, name, "");
    }

    public FolderOptions(final int id, final String name, final String iconName) {
        this.id = id;
        this.name = name;
        this.iconName = iconName;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other misreads the data.
     */
    private FolderOptions(final Parcel in) {
        id = in.readInt();
        name = in.readString();
        iconName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(iconName);
    }

    public static final Parcelable.Creator<FolderOptions> CREATOR = new Parcelable.Creator<FolderOptions>() {
        public FolderOptions createFromParcel(Parcel in) {
            return new FolderOptions(in);
        }

        public FolderOptions[] newArray(int size) {
            return new FolderOptions[size];
        }
    };
}
