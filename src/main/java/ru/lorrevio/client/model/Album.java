/*
 * Holds one photo album, filled either from a JSON object by extract or from a Parcel by the
 * private constructor, and written back to a Parcel by writeToParcel. The parcel constructor and
 * writeToParcel must read and write the same fields in the same order. The nested photo list is
 * parsed through Photo.extract and parcelled through Photo.CREATOR. Albums compare and hash by id
 * alone, so two albums with the same id but different names count as one in sets and maps.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.util.LogHelper;

public class Album implements MambaModel {

    private static final String TAG = "Album";

    public enum Type {
        OWN,
        ALIEN
    }

    public static enum VisibilityStatus {
        ALL("all"),
        NOBODY("none"),
        FAVORITES("favorite");

        private String status;

        /**
         * Matching ignores case, so "ALL" and "all" both give ALL and "favorite" gives FAVORITES.
         * Any other text gives NOBODY, including "none" and the empty text optString returns for a
         * missing key. A null argument throws NullPointerException.
         */
        public static VisibilityStatus from(String status) {
            return (status.equalsIgnoreCase(ALL.tag())) ?
                ALL :
                status.equalsIgnoreCase(FAVORITES.tag()) ?
                FAVORITES :
                NOBODY;
        }

        private VisibilityStatus(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return status;
        }

        public String tag() {
            return this.status;
        }
    }

    public int id;
    public String name;
    public int photosCount;
    public String coverUrl;
    public boolean isCurrent;
    public boolean isCanDeleted;
    public boolean isEnabled;
    /**
     * Stays ALL until extract or the parcel constructor sets it.
     */
    public VisibilityStatus visibilityStatus = VisibilityStatus.ALL;
    public boolean commentable;
    /** Является ли альбом системным */
    public boolean isSystem;
    /** Является ли альбом стандартным */
    public boolean isDefault;
    /** Дата и время обновления */
    public String updated;
    public ArrayList<Photo> photos = new ArrayList<Photo>();

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public Album() {
    }

    private Album(Parcel source) {
        id = source.readInt();
        name = source.readString();
        photosCount = source.readInt();
        coverUrl = source.readString();
        isCurrent = source.readInt() == 1;
        isCanDeleted = source.readInt() == 1;
        isEnabled = source.readInt() == 1;
        // The status travels as its ordinal, so it must stay in step with writeToParcel, and
        // reordering the enum constants changes which status an ordinal maps to.
        visibilityStatus = VisibilityStatus.values()[source.readInt()];
        commentable = source.readInt() == 1;
        // Appends into the list the field initializer creates, so photos must be non-null before
        // this call.
        source.readTypedList(photos, Photo.CREATOR);
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        id = data.optInt("id");
        name = data.optString("name");
        // Several JSON keys here and below differ from the field names (photoCounts, visibleState,
        // commentState, canDeleted). A missing key yields 0, false or empty text instead of
        // throwing.
        photosCount = data.optInt("photoCounts");
        coverUrl = data.optString("coverUrl");
        isCurrent = data.optBoolean("current");
        isCanDeleted = data.optBoolean("canDeleted");
        isEnabled = data.optBoolean("enabled");
        visibilityStatus = VisibilityStatus.from(data.optString("visibleState"));
        commentable = data.optBoolean("commentState");
        isSystem = data.optBoolean("isSystem");
        isDefault = data.optBoolean("default");
        updated = data.optString("updated");

        // A malformed photos array is logged rather than thrown. The album's own fields stay set,
        // and any photos parsed before the bad entry remain in the list.
        try {
            extractPhotos(data);
        } catch (JSONException e) {
            LogHelper.e(TAG, "extract", e);
        }
    }

    /**
     * Извлекает массив фотографий
     * @param root {@link org.json.JSONObject} альбома
     */
    private void extractPhotos(JSONObject root) throws JSONException {
        // Photos are appended, not replaced, so calling extract twice on one album doubles its
        // list. getJSONArray throws if photos exists but is not an array.
        if (root.has("photos")) {
            JSONArray photosArr = root.getJSONArray("photos");
            for (Integer pos = 0, size = photosArr.length(); pos < size; pos++) {
                JSONObject photoJSON = photosArr.getJSONObject(pos);
                Photo photo = new Photo();
                photo.extract(photoJSON);
                photos.add(photo);
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(photosCount);
        dest.writeString(coverUrl);
        dest.writeInt(isCurrent ? 1 : 0);
        dest.writeInt(isCanDeleted ? 1 : 0);
        dest.writeInt(isEnabled ? 1 : 0);
        dest.writeInt(visibilityStatus.ordinal());
        dest.writeInt(commentable ? 1 : 0);
        dest.writeTypedList(photos);
    }

    /**
     * Два альбома равны, если их айди совпадают
     *
     * @param o {@link Album}
     * @return {@code true} Если объекты равны
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Album)) return false;

        Album album = (Album) o;
        return id == album.id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, which compares only id.
        return id;
    }
}
