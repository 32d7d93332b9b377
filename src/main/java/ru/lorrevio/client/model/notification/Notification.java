/*
 * Holds one notification record, filled from a server JSON object by extract and carried between
 * Android components as a Parcelable through writeToParcel and CREATOR. Both paths set the same
 * ten fields. The parcel constructor must read them in exactly the order writeToParcel writes
 * them. Only the type, creation time, title and message have getters.
 */
package ru.lorrevio.client.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class Notification implements MambaModel{

    private int oid;
    private String title;
    private String createTime;
    private String readTime;
    private String type;

    private int userId;
    private boolean isNew;

    private int subjectId;
    private int subjectGroupId;
    private String message;

    public Notification() {
    }

    /**
     * Reads the fields in writeToParcel's order. Swapping two reads of the same kind would not
     * fail; it would quietly put values into the wrong fields.
     */
    private Notification(Parcel in) {
        oid = in.readInt();
        title = in.readString();
        createTime = in.readString();
        readTime = in.readString();
        type =  in.readString();
        userId = in.readInt();
        // The flag travels through the parcel as an int, so 1 restores true and any other value
        // restores false.
        isNew = in.readInt() == 1;
        subjectId = in.readInt();
        subjectGroupId = in.readInt();
        message = in.readString();
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        oid = json.optInt("oid");
        title = json.optString("title");
        createTime = json.optString("createTime");
        readTime = json.optString("readTime");
        type = json.optString("type");
        userId = json.optInt("userId");
        isNew = json.optBoolean("isNew");
        subjectId = json.optInt("subjectId");
        subjectGroupId = json.optInt("subjectGroupId");
        message = json.optString("message");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(oid);
        dest.writeString(title);
        dest.writeString(createTime);
        dest.writeString(readTime);
        dest.writeString(type);
        dest.writeInt(userId);
        dest.writeInt(isNew ? 1 : 0);
        dest.writeInt(subjectId);
        dest.writeInt(subjectGroupId);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    public String getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
