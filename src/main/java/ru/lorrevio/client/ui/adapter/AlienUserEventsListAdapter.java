/*
 * Builds list rows for another user's events and marks those that also appear in the current
 * user's list. A shared event gets its name in dark holo blue, and tapping the row opens a
 * same-event dialog with a single OK button. Any other event uses the theme's secondary text
 * colour and has no click handler. Rows are recycled through a holder kept in the view's tag, and
 * the selection checkbox is always hidden.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.event.Event;

public class AlienUserEventsListAdapter extends MambaBaseAdapter<Event> {

    /**
     * Keeps the four child views that are looked up once at inflation, so a recycled row does not
     * call findViewById again.
     */
    static class ViewHolder {
        public CheckBox selectCheckBox;
        public TextView eventNameView;
        public TextView eventLocationView;
        public ViewGroup rootView;

        public ViewHolder(View view) {
            selectCheckBox = (CheckBox) view.findViewById(R.id.cb_event_select);
            eventNameView = (TextView) view.findViewById(R.id.txt_event_name);
            eventLocationView = (TextView) view.findViewById(R.id.txt_event_location);
            rootView = (ViewGroup) view.findViewById(R.id.view_root);
        }
    }

    /**
     * Used only for contains checks, which depend on Event's equals; it is held by reference, so
     * later changes to that list show up the next time rows are bound.
     */
    private List<Event> currentUserEvents;

    public AlienUserEventsListAdapter(Context context, List<Event> alienEvents, List<Event> currentUserEvents) {
        super(context, alienEvents);
        this.currentUserEvents = currentUserEvents;
    }

    @Override
    protected View generateCustomView(int position, View view, final ViewGroup parent) {
        Event currentEvent = getItem(position);

        final ViewHolder viewHolder;

        // A null view means there is no recycled row to reuse; inflating with attachToRoot false
        // leaves adding the row to the parent, and the holder goes into the tag for later reuse.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_user_event, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both branches set the colour and the click listener, because a recycled row may still
        // carry the other branch's state, such as blue text or the dialog listener on a non-shared
        // event.
        if (currentUserEvents.contains(currentEvent)) {
            viewHolder.eventNameView.setText(currentEvent.name);
            viewHolder.eventNameView.setTextColor(mContext.getResources().getColor(R.color.HoloBlueDark));
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MambaAlertDialogStyle);
                    builder.setMessage(R.string.dialog_same_event_message);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            });
        } else {
            viewHolder.eventNameView.setText(currentEvent.name);
            TypedValue typedValue = new TypedValue();
            // Resolving with resolveRefs true yields the resource id behind the theme's
            // textColorSecondary, which getColor then loads.
            mContext.getTheme().resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
            viewHolder.eventNameView.setTextColor(mContext.getResources().getColor(typedValue.resourceId));
            viewHolder.rootView.setOnClickListener(null);
        }

        // The period text, then "; ", then the location; for example, period text P and location
        // Hall give "P; Hall".
        viewHolder.eventLocationView.setText(currentEvent.period.toFormatString() + "; " + currentEvent.location);
        // GONE rather than INVISIBLE, so the checkbox takes up no space in this list.
        viewHolder.selectCheckBox.setVisibility(View.GONE);

        return view;
    }
}
