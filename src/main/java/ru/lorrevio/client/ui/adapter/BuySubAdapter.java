/*
 * Lists subscription SKUs, with each row showing the SKU description followed by a dash separator
 * and then the price. The holder's fields are filled by ButterKnife when it is constructed, and
 * the holder is kept in the row's tag for reuse. If the holder or either view is null, an empty
 * layout is returned in place of the row. notifyDataSetChanged logs before delegating to the base
 * class.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.vending.purchase.SkuDetails;

import java.util.HashMap;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Product;
import ru.lorrevio.client.util.LogHelper;

public class BuySubAdapter extends MambaBaseAdapter<SkuDetails> {

    static final class SubViewHolder {
        @InjectView(R.id.tv_title)
        TextView titleView;

        @InjectView(R.id.tv_price)
        TextView priceView;

        public SubViewHolder(View view) {
            // ButterKnife finds the injector class for this holder type and assigns the annotated
            // fields from views inside view.
            ButterKnife.inject(this, view);
        }
    }

    private final HashMap<String, Product> products;
    private final String separator;

    public BuySubAdapter(Context context, List<SkuDetails> skuDetailsList, HashMap<String, Product> products) {
        super(context, skuDetailsList);
        this.products = products;
        // A space, the dash string and a space, appended after each description.
        this.separator = " " + context.getString(R.string.dash) + " ";
    }

    @Override
    protected View generateCustomView(int position, View convertView, final ViewGroup parent) {
        SubViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_buy_sub, parent, false);
            viewHolder = new SubViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubViewHolder) convertView.getTag();
        }

        // Guards against a null tag or views that were not bound; the empty layout returned here
        // has no tag set.
        if (viewHolder == null || viewHolder.titleView == null || viewHolder.priceView == null) {
            convertView = mInflater.inflate(R.layout.empty, parent, false);
            return convertView;
        }

        SkuDetails skuDetails = getItem(position);
        // For example, a description of Monthly gives "Monthly - " in the title view if the dash
        // string is "-", with the price shown in its own view.
        viewHolder.titleView.setText(skuDetails.getDescription() + separator);
        viewHolder.priceView.setText(skuDetails.getPrice());
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Logs every data-change notification under the inherited TAG before the normal refresh.
        LogHelper.i(TAG, "Sub Adapter notifyDataSetChanged");
        super.notifyDataSetChanged();
    }
}
