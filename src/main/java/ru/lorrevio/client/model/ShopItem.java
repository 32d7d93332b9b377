package ru.lorrevio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Группа подарков магазина с общей ценой
 */
public class ShopItem implements MambaModel {

    /**
     * Цена каждого подарка группы
     */
    public int cost;
    public List<Gift> gifts = new ArrayList<Gift>();

    public ShopItem() {
    }

    /**
     * Reads cost, then the gifts, mirroring writeToParcel. readList appends into the initial empty
     * list.
     */
    private ShopItem(Parcel source) {
        cost = source.readInt();
        source.readList(gifts, Gift.class.getClassLoader());
    }

    @Override
    public void extract(JSONObject data) throws JSONException {
        cost = data.optInt("cost");

        // The list is replaced, so a second extract does not duplicate the gifts. A missing
        // "gifts" key leaves an empty group.
        gifts = new ArrayList<Gift>();
        JSONArray giftsArray = data.optJSONArray("gifts");
        if (giftsArray != null) {
            for (int i = 0, size = giftsArray.length(); i < size; i++) {
                Gift gift = new Gift();
                gift.extract(giftsArray.getJSONObject(i));
                gifts.add(gift);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cost);
        dest.writeList(gifts);
    }

    public static final Parcelable.Creator<ShopItem> CREATOR = new Parcelable.Creator<ShopItem>() {
        @Override
        public ShopItem createFromParcel(Parcel source) {
            return new ShopItem(source);
        }

        @Override
        public ShopItem[] newArray(int size) {
            return new ShopItem[size];
        }
    };
}
