/*
 * Holds the product and profile returned by a purchase request. extract requires both a "product"
 * and a "profile" object. The Parcel constructor reads product and then profile, the same order
 * that writeToParcel writes them.
 */
package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.Product;

public class PurchaseResponse implements MambaModel {

    public PurchaseResponse(Parcel parcel) {
        this.product = parcel.readParcelable(Product.class.getClassLoader());
        this.profile = parcel.readParcelable(MambaProfile.class.getClassLoader());
    }

    public PurchaseResponse() {}

    public static final Parcelable.Creator<PurchaseResponse> CREATOR = new Parcelable.Creator<PurchaseResponse>() {
        public PurchaseResponse createFromParcel(Parcel parcel) {
            return new PurchaseResponse(parcel);
        }

        public PurchaseResponse[] newArray(int size) {
            return new PurchaseResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(product, flags);
        parcel.writeParcelable(profile, flags);
    }

    public Product product;
    public MambaProfile profile;

    @Override
    public void extract(JSONObject json) throws JSONException {
        // Each field is given a new empty object before its JSON is fetched. If a key is missing,
        // getJSONObject throws JSONException, and that empty object is left in place.
        Product product = new Product();
        this.product = product;
        this.product.extract(json.getJSONObject("product"));
        MambaProfile mambaProfile = new MambaProfile();
        this.profile = mambaProfile;
        this.profile.extract(json.getJSONObject("profile"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
