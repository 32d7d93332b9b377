/*
 * Groups a titled list of Interest objects. extract reads the title and builds one Interest for
 * each element of the items array. The parcel constructor and writeToParcel move the list first
 * and then the title, and both must keep that order.
 */
package ru.lorrevio.client.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Секция интересов, содержит заголовок секции и список интересов.
 *
 */
public class InterestsSection implements MambaModel {

    public List<Interest> interests = new ArrayList<Interest>();
    public String title;

    public InterestsSection() {
    }

    private InterestsSection(Parcel source) {
        // readList uses Interest's class loader to find Interest.CREATOR for each element and
        // appends into the list the field initializer creates.
        source.readList(interests, Interest.class.getClassLoader());
        title = source.readString();
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        title = data.optString("title");

        // Проверяем, что items является массивом
        if (data.has("items") && data.get("items") instanceof JSONArray) {
            JSONArray itemsArray = data.getJSONArray("items");
            for (int i = 0, size = itemsArray.length(); i < size; i++) {
                // getJSONObject throws if an element is not an object, leaving the interests
                // parsed so far in the list.
                JSONObject json = itemsArray.getJSONObject(i);

                Interest interest = new Interest();
                interest.extract(json);

                // Items are appended, so extracting twice into one section repeats them.
                interests.add(interest);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(interests);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InterestsSection> CREATOR = new Creator<InterestsSection>() {
        @Override
        public InterestsSection createFromParcel(Parcel source) {
            return new InterestsSection(source);
        }

        @Override
        public InterestsSection[] newArray(int size) {
            return new InterestsSection[size];
        }
    };
}
