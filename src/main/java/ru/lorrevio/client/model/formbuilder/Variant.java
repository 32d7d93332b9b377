package ru.lorrevio.client.model.formbuilder;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Вариант значения для selectbox-подобных полей анкеты. Equality and hash use only key, so a
 * variant restored from a parcel matches the same variant of the field.
 */
public class Variant implements MambaModel {

    /**
     * Значение, которое уходит на сервер
     */
    public String key;
    /**
     * Название варианта для показа
     */
    public String name;
    /**
     * Выбран ли вариант
     */
    public boolean selected;

    public Variant() {
    }

    /**
     * Reads key, name, then selected as 1 or 0, mirroring writeToParcel.
     */
    private Variant(Parcel source) {
        key = source.readString();
        name = source.readString();
        selected = source.readInt() == 1;
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // Missing keys give an empty string and false instead of failing.
        key = json.optString("key");
        name = json.optString("name");
        selected = json.optBoolean("selected");
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Variant)) return false;

        Variant variant = (Variant) o;
        return key != null ? key.equals(variant.key) : variant.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Parcelable.Creator<Variant> CREATOR = new Parcelable.Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel source) {
            return new Variant(source);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
