package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.Gift;
import ru.lorrevio.client.model.MambaModel;

/**
 * A user's gifts. Filled by extract from the Gifts controller, and read by Gson by field name as
 * the "gifts" of a v5 anketa.
 */
public class GiftsResponse implements MambaModel {

    /**
     * Never null unless a reply sets it to null.
     */
    public List<Gift> gifts = new ArrayList<Gift>();

    /** Place code to pass on when a gift's author profile is opened. */
    public int placeCode;

    public GiftsResponse() {
    }

    private GiftsResponse(Parcel in) {
        in.readTypedList(gifts, Gift.CREATOR);
        placeCode = in.readInt();
    }

    public static final Parcelable.Creator<GiftsResponse> CREATOR = new Parcelable.Creator<GiftsResponse>() {
        @Override
        public GiftsResponse createFromParcel(Parcel source) {
            return new GiftsResponse(source);
        }

        @Override
        public GiftsResponse[] newArray(int size) {
            return new GiftsResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        // The list is replaced, so a second extract does not duplicate gifts. A non-object entry
        // throws and stops the extract.
        gifts = new ArrayList<Gift>();
        JSONArray giftsArray = json.optJSONArray("gifts");
        if (giftsArray != null) {
            for (int i = 0; i < giftsArray.length(); i++) {
                Gift gift = new Gift();
                gift.extract(giftsArray.getJSONObject(i));
                gifts.add(gift);
            }
        }
        placeCode = json.optInt("placeCode");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(gifts);
        dest.writeInt(placeCode);
    }
}
