/*
 * Carries one chat sticker as a bare integer id. extract sets it from the JSON "id" key, and it
 * passes through a Parcel as a single int.
 */
package ru.lorrevio.client.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Стикер чата. Изображение берётся из ресурсов приложения по id.
 */
public class Sticker implements MambaModel {

    public int id;

    public Sticker() {
    }

    private Sticker(final Parcel in) {
        // This is the only value in the parcel, written by writeToParcel as one int.
        id = in.readInt();
    }

    @Override
    public void extract(final JSONObject jsonObject) throws JSONException {
        // A missing id gives 0, which matches no local sticker.
        id = jsonObject.optInt("id");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        // Returns an array of the given size with every slot null, for the Parcelable framework to
        // fill.
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
