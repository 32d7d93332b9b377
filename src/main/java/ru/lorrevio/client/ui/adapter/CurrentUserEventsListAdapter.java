/*
 * Lists events as rows with a name, a period and location line, and a checkbox. Selection is kept
 * as a set of event ids, so it survives view recycling. Checkbox taps, row taps and list item
 * clicks all go through updateSelection, which updates the set and reports its size to an optional
 * listener.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.event.Event;

public class CurrentUserEventsListAdapter extends MambaBaseAdapter<Event> implements AdapterView.OnItemClickListener {

    public interface OnSelectedEventsCountChangeListener {
        void onSelectedEventsCountChange(int selectCount);
    }

    static class ViewHolder {

        public CheckBox selectCheckBox;
        public TextView nameView;
        public TextView locationView;
        public ViewGroup rootView;

        public ViewHolder(View root) {
            this.selectCheckBox = (CheckBox) root.findViewById(R.id.cb_event_select);
            this.nameView = (TextView) root.findViewById(R.id.txt_event_name);
            this.locationView = (TextView) root.findViewById(R.id.txt_event_location);
            this.rootView = (ViewGroup) root.findViewById(R.id.view_root);
        }
    }

    private OnSelectedEventsCountChangeListener countChangeListener;

    /**
     * Keyed by event id, so the selection is kept across rebinds and each id is counted once.
     */
    private Set<Integer> selectedEventIds = new HashSet<Integer>();

    public CurrentUserEventsListAdapter(Context context, List<Event> data,
                                        OnSelectedEventsCountChangeListener changeListener) {
        super(context, data);
        countChangeListener = changeListener;
    }

    @Override
    protected View generateCustomView(int position, View convertView, ViewGroup parent) {
        final Event event = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_user_event, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(event.name);
        holder.locationView.setText(event.period.toFormatString() + "; " + event.location);
        // The box is restored from the id set on each bind, since a recycled row may still show
        // another event's state.
        holder.selectCheckBox.setChecked(selectedEventIds.contains(event.id));
        // The checkbox has already toggled itself when this runs, so its state is taken as is. A
        // row click must invert the state itself.
        holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelection(event, holder, false);
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelection(event, holder, true);
            }
        });
        return convertView;
    }

    private void updateSelection(Event event, ViewHolder holder, boolean needToUpdateView) {
        // With needToUpdateView set, the current box state is inverted and written back: an
        // unchecked box becomes checked and its id is added. Without it, the box's own new state
        // decides.
        boolean isChecked = holder.selectCheckBox.isChecked();
        if (needToUpdateView) {
            isChecked = isChecked ? false : true;
        }
        if (isChecked) {
            selectedEventIds.add(event.id);
        } else {
            selectedEventIds.remove(event.id);
        }
        if (needToUpdateView) {
            holder.selectCheckBox.setChecked(isChecked);
        }
        // The listener may be null, in which case the count is not reported.
        if (countChangeListener != null) {
            countChangeListener.onSelectedEventsCountChange(selectedEventIds.size());
        }
    }


    public Set<Integer> getSelectedEventsIds() {
        return selectedEventIds;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Event event = getItem(position);
        // The clicked view's tag is the ViewHolder set when the row was inflated, and the click
        // behaves like a row tap.
        updateSelection(event, (ViewHolder) view.getTag(), true);
    }

}
