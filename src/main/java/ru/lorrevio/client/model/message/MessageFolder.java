/*
 * Describes a message folder with its counts, permission flags and icon name, built from JSON
 * through extract or restored from a Parcel in the order writeToParcel writes. Equality and
 * hashing depend only on id and name, so two instances with different counts or flags still
 * compare equal and share a hash.
 */
package ru.lorrevio.client.model.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class MessageFolder implements MambaModel {

    public int id;

    public String name;

    public int unreadMessages;

    public int totalMessages;

    public boolean isCleanable;

    public boolean isDeletable;

    public String iconName;

    public MessageFolder() {
    }

    /**
     * Reads in the order writeToParcel writes; the two flags come back from ints where 1 means
     * true.
     */
    public MessageFolder(final Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.unreadMessages = in.readInt();
        this.totalMessages = in.readInt();
        this.isCleanable = in.readInt() == 1;
        this.isDeletable = in.readInt() == 1;
        this.iconName = in.readString();
    }

    @Override
    public void extract(final JSONObject jsonObject) throws JSONException {
        // Every key is optional, so missing values become 0, false or an empty string; the server
        // keys "unread", "count" and "canDeleted" feed the differently named fields.
        this.id = jsonObject.optInt("id");
        this.name = jsonObject.optString("name");
        this.unreadMessages = jsonObject.optInt("unread");
        this.totalMessages = jsonObject.optInt("count");
        this.isCleanable = jsonObject.optBoolean("cleanable");
        this.isDeletable = jsonObject.optBoolean("canDeleted");
        this.iconName = jsonObject.optString("iconName");
    }

    /**
     * Only a positive unread count returns true; zero or a negative count gives false.
     */
    public  boolean hasUnreadMessages() {
        return unreadMessages  > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.unreadMessages);
        dest.writeInt(this.totalMessages);
        dest.writeInt(this.isCleanable ? 1 : 0);
        dest.writeInt(this.isDeletable ? 1 : 0);
        dest.writeString(this.iconName);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageFolder)) return false;

        final MessageFolder folder = (MessageFolder) o;

        if (id != folder.id) return false;
        return name.equals(folder.name);

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combine: id 3 with a name hash of h yields 93 + h.
        int result = id;
        result = 31 * result + name.hashCode();
        return result;
    }

    /**
     * Matches the icon name case-insensitively, so "Income" or "INCOME" both mark the folder as
     * general.
     */
    public boolean isGeneralFolder() {
        return TextUtils.equals(iconName.toLowerCase(), "income");
    }

    public static final Parcelable.Creator<MessageFolder> CREATOR = new Parcelable.Creator<MessageFolder>() {
        public MessageFolder createFromParcel(Parcel in) {
            return new MessageFolder(in);
        }

        public MessageFolder[] newArray(int size) {
            return new MessageFolder[size];
        }
    };
}
