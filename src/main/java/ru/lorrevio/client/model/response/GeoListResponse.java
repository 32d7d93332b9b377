package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.GeoItem;
import ru.lorrevio.client.model.MambaModel;

/**
 * One level of the location tree: the items under the current location, with the way one level
 * up. The parcel order is locationName, parentName, parentLocation, items.
 */
public class GeoListResponse implements MambaModel {

    /** Name of the location whose children are listed; empty at the top level. */
    public String locationName;

    /** Name of the level above, shown on the up button; empty when there is none. */
    public String parentName;

    /** Key of the level above, requested when the user goes up. */
    public String parentLocation;

    /** Never null. */
    public ArrayList<GeoItem> items = new ArrayList<GeoItem>();

    public GeoListResponse() {
    }

    private GeoListResponse(Parcel in) {
        locationName = in.readString();
        parentName = in.readString();
        parentLocation = in.readString();
        in.readTypedList(items, GeoItem.CREATOR);
    }

    public static final Parcelable.Creator<GeoListResponse> CREATOR = new Parcelable.Creator<GeoListResponse>() {
        @Override
        public GeoListResponse createFromParcel(Parcel source) {
            return new GeoListResponse(source);
        }

        @Override
        public GeoListResponse[] newArray(int size) {
            return new GeoListResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        // Missing names become empty strings, which hide the up button and the title.
        locationName = json.optString("locationName");
        parentName = json.optString("parentName");
        parentLocation = json.optString("parentLocation");

        // The list is replaced, so a second extract does not keep the previous level.
        items = new ArrayList<GeoItem>();
        JSONArray itemsArray = json.optJSONArray("items");
        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                GeoItem item = new GeoItem();
                item.extract(itemsArray.getJSONObject(i));
                items.add(item);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationName);
        dest.writeString(parentName);
        dest.writeString(parentLocation);
        dest.writeTypedList(items);
    }
}
