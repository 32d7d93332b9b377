package ru.lorrevio.client.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.model.MambaModel;
import ru.lorrevio.client.model.Product;

/**
 * Reply of GoogleProduct: the product to buy, carrying the payload the purchase flow is started
 * with.
 */
public class ProductPayloadResponse implements MambaModel {

    /**
     * Non-null after extract; "product" is required.
     */
    public Product product;

    public ProductPayloadResponse() {
    }

    private ProductPayloadResponse(Parcel in) {
        product = in.readParcelable(Product.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductPayloadResponse> CREATOR = new Parcelable.Creator<ProductPayloadResponse>() {
        @Override
        public ProductPayloadResponse createFromParcel(Parcel source) {
            return new ProductPayloadResponse(source);
        }

        @Override
        public ProductPayloadResponse[] newArray(int size) {
            return new ProductPayloadResponse[size];
        }
    };

    @Override
    public void extract(JSONObject json) throws JSONException {
        // getJSONObject throws when "product" is missing, so no result without a product is sent.
        Product product = new Product();
        product.extract(json.getJSONObject("product"));
        this.product = product;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
    }
}
