package ru.lorrevio.client.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Раздел ленты уведомлений: название вкладки и тип, по которому запрашиваются уведомления
 * раздела.
 */
public class Section implements MambaModel {

    public String name;
    public String type;

    public Section() {
    }

    /**
     * Reads name, then type, mirroring writeToParcel.
     */
    private Section(Parcel in) {
        name = in.readString();
        type = in.readString();
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // Missing keys give an empty string instead of failing.
        name = json.optString("name");
        type = json.optString("type");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
