/*
 * Chat payload parsed from JSON: counters, an attachment flag, the profile, the recipient and the
 * list of messages. extract fills fields in place, and writeToParcel and the Parcel constructor
 * must use the same order of values for the object to survive being passed through a Parcel.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.Recipient;
import ru.lorrevio.client.model.message.Message;

public class ChatResponse implements MambaModel {

    public int totalCount;
    public int unread;
    public boolean photoAttachmentsAllow;
    /**
     * Created eagerly so extract can fill them in place; when the JSON lacks the key the empty
     * object stays.
     */
    public MambaProfile profile = new MambaProfile();
    public Recipient recipient = new Recipient();
    public List<Message> messages = new ArrayList<Message>();

    @Override
    public void extract(final JSONObject json) throws JSONException {

        totalCount = json.optInt("totalCount");
        unread = json.optInt("unread");
        photoAttachmentsAllow = json.optBoolean("photoAttachmentsAllow");

        // has is followed by getJSONObject, so a present key whose value isn't an object throws
        // JSONException instead of being skipped.
        if (json.has("profile")) {
            profile.extract(json.getJSONObject("profile"));
        }

        if (json.has("recipient")) {
            recipient.extract(json.getJSONObject("recipient"));
        }

        if (json.has("messages")) {

            final JSONArray jsonMessages = json.getJSONArray("messages");
            final int len = jsonMessages.length();

            // The list is replaced, not appended to, and sized to the array length; without a
            // messages key the previous list stays.
            messages = new ArrayList<Message>(len);

            for (int i = 0; i < len; i++) {
                final JSONObject messageJson = jsonMessages.getJSONObject(i);

                Message message = new Message();
                message.extract(messageJson);

                messages.add(message);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalCount);
        dest.writeInt(this.unread);
        // Booleans go through the Parcel as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(this.photoAttachmentsAllow ? 1 : 0);
        dest.writeParcelable(this.profile, flags);
        dest.writeParcelable(this.recipient, flags);
        dest.writeList(this.messages);
    }

    public ChatResponse() {
    }

    public ChatResponse(Parcel in) {
        this.totalCount = in.readInt();
        this.unread = in.readInt();
        this.photoAttachmentsAllow = in.readInt() == 1 ? true : false;
        this.profile = in.readParcelable(MambaProfile.class.getClassLoader());
        this.recipient = in.readParcelable(Recipient.class.getClassLoader());
        // readList appends into the empty list that the field initializer created before this
        // constructor body runs.
        in.readList(this.messages, Message.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatResponse> CREATOR = new Parcelable.Creator<ChatResponse>() {
        @Override
        public ChatResponse createFromParcel(Parcel source) {
            return new ChatResponse(source);
        }

        @Override
        public ChatResponse[] newArray(int size) {
            return new ChatResponse[size];
        }
    };
}
