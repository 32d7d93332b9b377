/*
 * Parses one tip from JSON: an id, the message text and an optional link with its label. The four
 * fields pass through a Parcel in the order id, message, url, urlLabel.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class Tip implements MambaModel {

    public int id;

    public String message;

    public String url;

    public String urlLabel;

    public Tip() {
    }

    private Tip(Parcel parcel) {
        id = parcel.readInt();
        message = parcel.readString();
        url = parcel.readString();
        urlLabel = parcel.readString();
    }

    public static final Parcelable.Creator<Tip> CREATOR = new Parcelable.Creator<Tip>() {
        public Tip createFromParcel(Parcel parcel) {
            return new Tip(parcel);
        }

        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(message);
        parcel.writeString(url);
        parcel.writeString(urlLabel);
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        id = json.optInt("id");
        message = json.optString("message");
        url = json.optString("url");

        // optString gives "" when "url" is absent, so urlLabel is read only when a non-empty link
        // exists. Otherwise urlLabel keeps its prior value, which is null on a new Tip.
        if (!TextUtils.isEmpty(url)) {
            urlLabel = json.optString("urlLabel");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
