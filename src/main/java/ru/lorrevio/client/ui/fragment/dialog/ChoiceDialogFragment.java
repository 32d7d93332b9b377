/*
 * Shows a titled single-choice list built from pairs of primary and secondary text, and reports
 * the chosen index to a listener. The caller configures the fragment through its setters and
 * addChoice before getView inflates the layout. The choices list goes straight to ChoicesAdapter.
 * The selectedPosition field is shared: the row click handler writes it, and the adapter reads it
 * to draw each row's radio image. In instant mode a tap confirms at once and the OK button is
 * hidden; otherwise a tap only marks the row and OK confirms.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;

public class ChoiceDialogFragment extends MambaDialogFragment {
    private int titleResId = 0;
    private boolean instantSelection = false;
    private List<Pair<String, String>> choices = new ArrayList<Pair<String, String>>();
    /**
     * -1 means no row is marked; the adapter then draws every row with the off image.
     */
    private int selectedPosition = -1;
    private OnItemSelectedListener listener;

    public static ChoiceDialogFragment newInstance() {
        ChoiceDialogFragment frag = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public void setTitle(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setIsInstantSelection(boolean isInstantSelection) {
        this.instantSelection = isInstantSelection;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Rows appear in the order added; the secondary text may be null or empty, in which case that
     * row hides its second line.
     */
    public void addChoice(String textPrimary, String textSecondary) {
        choices.add(Pair.create(textPrimary, textSecondary));
    }

    @Override
    public View getView() {
        //создаем вью из шаблона
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choice, null);
        //задаем заголовок
        TextView title = (TextView) view.findViewById(R.id.dialog_choice_title);
        title.setText(titleResId);
        // Instant mode discards any preset position, so no row starts marked and the listener only
        // receives a position the user tapped.
        if (instantSelection) {
            selectedPosition = -1;
        }
        //определяем кнопку
        View okButton = view.findViewById(R.id.dialog_choice_ok);
        if (instantSelection) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no row was tapped and no position was preset, OK reports -1.
                    confirmSelection();
                }
            });
        }
        ListView listView = (ListView) view.findViewById(R.id.dialog_choice_choices);
        final ChoicesAdapter adapter = new ChoicesAdapter(getActivity(), choices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the redraw so the adapter compares each row against
                // the new selection. For example, tapping row 2 turns row 2's image on and the
                // previously marked row's image off.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
                if (instantSelection) {
                    confirmSelection();
                }
            }
        });
        return view;
    }

    /**
     * The listener is always called, so it has to be set before the dialog can confirm; the dialog
     * closes only after the listener returns.
     */
    private void confirmSelection() {
        listener.onItemSelected(selectedPosition);
        dismiss();
    }

    /**
     * As a non-static inner class, its getView reads the enclosing fragment's current
     * selectedPosition on every bind.
     */
    class ChoicesAdapter extends ArrayAdapter<Pair<String, String>> {
        class ItemViewHolder {
            public TextView primaryText;
            public TextView secondaryText;
            public ImageView imageView;
        }

        public ChoicesAdapter(Context context, List<Pair<String, String>> objects) {
            super(context, R.layout.dialog_choice_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder;
            // A recycled row already carries its ItemViewHolder in its tag, so the child lookups
            // run only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choice_item, parent, false);
                itemViewHolder = new ItemViewHolder();
                itemViewHolder.primaryText = (TextView) convertView.findViewById(R.id.dialog_choice_item_text_primary);
                itemViewHolder.secondaryText = (TextView) convertView.findViewById(R.id.dialog_choice_item_text_secondary);
                itemViewHolder.imageView = (ImageView) convertView.findViewById(R.id.dialog_choice_item_image);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
            Pair<String, String> item = this.getItem(position);
            itemViewHolder.primaryText.setText(item.first);
            // Visibility is set in both branches because a recycled row may still have the other
            // state from its previous item.
            if (TextUtils.isEmpty(item.second)) {
                itemViewHolder.secondaryText.setVisibility(View.GONE);
            } else {
                itemViewHolder.secondaryText.setVisibility(View.VISIBLE);
                itemViewHolder.secondaryText.setText(item.second);
            }
            // Only the row whose position equals selectedPosition gets the on image; every other
            // row gets the off image.
            itemViewHolder.imageView.setImageResource(position == selectedPosition ? R.drawable.btn_radio_on_focused_holo_dark : R.drawable.btn_radio_off_focused_holo_dark);
            return convertView;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
