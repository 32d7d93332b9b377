package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * The authorization part of a login reply: the secret that later logins present instead of the
 * password.
 */
public class AuthorizationResponse implements MambaModel {

    /**
     * The reply's "authSecret". An empty string after extract when the reply has none.
     */
    public String secret;

    public AuthorizationResponse() {
    }

    private AuthorizationResponse(Parcel in) {
        secret = in.readString();
    }

    public static final Parcelable.Creator<AuthorizationResponse> CREATOR = new Parcelable.Creator<AuthorizationResponse>() {
        @Override
        public AuthorizationResponse createFromParcel(Parcel source) {
            return new AuthorizationResponse(source);
        }

        @Override
        public AuthorizationResponse[] newArray(int size) {
            return new AuthorizationResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        secret = json.optString("authSecret");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(secret);
    }
}
