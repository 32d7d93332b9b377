/*
 * Holds a sticker array and a VIP flag, built from JSON by extract or restored from a Parcel.
 * extract delegates each array element to Sticker.extract. Parcel reading and writing both keep
 * the array first and the flag second.
 */
package ru.lorrevio.client.model.response.v5;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.message.Sticker;

public class StickerResponse implements MambaModel {

    public Sticker[] stickers;
    public boolean isVip;

    public StickerResponse() {
    }

    public StickerResponse(Parcel parcel) {
        // The parcel returns a Parcelable[], which cannot be cast directly to Sticker[]
        Parcelable[] parcelables = parcel.readParcelableArray(Sticker.class.getClassLoader());
        // Arrays.copyOf with Sticker[].class makes a correctly typed copy; a null array written to
        // the parcel stays null.
        this.stickers = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, Sticker[].class);
        this.isVip = parcel.readInt() == 1;
    }

    public static final Parcelable.Creator<StickerResponse> CREATOR = new Parcelable.Creator<StickerResponse>() {
        @Override
        public StickerResponse createFromParcel(Parcel source) {
            return new StickerResponse(source);
        }

        @Override
        public StickerResponse[] newArray(int size) {
            return new StickerResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        if (json.has("stickers")) {
            JSONArray arr = json.getJSONArray("stickers");
            int count = arr.length();
            this.stickers = new Sticker[count];

            for (int i = 0; i < count; i++) {
                stickers[i] = new Sticker();
                stickers[i].extract(arr.getJSONObject(i));
            }
        } else {
            // A missing key gives an empty array, not null, so callers can iterate without a null
            // check.
            this.stickers = new Sticker[0];
        }

        // An absent flag defaults to false; in the parcel it is stored as 1 or 0.
        this.isVip = json.optBoolean("isVip", false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(stickers, 0);
        dest.writeInt(isVip ? 1 : 0);
    }
}
