/*
 * Asks for a single variant of a form field, either from a radio list or, for the public_event
 * field, possibly by sending the user to an event search screen. onCreateDialog picks the dialog
 * form from the field key and the number of variants. The radio list keeps the current choice in
 * selectedVariant, seeded from the arguments or from the variants' own selected flags, and OK
 * hands it to a VariantSelectionListener.
 */
package ru.lorrevio.client.ui.formbuilder.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.model.formbuilder.Variant;
import ru.lorrevio.client.ui.activity.EventsSearchActivity;
import ru.lorrevio.client.ui.fragment.dialog.MambaDialogFragment;

public class SingleSelectDialogFragment extends MambaDialogFragment {

    /**
     * Form key that switches onCreateDialog and the preselection logic onto their event-specific
     * paths.
     */
    public static final String FM_PUBLIC_EVENT = "public_event";

    private VariantSelectionListener variantSelectionListener;
    /**
     * Starts as the variant passed in the arguments, is replaced on each tap, and is what OK
     * reports.
     */
    private Variant selectedVariant;

    public static SingleSelectDialogFragment newInstance(Bundle args) {
        SingleSelectDialogFragment fragment = new SingleSelectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Field field = getArguments().getParcelable("formbuilder.field");
        selectedVariant = getArguments().getParcelable("formbuilder.variant");
        AlertDialog dialog = null;
        // A public_event field with null variants leaves dialog null. With zero or one variant it
        // gets the search prompt, and with two or more it gets the radio list. Every other field
        // goes to the radio list.
        if (field.formField.equals(FM_PUBLIC_EVENT)) {
            if (field.variants != null) {
                if (field.variants.size() <= 1) {
                    dialog = createEventSearchDialog(field);
                } else {
                    dialog = createSingleChoiceDialog(field);
                }
            }
        } else {
            dialog = createSingleChoiceDialog(field);
        }
        return dialog;
    }

    /**
     * The prompt has no listener callback; the search result returns to the host activity, which
     * is the one that started the search.
     */
    private AlertDialog createEventSearchDialog(final Field field) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MambaDialogSingleSelectStyle);
        builder.setTitle(Html.fromHtml(field.name));
        builder.setMessage(R.string.fm_search_event);
        builder.setPositiveButton(R.string.fm_select_event, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1001: request code for the event search result
                getActivity().startActivityForResult(
                        new Intent(getActivity(), EventsSearchActivity.class),
                        1001);
            }
        });
        return builder.create();
    }

    private AlertDialog createSingleChoiceDialog(final Field field) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MambaDialogSingleSelectStyle);
        builder.setTitle(Html.fromHtml(field.name));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Outside public_event, if nothing was tapped and no variant was passed in, OK
                // reports nothing.
                if (selectedVariant != null) {
                    if (variantSelectionListener != null) {
                        variantSelectionListener.variantSelected(selectedVariant);
                    }
                }
            }
        });
        // A value of -1 leaves every item unchecked. A passed variant takes priority over the
        // flags and is matched by key, ignoring case: with keys a, b, c and a passed key "B",
        // index 1 is checked. With no passed variant, the first flagged one is used.
        int selectedIndex = -1;
        if (!field.formField.equals(FM_PUBLIC_EVENT)) {
            for (int i = 0; i < field.variants.size(); i++) {
                if ((selectedVariant == null && field.variants.get(i).selected)
                        || (selectedVariant != null && selectedVariant.key.equalsIgnoreCase(field.variants.get(i).key))) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            // Item 0 is shown checked and is taken as the choice until the user taps another item.
            selectedIndex = 0;
            selectedVariant = field.variants.get(0);
        }
        // Tapping only stores the variant; nothing is reported until OK, and the list dialog stays
        // open after a tap.
        builder.setSingleChoiceItems(getVariantNames(field.variants), selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedVariant = field.variants.get(which);
            }
        });
        return builder.create();
    }

    /**
     * Null variants give an empty array; otherwise the names keep list order, so a tapped index
     * maps back to field.variants.
     */
    private CharSequence[] getVariantNames(List<Variant> variants) {
        String[] variantNames = variants == null
                ? new String[0]
                : new String[variants.size()];

        if (variants != null && variantNames.length > 0) {
            ArrayList<String> names = new ArrayList<>();
            for (Variant v : variants) {
                names.add(v.name);
            }
            variantNames = names.toArray(new String[names.size()]);
        }
        return variantNames;
    }

    public void setVariantSelectionListener(VariantSelectionListener listener) {
        variantSelectionListener = listener;
    }

    public interface VariantSelectionListener {
        public void variantSelected(Variant variant);
    }

}
