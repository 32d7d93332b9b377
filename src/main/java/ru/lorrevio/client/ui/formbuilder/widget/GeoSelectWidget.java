/*
 * Location field widget that records the chosen location as a Variant and submits that Variant's
 * key under the field's form key. Clicking opens GeoSelectDialogFragment, which either hands a
 * Variant back through geoSelected or asks to start GeoListActivity. In the second case, a local
 * broadcast receiver is registered first and takes the key and name from the "location" and
 * "locationName" extras of the reply. The initial pick is the first variant marked selected in the
 * Field, and persistFieldValuesInForm writes the pick back as that selected flag.
 */
package ru.lorrevio.client.ui.formbuilder.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.model.formbuilder.Variant;
import ru.lorrevio.client.ui.activity.GeoListActivity;
import ru.lorrevio.client.ui.formbuilder.BaseFormBuilderWidget;
import ru.lorrevio.client.ui.formbuilder.BaseSpinnerWidget;
import ru.lorrevio.client.ui.formbuilder.widget.dialog.GeoSelectDialogFragment;

public class GeoSelectWidget extends BaseSpinnerWidget {

    /**
     * Null until a selected variant is found in the field or a pick arrives; getValue returns
     * EMPTY while it is null.
     */
    private Variant selectedVariant;

    /**
     * Handles a single reply: it updates the pick and the text, then unregisters itself, so each
     * launch of GeoListActivity registers it again.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String locationKey  = intent.getStringExtra("location");
            String locationValue = intent.getStringExtra("locationName");

            // Created here for each pick, so the field's own variants keep their key and name.
            selectedVariant = new Variant();

            selectedVariant.key = locationKey;
            selectedVariant.name = locationValue;
            setWidgetText(selectedVariant.name);

            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
        }
    };

    /**
     * Uses the same action string that is set on the intent that launches GeoListActivity.
     */
    private IntentFilter locationFilter = new IntentFilter("geolist.intent.action");

    public GeoSelectWidget(Context context, Field field) {
        super(context, field);
    }

    @Override
    protected void populateWidgetIfNeeded() {
        // Only the first render reads the field's variants, and later renders reuse the existing
        // pick. When no variant is marked selected, the field name is shown as a hint.
        if(selectedVariant == null) {
            for (Variant v : mField.variants) {
                if (v.selected) {
                    selectedVariant = v;
                    setWidgetText(v.name);
                    return;
                }
            }
            setWidgetHint(mField.name);
        } else {
            setWidgetText(selectedVariant.name);
        }
    }

    @Override
    protected View.OnClickListener getWidgetClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGeoDialog();
            }
        };
    }

    private void showGeoDialog() {
        Bundle args = new Bundle();
        args.putParcelable("formbuilder.field", mField);

        GeoSelectDialogFragment dialog = GeoSelectDialogFragment.newInstance(args);
        dialog.setGeoSelectionListener(new GeoSelectDialogFragment.GeoSelectionListener() {
            @Override
            public void startGeoSelectActivity() {
                // The receiver is registered before the activity is launched and removes itself
                // after the first matching broadcast.
                LocalBroadcastManager.getInstance(mContext).registerReceiver(locationReceiver, locationFilter);
                Intent i = new Intent(mContext, GeoListActivity.class);
                i.setAction("geolist.intent.action");
                mContext.startActivity(i);
            }

            @Override
            public void geoSelected(Variant answer) {
                selectedVariant = answer;
                setWidgetText(selectedVariant.name);
            }
        });
        // Requires mContext to be a FragmentActivity; any other Context throws ClassCastException
        // here.
        dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "geo-select-dialog");
    }

    @Override
    public BaseFormBuilderWidget.FieldValue getValue() {
        BaseFormBuilderWidget.FieldValue result;
        if (selectedVariant == null) {
            result = BaseFormBuilderWidget.FieldValue.EMPTY;
        } else {
            result = new BaseFormBuilderWidget.FieldValue();
            result.put(mField.formField, selectedVariant.key);
        }
        return result;
    }

    @Override
    public void persistFieldValuesInForm() {
        // Marks the variant equal to the pick as selected and clears the others, so
        // populateWidgetIfNeeded finds it on the next render.
        if(selectedVariant != null) {
            for (Variant v : mField.variants) {
                v.setSelected(v.equals(selectedVariant));
            }
        }
    }

    @Override
    public void clearView() {

    }
}
