/*
 * Holds one menu entry, a display name and a tag. extract fills it from a JSON object. CREATOR
 * rebuilds it from a Parcel by calling the private constructor, which reads the fields in the
 * order writeToParcel writes them.
 */
package ru.lorrevio.client.model.formbuilder.menu;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Пункт меню формы-списка (например, раздел настроек)
 */
public class MenuItem implements MambaModel {

    /**
     * Название пункта для показа
     */
    public String name;
    /**
     * Тег пункта, по которому экран решает, что открыть
     */
    public String tag;

    public MenuItem() {
    }

    /**
     * Reads name, then tag, mirroring writeToParcel.
     */
    private MenuItem(Parcel source) {
        name = source.readString();
        tag = source.readString();
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // optString turns a missing key into an empty string, so both fields are non-null after
        // extract.
        name = json.optString("name");
        tag = json.optString("tag");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the parcel constructor; swapping these two lines would swap name
        // and tag on the receiving side.
        dest.writeString(name);
        dest.writeString(tag);
    }

    public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {
        @Override
        public MenuItem createFromParcel(Parcel source) {
            return new MenuItem(source);
        }

        @Override
        public MenuItem[] newArray(int size) {
            return new MenuItem[size];
        }
    };
}
