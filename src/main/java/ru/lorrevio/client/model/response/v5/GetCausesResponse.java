/*
 * Parses a list of causes plus status fields from JSON and carries them as a Parcelable. extract
 * fills type, errorCode and isAuth, then builds one Cause per array element by delegating to
 * Cause.extract. The parcel constructor and writeToParcel mirror each other field by field.
 */
package ru.lorrevio.client.model.response.v5;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class GetCausesResponse implements MambaModel {

    public String type;
    public int errorCode;
    public boolean isAuth;
    /**
     * Starts non-null so the parcel constructor can read into it, and so a response without a
     * causes key still has an empty list.
     */
    public List<Cause> causes = new ArrayList<Cause>();

    public GetCausesResponse() {
    }

    public GetCausesResponse(Parcel parcel) {
        this.type = parcel.readString();
        this.errorCode = parcel.readInt();
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
        this.isAuth = parcel.readInt() == 1;
        parcel.readList(this.causes, Cause.class.getClassLoader());

    }

    public static final Parcelable.Creator<GetCausesResponse> CREATOR = new Parcelable.Creator<GetCausesResponse>() {
        @Override
        public GetCausesResponse createFromParcel(Parcel source) {
            return new GetCausesResponse(source);
        }

        @Override
        public GetCausesResponse[] newArray(int size) {
            return new GetCausesResponse[size];
        }
    };

    @Override
    public void extract(JSONObject jobj) throws JSONException {
        this.type = jobj.optString("type");
        this.errorCode = jobj.optInt("errorCode");
        this.isAuth = jobj.optBoolean("isAuth");
        // Without the key the previous list is kept; with it the list is replaced, e.g. an array
        // of three objects yields a new list of three Cause entries.
        if(jobj.has("causes")) {
            JSONArray causesJsonArray = jobj.getJSONArray("causes");
            if (causesJsonArray != null) {
                int count = causesJsonArray.length();
                this.causes = new ArrayList<Cause>(count);
                for (int i = 0; i < count; i++) {
                    Cause cause = new Cause();
                    cause.extract(causesJsonArray.getJSONObject(i));
                    this.causes.add(cause);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(errorCode);
        dest.writeInt(isAuth ? 1 : 0);
        dest.writeList(causes);
    }

}
