/*
 * Shows one row for each billing SKU, with its price and the coin count of the Product stored in
 * the map under that SKU's id. A recycled row is reused when offered, and its text views come from
 * a holder kept in the view's tag.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.purchase.SkuDetails;

import java.util.HashMap;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Product;

public class BuyCoinsAdapter extends MambaBaseAdapter<SkuDetails> {

    private final HashMap<String, Product> products;
    private final String separator;

    public BuyCoinsAdapter(Context context, List<SkuDetails> skuDetailsList, HashMap<String, Product> products) {
        super(context, skuDetailsList);

        this.products = products;
        // Built once from the dash string with a space on each side and placed before every price,
        // so a price of 1.99 reads as " - 1.99" if the dash string is "-".
        this.separator = " " + context.getString(R.string.dash) + " ";
    }

    @Override
    protected View generateCustomView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.list_item_buy_coins, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price_text);
            viewHolder.coinsView = (TextView) convertView.findViewById(R.id.tv_coins);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SkuDetails skuDetails = getItem(position);

        viewHolder.priceView.setText(separator + skuDetails.getPrice());

        // Every SKU in the list needs an entry in the map; a missing key gives null, and reading
        // coins then throws NullPointerException.
        Product product = products.get(skuDetails.getSku());
        viewHolder.coinsView.setText(String.valueOf(product.coins));

        return convertView;
    }

    /**
     * The two text views found when a row is first inflated.
     */
    static final class ViewHolder {
        TextView priceView;
        TextView coinsView;
    }
}
