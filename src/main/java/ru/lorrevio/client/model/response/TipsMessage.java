/*
 * Collects a batch of tips from JSON together with the last tip id. The batch is tagged with a
 * controller name that comes from the constructor, not from JSON. extract fills lastId and items,
 * and the parcel carries lastId, items and controllerName in that order.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

public class TipsMessage implements MambaModel {
    public int lastId;

    /**
     * Final, so the Parcel constructor and extract both add into this same list; isEmpty reports
     * on it.
     */
    public final List<Tip> items = new ArrayList<Tip>();

    public String controllerName;

    public TipsMessage() {}

    private TipsMessage(Parcel parcel) {
        lastId = parcel.readInt();
        parcel.readList(items, Tip.class.getClassLoader());
        controllerName = parcel.readString();
    }

    public static final Parcelable.Creator<TipsMessage> CREATOR = new Parcelable.Creator<TipsMessage>() {
        public TipsMessage createFromParcel(Parcel parcel) {
            return new TipsMessage(parcel);
        }

        public TipsMessage[] newArray(int size) {
            return new TipsMessage[size];
        }
    };

    public TipsMessage(String controllerName) {
        this.controllerName = controllerName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(lastId);
        parcel.writeList(items);
        parcel.writeString(controllerName);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // optInt gives 0 when "lastId" is missing.
        lastId = json.optInt("lastId");

        // A missing "items" key leaves the list unchanged. Each parsed Tip is appended after any
        // tips already held.
        if (json.has("items")) {
            JSONArray array = json.getJSONArray("items");
            int size = array.length();
            for (int i = 0; i<size; i++) {
                JSONObject object = array.getJSONObject(i);
                Tip tip = new Tip();
                tip.extract(object);
                items.add(tip);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
