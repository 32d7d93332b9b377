/*
 * Extends the profile model with chat-blocking, chat-stopping and list-membership flags for a
 * message recipient. extract and the Parcel constructor each run the superclass step first and
 * then handle the nine own fields. The parent's data therefore always comes before these in a
 * Parcel, and the read order in the constructor must match the write order in writeToParcel field
 * by field.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Обертка над данными получателя для наглядного отдельного класса
 */
public class Recipient extends MambaProfile {
    /**
     * Признак блокировки чатов
     */
    public boolean chatBlocked;

    /**
     * Ключ и причина блокировки чатов
     */
    public String chatBlockedKey;
    public String chatBlockedReason;

    /**
     * Признаки остановки чата
     */
    public boolean canStopChat;
    public boolean stopChat;
    public boolean stopedChat;


    /**
     * Блокировка чата и пометки в списки "Избранное" и "В игноре"
     */
    public boolean isChatBlocked;
    public boolean isInFavorite;
    public boolean isInIgnored;



    public Recipient(Parcel parcel) {
        super(parcel);
        // Reading starts only after super(parcel) has consumed the parent's part, and each boolean
        // comes back from the 1/0 int that writeToParcel wrote.
        chatBlocked = parcel.readInt() == 1;
        chatBlockedKey = parcel.readString();
        chatBlockedReason = parcel.readString();

        canStopChat = parcel.readInt() == 1;
        stopChat = parcel.readInt() == 1;
        stopedChat = parcel.readInt() == 1;

        isChatBlocked = parcel.readInt() == 1;
        isInFavorite = parcel.readInt() == 1;
        isInIgnored = parcel.readInt() == 1;
    }

    public Recipient() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data is written first because the Parcel constructor reads it first through
        // super(parcel).
        super.writeToParcel(dest, flags);
        dest.writeInt(chatBlocked ? 1 : 0);
        dest.writeString(chatBlockedKey);
        dest.writeString(chatBlockedReason);

        dest.writeInt(canStopChat ? 1 : 0);
        dest.writeInt(stopChat ? 1 : 0);
        dest.writeInt(stopedChat ? 1 : 0);

        dest.writeInt(isChatBlocked ? 1 : 0);
        dest.writeInt(isInFavorite ? 1 : 0);
        dest.writeInt(isInIgnored ? 1 : 0);
    }

    @Override
    public void extract(JSONObject jsonObject) throws JSONException {
        super.extract(jsonObject);

        // optBoolean yields false and optString an empty string when a key is missing, so none of
        // these lines throws on an absent key.
        chatBlocked = jsonObject.optBoolean("chatBlocked");
        chatBlockedKey = jsonObject.optString("chatBlockedKey");
        chatBlockedReason = jsonObject.optString("chatBlockedReason");

        canStopChat = jsonObject.optBoolean("canStopChat");
        stopChat = jsonObject.optBoolean("stopChat");
        stopedChat = jsonObject.optBoolean("stopedChat");

        isChatBlocked = jsonObject.optBoolean("isChatBlocked");
        isInFavorite = jsonObject.optBoolean("isInFavorite");
        isInIgnored = jsonObject.optBoolean("isInIgnored");
    }

    public static final Parcelable.Creator<Recipient> CREATOR = new Parcelable.Creator<Recipient>() {
        @Override
        public Recipient createFromParcel(Parcel source) {
            return new Recipient(source);
        }

        @Override
        public Recipient[] newArray(int size) {
            return new Recipient[size];
        }
    };
}
