package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Вкладка-фильтр выдачи поиска, например {"name":"Online","tag":"online","selected":true}
 */
public class Filter implements MambaModel {

    /**
     * Название вкладки для показа
     */
    public String name;
    /**
     * Тег фильтра, который уходит в запрос поиска
     */
    public String tag;
    /**
     * Выбран ли фильтр сейчас
     */
    public boolean selected;

    public Filter() {
    }

    /**
     * Reads name, tag, then selected as 1 or 0, mirroring writeToParcel.
     */
    private Filter(Parcel source) {
        name = source.readString();
        tag = source.readString();
        selected = source.readInt() == 1;
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        // Missing keys give an empty string and false instead of failing.
        name = data.optString("name");
        tag = data.optString("tag");
        selected = data.optBoolean("selected");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(tag);
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
