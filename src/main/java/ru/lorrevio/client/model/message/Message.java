/*
 * Represents one chat message, filled either from a server JSON object through extract or from a
 * Parcel through the Parcel constructor, with writeToParcel producing the same field order that
 * constructor reads. The message kind is stored as a TYPE enum but travels as its string code.
 * Extra payload such as photos, stickers or coordinates lives in the nested MessageOptions object.
 */
package ru.lorrevio.client.model.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class Message implements MambaModel {

    public int id;

    public String message;

    public String created;

    public boolean isUnread;

    public boolean isIncoming;

    public MessageOptions options = new MessageOptions();

    public TYPE type;

    public int folderId;

    public Message() {
    }

    /**
     * Mirrors writeToParcel: booleans come back from ints where 1 means true, the type comes back
     * from its string code, and options are rebuilt through their own creator.
     */
    public Message(final Parcel in) {
        id = in.readInt();
        message = in.readString();
        created = in.readString();
        isUnread = (in.readInt() == 1);
        isIncoming = (in.readInt() == 1);
        type = TYPE.getMessageType(in.readString());
        options = in.readParcelable(MessageOptions.class.getClassLoader());
        folderId = in.readInt();
    }

    @Override
    public void extract(final JSONObject jsonObject) throws JSONException {
        id = jsonObject.optInt("id");
        message = jsonObject.optString("message");
        created = jsonObject.optString("created");
        // Unlike the other fields, unread and incoming use getBoolean, so a missing or non-boolean
        // value throws JSONException instead of falling back to a default.
        isUnread = jsonObject.getBoolean("unread");
        isIncoming = jsonObject.getBoolean("incoming");
        // An absent type defaults to "Message", which the case-insensitive lookup maps to MESSAGE;
        // folderId falls back to -1 when absent.
        type = TYPE.getMessageType(jsonObject.optString("type", "Message"));
        folderId = jsonObject.optInt("folderId", -1);

        // Options are filled into the existing instance, so photos are appended to whatever list
        // that instance already holds.
        if (jsonObject.has("options"))
            options.extract(jsonObject.getJSONObject("options"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(message);
        dest.writeString(created);
        dest.writeInt(isUnread ? 1 : 0);
        dest.writeInt(isIncoming ? 1 : 0);
        dest.writeString(type.getType());
        dest.writeParcelable(options, flags);
        dest.writeInt(folderId);
    }

    public enum TYPE {
        MESSAGE("message"),
        GIFT("gift"),
        WINK("wink"),
        MAKE_TOP_PRESENT("maketoppresent"),
        MAKE_TOP("presentmaketop"),
        VIP_PRESENT("vippresent"),
        VIP_PROLONG("vipprolong"),
        SMSKI("smski"),
        SMS("sms"),
        STOP_CHAT("stopchat"),
        ICEBREAK("icebreak"),
        LOCATION_MESSAGE("locationmessage"),
        PHOTO_COMMENT("photocomment"),
        PLACECARD_INVITE("placecardinvite"),
        IMAGE_ATTACH("attachphoto"),
        INCOGNITO_REQUEST("IncognitoRequest"),
        INCOGNITO_RESPONSE("IncognitoResponse"),
        STICKER("sticker"),
        UNKNOWN("");

        private String mMessageType;

        TYPE(String type){
            this.mMessageType = type;
        }

        public String getType(){
            return mMessageType;
        }

        /**
         * Compares lowercased codes, so "IncognitoRequest" and "incognitorequest" both give
         * INCOGNITO_REQUEST; null, empty or unmatched input gives UNKNOWN.
         */
        public static TYPE getMessageType(final String type) {
            if (!TextUtils.isEmpty(type)) {
                final String actualType = type.toLowerCase();
                for (TYPE messageType : TYPE.values()) {
                    if (TextUtils.equals(messageType.mMessageType.toLowerCase(), actualType)) {
                        return messageType;
                    }
                }
            }

            return UNKNOWN;
        }
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
