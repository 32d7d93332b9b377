/*
 * Turns a JSON reply into an optional "anketa" profile, a list of products and a required
 * "profile", and carries the same three fields through an Android Parcel. extract fills the fields
 * from JSON. writeToParcel writes anketa, products and profile, and the private Parcel
 * constructor, reached through CREATOR, must read them back in that same order.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.Product;

public class ProductResponse  implements MambaModel {
    public MambaProfile anketa;
    public ArrayList<Product> products = new ArrayList<>();
    public MambaProfile profile;

    public ProductResponse() {}

    /**
     * Reads in the order writeToParcel writes. anketa comes back null when extract found no
     * "anketa" key, because writeParcelable then wrote a null entry.
     */
    private ProductResponse(Parcel parcel) {
        anketa = parcel.readParcelable(MambaProfile.class.getClassLoader());
        parcel.readList(products, Product.class.getClassLoader());
        profile = parcel.readParcelable(MambaProfile.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductResponse> CREATOR = new Parcelable.Creator<ProductResponse>() {
        public ProductResponse createFromParcel(Parcel parcel) {
            return new ProductResponse(parcel);
        }

        public ProductResponse[] newArray(int size) {
            return new ProductResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        // "anketa" is optional and is checked first. When it is missing, anketa keeps its prior
        // value, which is null on a new object.
        if (json.has("anketa")) {
            anketa = new MambaProfile();
            anketa.extract(json.getJSONObject("anketa"));
        }

        // "products" and "profile" are required: getJSONArray and getJSONObject throw
        // JSONException when their key is missing. Parsed products are appended to whatever the
        // list already holds.
        JSONArray arr = json.getJSONArray("products");
        JSONObject jsonObject;
        int length = arr.length();

        for(int i = 0; i < length; i++) {
            jsonObject = arr.getJSONObject(i);
            Product product = new Product();
            product.extract(jsonObject);
            products.add(product);
        }
        profile = new MambaProfile();
        profile.extract(json.getJSONObject("profile"));
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(anketa, flags);
        parcel.writeList(products);
        parcel.writeParcelable(profile, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
