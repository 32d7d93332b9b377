/*
 * Keeps a search's id, change time and offset so paged results can be fetched one page after
 * another. extract fills it from JSON, and it is copied through a Parcel in the order long, int,
 * int.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Хранит в себе информацию о поиске вместе с offset'ом для последовательной пагинации
 */
public class SearchNavigation implements MambaModel {
    /**
     * Время поиска
     */
    public long changed;
    /**
     * Идентификатор поиска
     */
    public int id;
    /**
     * Смещение
     */
    public int offset;

    @Override
    public void extract(JSONObject json) throws JSONException {
        // changed is optional and becomes 0 when absent. getInt for id and offset throws
        // JSONException if either key is missing or not a number, and changed is already set by
        // then.
        changed = json.optLong("changed");
        id = json.getInt("id");
        offset = json.getInt("offset");
    }

    public SearchNavigation() {}

    public SearchNavigation(Parcel parcel) {
        changed = parcel.readLong();
        id = parcel.readInt();
        offset = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(changed);
        dest.writeInt(id);
        dest.writeInt(offset);
    }

    public static final Parcelable.Creator<SearchNavigation> CREATOR = new Parcelable.Creator<SearchNavigation>() {
        @Override
        public SearchNavigation createFromParcel(Parcel source) {
            return new SearchNavigation(source);
        }

        @Override
        public SearchNavigation[] newArray(int size) {
            return new SearchNavigation[size];
        }
    };
}
