/*
 * Authorization or registration reply: extract reads status, message, error code, an optional
 * login profile and an optional dynamic form, and the Parcel methods carry these plus a short own
 * profile. writeToParcel and the Parcel constructor list the same six values in the same sequence:
 * message, form, isAuth, short own profile, errorCode, profile.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.MambaShortOwnAnketa;
import ru.lorrevio.client.model.OauthProfileLogin;
import ru.lorrevio.client.model.formbuilder.FormBuilder;

/**
 * An object that describes the response of the server in the form of authorization / registration
 */
public class FormBuilderResponse implements MambaModel {

    /** success or error message */
    public String message;

    /** The dynamic form for registration / authorization */
    public FormBuilder form;

    /** Describe the status of user authentication */
    public boolean isAuth;

    /** Error code */
    public int errorCode = -1;

    /** User profile */
    public OauthProfileLogin profile;

    /**
     * extract never sets this field; in this class only the Parcel constructor does.
     */
    public MambaShortOwnAnketa mambaShortOwnAnketa;

    public FormBuilderResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeParcelable(this.form, flags);
        dest.writeInt(this.isAuth ? 1 : 0);
        dest.writeParcelable(this.mambaShortOwnAnketa, flags);
        dest.writeInt(this.errorCode);
        dest.writeParcelable(this.profile, flags);
    }

    public FormBuilderResponse(Parcel in) {
        this.message = in.readString();
        this.form = in.readParcelable(FormBuilder.class.getClassLoader());
        this.isAuth = in.readInt() == 1 ? true : false;
        this.mambaShortOwnAnketa = in.readParcelable(MambaProfile.class.getClassLoader());
        this.errorCode = in.readInt();
        this.profile = in.readParcelable(OauthProfileLogin.class.getClassLoader());
    }

    public static final Parcelable.Creator<FormBuilderResponse> CREATOR = new Parcelable.Creator<FormBuilderResponse>() {
        @Override
        public FormBuilderResponse createFromParcel(Parcel source) {
            return new FormBuilderResponse(source);
        }

        @Override
        public FormBuilderResponse[] newArray(int size) {
            return new FormBuilderResponse[size];
        }
    };

    @Override
    public void extract(final JSONObject json) throws JSONException {
        isAuth = json.optBoolean("isAuth");
        message = json.optString("message");
        // optInt gives 0 when the key is absent, so after extract the -1 default survives only on
        // objects that were never parsed.
        errorCode = json.optInt("errorCode");

        // Without a profile key, profile stays null and is written to the Parcel as null.
        if (json.has("profile")) {
            final JSONObject jsonObject = json.getJSONObject("profile");
            profile = new OauthProfileLogin();
            profile.extract(jsonObject);
        }

        if (json.has("formBuilder")) {
            FormBuilder formBuilder = new FormBuilder();
            // The presence check uses the formBuilder key, but the whole response object, not the
            // nested value, is passed to FormBuilder.extract.
            formBuilder.extract(json);
            form = formBuilder;
        }
    }
}
