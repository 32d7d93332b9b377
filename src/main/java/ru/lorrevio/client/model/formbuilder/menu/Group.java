/*
 * Holds one group of menu items. extract fills it from the JSON "items" array, and writeToParcel
 * with the private parcel constructor carries the same list across a Parcel. Android rebuilds it
 * through CREATOR.
 */
package ru.lorrevio.client.model.formbuilder.menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;

/**
 * Группа пунктов меню формы-списка; группы отделяются друг от друга разделителем.
 */
public class Group implements MambaModel {

    public List<MenuItem> items = new ArrayList<>();

    public Group() {
    }

    /**
     * readList appends into the list the field initializer already made, so the group ends up
     * holding exactly what writeToParcel wrote.
     */
    private Group(Parcel source) {
        source.readList(items, MenuItem.class.getClassLoader());
    }

    @Override
    public void extract(JSONObject json) throws JSONException {
        // The list is replaced, so a second extract does not duplicate the items.
        items = new ArrayList<>();
        JSONArray itemsArr = json.optJSONArray("items");
        if (itemsArr != null) {
            for (int i = 0, size = itemsArr.length(); i < size; i++) {
                MenuItem item = new MenuItem();
                // getJSONObject throws JSONException for an entry that is not an object, which
                // stops extract with the items only partly filled.
                item.extract(itemsArr.getJSONObject(i));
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
        dest.writeList(items);
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
