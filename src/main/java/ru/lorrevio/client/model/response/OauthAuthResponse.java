package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Reply of oauth/auth, a login through a social network. The secret in the same reply is saved by
 * OauthAuthMethod before this is filled.
 */
public class OauthAuthResponse implements MambaModel {

    /** Whether the user is logged in after the call. */
    public boolean isAuth;

    public String message;

    public OauthAuthResponse() {
    }

    private OauthAuthResponse(Parcel in) {
        isAuth = in.readInt() == 1;
        message = in.readString();
    }

    public static final Parcelable.Creator<OauthAuthResponse> CREATOR = new Parcelable.Creator<OauthAuthResponse>() {
        @Override
        public OauthAuthResponse createFromParcel(Parcel source) {
            return new OauthAuthResponse(source);
        }

        @Override
        public OauthAuthResponse[] newArray(int size) {
            return new OauthAuthResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        isAuth = json.optBoolean("isAuth");
        message = json.optString("message");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isAuth ? 1 : 0);
        dest.writeString(message);
    }
}
