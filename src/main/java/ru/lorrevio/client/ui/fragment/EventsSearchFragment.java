/*
 * Lists the events from EventsUtils, fetched again on every resume, refresh or retry, and lets the
 * user narrow them by text matched against event name or location. The fragment's events list is
 * passed by reference to the adapter as its original items, so a reload changes it under a lock
 * and then reapplies the last filter text. Filtering copies that list and publishes the matching
 * subset for the adapter to show, with the matched text in bold. Tapping a row sends a request to
 * join that one event; on success the host activity finishes with RESULT_OK, while an error
 * response leaves the list open for another tap.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.model.event.Event;
import ru.lorrevio.client.model.event.EventsResponse;
import ru.lorrevio.client.model.response.v5.ChangeEventsRequest;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;
import ru.lorrevio.client.util.EventsUtils;

public class EventsSearchFragment extends MambaFragment {
    public static final int EVENTS_LIST_CHANGED = 1001;

    private int userId;
    private ListView listView;
    private EventsListAdapter adapter;
    /**
     * The same instance the adapter gets as its original items; onEventsLoaded refills it in place
     * and never replaces it.
     */
    private List<Event> events = new ArrayList<>();
    // filter
    private String filterText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = MambaApplication.getSettings().getUserID();
        // Created before any view exists, so filter() finds an adapter from here on.
        adapter = new EventsListAdapter(getActivity(), events);

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.listView = (ListView) view.findViewById(R.id.fragment_events_list_view);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(createJoinEventListener());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen shows the current list.
        requestEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_events, container, false);

        return wrapInLayoutSwitcher(view);
    }

    @Override
    public void onRefreshPressed() {
        requestEvents();
    }

    @Override
    public void onRetry() {
        requestEvents();
    }

    private void requestEvents(){
        // Both indicators are cleared on success and on failure; on failure the list keeps what it
        // showed before.
        showLoadingView();
        startProgressActionAnimation();
        EventsUtils.getEvents(new EventsUtils.EventsCallback() {
            @Override
            public void onSuccess(List<Event> events) {
                stopProgressActionAnimation();
                showNormalView();
                onEventsLoaded(events);
            }

            @Override
            public void onFailure() {
                showNormalView();
                stopProgressActionAnimation();
            }
        });
    }

    private AdapterView.OnItemClickListener createJoinEventListener() {
        return new AdapterView.OnItemClickListener() {
            // Per-listener guard: while a join request is running, further taps are ignored. An
            // error response or a failure clears it, and a success finishes the activity instead.
            private boolean requestPending = false;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!requestPending) {
                    requestPending = true;
                    final Event item = (Event) parent.getItemAtPosition(position);
                    final ChangeEventsRequest changeRequest = new ChangeEventsRequest();
                    // The request carries only the tapped event's id.
                    changeRequest.joiningEvents = new ArrayList<>(1);
                    changeRequest.joiningEvents.add(item.id);
                    startProgressActionAnimation();
                    ApiFacade.getInstance().changePlannedEvents(changeRequest, new MambaCallback() {
                        @Override
                        public void success(Object o, Response response) {
                            // The callback receives an untyped result, which is cast here to
                            // EventsResponse.
                            handleJoinResponse((EventsResponse) o, response);
                        }

                        public void handleJoinResponse(EventsResponse eventsResponse, Response response){
                            // The progress indicator stops before the cancel check, so it stops
                            // whether or not the response is used.
                            stopProgressActionAnimation();
                            if (!isCanceled()) {
                                super.success(eventsResponse, response);
                                final MambaActivity activity = getMambaActivity();
                                if (!isAdded() || activity == null) {
                                    // Fragment is not attached to activity
                                    return;
                                }
                                // An error code goes to the activity for reporting, and the guard
                                // is cleared so the user can tap again.
                                if (checkErrorCode(eventsResponse)) {
                                    activity.processError(eventsResponse);
                                    requestPending = false;
                                } else {
                                    // Success
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The guard is reset before the base callback handles the error.
                            requestPending = false;
                            stopProgressActionAnimation();
                            super.failure(error);
                        }
                    });
                }
            }
        };
    }


    private void onEventsLoaded(List<Event> events) {
        // Locks the same list that performFiltering copies under its own lock, so a filter never
        // copies a half-refilled list.
        synchronized (this.events) {
            this.events.clear();
            this.events.addAll(events);
        }
        adapter.notifyDataSetChanged();
        // notifyDataSetChanged shows the new data at once only while no filter has published yet,
        // because filteredItems is then still this same list. The reapplied text then replaces
        // filteredItems with the matching subset.
        filter(filterText);
    }

    @Override
    protected IntentFilter getIntentFilter() {

        // Returns no filter: this fragment gets its data through EventsUtils and ApiFacade
        // callbacks, and onResponseReceive below stays empty.
        return null;
    }

    @Override
    public void onResponseReceive(Intent intent) {
    }

    public void filter(String text) {
        // The text is stored first so onEventsLoaded can reapply it after a reload. Filter.filter
        // runs performFiltering off the UI thread and publishResults back on it.
        filterText = text;
        if(getFilter() != null)
            getFilter().filter(filterText);
    }

    public Filter getFilter() {
        // Null before onCreate has built the adapter; filter() checks for that.
        return  adapter == null ? null : adapter.getFilter();
    }

    static class EventsListAdapter extends MambaBaseAdapter implements Filterable {

        @Override
        public Object getItem(int i) {
            // Reads from the filtered list, so positions from the list view, such as the click
            // listener's, refer to visible rows.
            return getItemAt(i);
        }

        static class ViewHolder {
            public TextView titleView;
            public TextView locationView;
            public TextView periodView;

            public ViewHolder(View parent) {
                this.titleView = (TextView) parent.findViewById(R.id.list_item_event_title);
                this.locationView = (TextView) parent.findViewById(R.id.list_item_event_location);
                this.periodView = (TextView) parent.findViewById(R.id.list_item_event_period);
            }
        }

        /**
         * Contains current visible items for list view
         */
        private List<Event> filteredItems;
        /**
         * Both fields start as the list passed in. originalItems keeps that reference, while
         * filteredItems is replaced by each published filter result.
         */
        private List<Event> originalItems = null;
        private ItemFilter itemFilter = new ItemFilter();

        public EventsListAdapter(Context context, List objects) {
            super(context, objects);
            this.filteredItems = objects;
            this.originalItems = objects;
        }

        @Override
        public int getCount() {
            return this.filteredItems.size();
        }

        public Event getItemAt(int position) {
            return filteredItems.get(position);
        }


        @Override
        protected View generateCustomView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // A holder is inflated and tagged only for a new row; a recycled view reuses its
            // holder's lookups.
            if (v == null) {
                v = mInflater.inflate(R.layout.list_item_event, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }

            final Event event = getItemAt(position);
            holder.titleView.setText(highlightMatch(event.name));
            holder.periodView.setText(event.period.toFormatString());
            holder.locationView.setText(highlightMatch(event.location));

            return v;
        }


        private SpannableStringBuilder highlightMatch(String resultString){

            // Bolds the first case-insensitive occurrence of the filter's current constraint. For
            // the constraint "jazz" and the name "Night Jazz Club", indexOf gives 6, so characters
            // 6 to 10 turn bold; with no match the text stays plain.
            CharSequence constraint = this.itemFilter.getConstraint();
            SpannableStringBuilder sb = new SpannableStringBuilder(resultString);

            StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold

            int queryStartIndex = resultString.toLowerCase().indexOf(constraint.toString().toLowerCase());

            if(queryStartIndex != -1){
                int queryEndIndex = queryStartIndex + constraint.length();
                sb.setSpan(bss,queryStartIndex,queryEndIndex,256);
            }

            return sb;
        }

        @Override
        public Filter getFilter() {
            return itemFilter;
        }

        class ItemFilter extends Filter {

            private CharSequence constraint = "";

            private ItemFilter() {
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Kept for highlightMatch, which bolds the same text in each visible row.
                this.constraint = constraint;

                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                final List<Event> list;
                // Copied under the lock that onEventsLoaded holds while refilling, so the loop
                // below works on a stable snapshot.
                synchronized (originalItems) {
                    list = new ArrayList<Event>(originalItems);
                }

                final int count = list.size();
                final ArrayList<Event> nlist = new ArrayList<Event>(count);

                String filterableName;
                String filterableLocation;

                for (int i = 0; i < count; i++) {
                    Event event = list.get(i);
                    filterableName = event.name;
                    filterableLocation = event.location;
                    // Keeps an event if either field contains the query, ignoring case. For
                    // example, "park" keeps an event located in "Gorky Park", whatever its name.
                    if (filterableName.toLowerCase().contains(filterString) || filterableLocation.toLowerCase().contains(filterString)) {
                        nlist.add(event);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces only the visible list; originalItems is left untouched, so each later
                // filter starts again from all loaded events.
                filteredItems = (ArrayList<Event>) results.values;
                notifyDataSetChanged();
            }

            public CharSequence getConstraint() {
                return constraint;
            }
        }
    }
}
