/*
 * Status reply with five flags, three messages, an error code and a contact, filled by extract
 * from JSON and moved through a Parcel. The private Parcel constructor reads the ten values in the
 * exact order writeToParcel writes them, so adding a field means changing both at the same spot.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.Recipient;

public class IncognitoResponse implements MambaModel {

    public boolean isAuth;
    public boolean isSent;
    public boolean isApproved;
    public boolean isDeclined;
    public boolean isPending;
    public String message;
    public String statusMessage;
    public String errorMessage;
    public int errorCode;
    /**
     * Created eagerly so extract can fill it in place; it stays empty when the JSON has no contact
     * key.
     */
    public Recipient contact = new Recipient();

    public IncognitoResponse() {}

    /**
     * Reached only through CREATOR, since the constructor is private.
     */
    private IncognitoResponse(Parcel in) {
        isAuth = in.readInt() == 1;
        isSent = in.readInt() == 1;
        isApproved = in.readInt() == 1;
        isDeclined = in.readInt() == 1;
        isPending = in.readInt() == 1;
        message = in.readString();
        statusMessage = in.readString();
        errorMessage = in.readString();
        errorCode = in.readInt();
        // Replaces the eager Recipient with whatever the Parcel held, null if null was written.
        contact = in.readParcelable(Recipient.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isAuth ? 1 : 0);
        dest.writeInt(isSent ? 1 : 0);
        dest.writeInt(isApproved ? 1 : 0);
        dest.writeInt(isDeclined ? 1 : 0);
        dest.writeInt(isPending ? 1 : 0);
        dest.writeString(message);
        dest.writeString(statusMessage);
        dest.writeString(errorMessage);
        dest.writeInt(errorCode);
        dest.writeParcelable(contact, flags);
    }

    public static final Parcelable.Creator<IncognitoResponse> CREATOR = new Parcelable.Creator<IncognitoResponse>() {
        @Override
        public IncognitoResponse createFromParcel(Parcel source) {
            return new IncognitoResponse(source);
        }

        @Override
        public IncognitoResponse[] newArray(int size) {
            return new IncognitoResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        isAuth = json.optBoolean("isAuth");
        isSent = json.optBoolean("isSent");
        isApproved = json.optBoolean("isApproved");
        isDeclined = json.optBoolean("isDeclined");
        isPending = json.optBoolean("isPending");
        // optString gives an empty string, not null, for a missing message key.
        message = json.optString("message");
        statusMessage = json.optString("statusMessage");
        errorMessage = json.optString("errorMessage");
        // optBoolean and optInt default to false and 0, so an absent errorCode reads the same as
        // code 0.
        errorCode = json.optInt("errorCode");
        if (json.has("contact")) {
            contact.extract(json.getJSONObject("contact"));
        }
    }
}
