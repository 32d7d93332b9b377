/*
 * Shows the planned events of a profile, for either the signed-in user or another user. Each
 * resume or refresh first loads the signed-in user's events. For the user's own profile those
 * events are shown in a selectable list. For another profile they are kept in myEvents, and then
 * that profile's events are loaded and shown next to them. When a list is empty, an empty-section
 * view is shown instead. On the user's own profile, a control panel lets them add events (up to
 * 10) or delete the selected ones, after which the list reloads.
 */
package ru.lorrevio.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.Recipient;
import ru.lorrevio.client.model.event.Event;
import ru.lorrevio.client.model.event.EventsResponse;
import ru.lorrevio.client.model.response.v5.ChangeEventsRequest;
import ru.lorrevio.client.ui.activity.ChatActivity;
import ru.lorrevio.client.ui.activity.EventsSearchActivity;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.adapter.AlienUserEventsListAdapter;
import ru.lorrevio.client.ui.adapter.CurrentUserEventsListAdapter;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUtils;

public class ProfileEventsFragment extends MambaFragment {

    private EmptyEventsSectionView emptyEventsView;
    private EventsListControlPanel controlPanel;
    private ListView eventsList;

    private MambaProfile profile;
    private boolean isOwnProfile;

    /**
     * All current user events (null for current user profile)
     */
    private List<Event> myEvents;

    public static ProfileEventsFragment newInstance(Bundle args) {
        ProfileEventsFragment fragment = new ProfileEventsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The profile is required by onCreateView, which reads its gender and name.
            // isOwnProfile decides which adapter, texts and actions are used everywhere below.
            profile = getArguments().getParcelable("extra.profile.response");
            isOwnProfile = profile.anketaId == MambaApplication.getSettings().getUserID();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_events, container, false);

        // Texts and button actions in the empty section differ for own and foreign profiles, so
        // the section is set up once here from isOwnProfile.
        emptyEventsView = new EmptyEventsSectionView(root);
        emptyEventsView.updateLayout(isOwnProfile, profile.isMale(), profile.name);
        emptyEventsView.setOnAddButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddEvent();
            }
        });

        eventsList = (ListView)root.findViewById(R.id.user_events_list);

        controlPanel = new EventsListControlPanel(root.findViewById(R.id.lv_actions_panel));
        // The panel starts in ADDING_EVENTS, so getState never returns null. showEvents changes
        // the state once events arrive.
        controlPanel.setState(EventsListControlPanel.ControlPanelState.ADDING_EVENTS);
        controlPanel.setOnAddButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControlPanelClick();
            }
        });

        // Until the first load finishes, the list is hidden and the empty section is shown.
        setEmptyState(true);

        return wrapInLayoutSwitcher(root);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume means that returning from EventsSearchActivity shows any newly
        // added events.
        loadMyEvents();
    }

    private void loadMyEvents() {
        LogHelper.d(TAG, "Start to load my events...");
        // The signed-in user's events are always fetched first. On a foreign profile they are
        // needed to build the comparison adapter in showEvents.
        loadEvents(MambaApplication.getSettings().getUserID(), new OnEventsLoadedCallback() {
            @Override
            public void onEventsLoaded(List<Event> events) {
                handleMyEvents(events);
            }

            @Override
            public void onEventsLoadError() {
                LogHelper.e(TAG, "Error while loading my events");
            }
        });
    }

    private void loadEvents(int anketaId, final OnEventsLoadedCallback callback) {
        // Every call starts the progress animation and loading view, and both success and failure
        // stop them. On a foreign profile this happens twice in a row, once for each request.
        startProgressActionAnimation();
        showLoadingView();
        ApiFacade.getInstance().getAnketaEvents(anketaId, new MambaCallback(this) {
            @Override
            public void success(Object o, Response response) {
                handleResponse((EventsResponse) o, response);
            }

            public void handleResponse(EventsResponse eventsResponse, Response response) {
                // The loading UI is stopped before the cancel check, so a canceled request does
                // not leave the spinner running.
                stopProgressActionAnimation();
                showNormalView();

                if (isCanceled()) {
                    return;
                }

                super.success(eventsResponse, response);

                MambaActivity activity = getMambaActivity();
                // If the fragment is detached or has no activity, neither callback method runs and
                // nothing on screen changes.
                if (!isAdded() || activity == null) {
                    return;
                }

                // An error code in an otherwise successful response goes to the activity's error
                // handling instead of the callback. onEventsLoadError is only reached through
                // failure.
                if (checkErrorCode(eventsResponse)) {
                    activity.processError(eventsResponse);
                    return;
                }

                callback.onEventsLoaded(eventsResponse.events);
            }

            @Override
            public void failure(RetrofitError error) {
                stopProgressActionAnimation();
                showNormalView();
                super.failure(error);
                callback.onEventsLoadError();
            }
        });
    }

    private void handleMyEvents(List<Event> events) {
        // On the own profile, the first response is also the list to show. On a foreign profile,
        // the stored myEvents must be set before the second request's callback runs showEvents.
        if (isOwnProfile) {
            showEvents(events);
        } else {
            myEvents = events;
            loadEvents(profile.anketaId, new OnEventsLoadedCallback() {
                @Override
                public void onEventsLoaded(List<Event> events) {
                    showEvents(events);
                }

                @Override
                public void onEventsLoadError() {
                    LogHelper.e(TAG, "Error while loading user events");
                }
            });
        }
    }

    private void showEvents(List<Event> events) {
        // A null or empty list shows the empty section, and the adapter is not replaced.
        if (events == null || events.isEmpty()) {
            setEmptyState(true);
        } else {
            setEmptyState(false);

            if (isOwnProfile) {
                // Example: 10 or more events give MAX_EVENTS. The panel is then dimmed and not
                // clickable, so no more events can be added.
                final boolean isMaxEvents = events.size() >= 10;
                controlPanel.setState(isMaxEvents ?
                        EventsListControlPanel.ControlPanelState.MAX_EVENTS : EventsListControlPanel.ControlPanelState.ADDING_EVENTS);

                eventsList.setAdapter(new CurrentUserEventsListAdapter(getMambaActivity(), events,
                        new CurrentUserEventsListAdapter.OnSelectedEventsCountChangeListener() {
                            @Override
                            public void onSelectedEventsCountChange(int newCount) {
                                // Selecting any event switches the panel to DELETING_EVENTS, which
                                // is clickable even at the limit, so the user can still delete.
                                // Clearing the selection restores the state using isMaxEvents,
                                // which was captured when this adapter was built.
                                if (newCount > 0) {
                                    controlPanel.setState(EventsListControlPanel.ControlPanelState.DELETING_EVENTS);
                                } else {
                                    controlPanel.setState(
                                            isMaxEvents ? EventsListControlPanel.ControlPanelState.MAX_EVENTS : EventsListControlPanel.ControlPanelState.ADDING_EVENTS);
                                }
                            }
                        }));
            } else {
                // myEvents is passed alongside the viewed profile's events, so the adapter can
                // relate them to the signed-in user's own events.
                eventsList.setAdapter(new AlienUserEventsListAdapter(getMambaActivity(), events, myEvents));
            }
        }
    }

    private void setEmptyState(boolean needToShowEmptyScreen) {
        emptyEventsView.setVisibility(needToShowEmptyScreen);
        // The control panel only appears on the own profile, and only when there is a list to act
        // on.
        controlPanel.setVisibility(!needToShowEmptyScreen && isOwnProfile);
        eventsList.setVisibility(needToShowEmptyScreen ? View.GONE : View.VISIBLE);
    }

    private void openAddEvent() {
        // On the own profile the button opens event search with request code 1001. On a foreign
        // profile it opens a chat with that user, flagged as coming from the events screen.
        if (isOwnProfile) {
            Intent intent = new Intent(getMambaActivity(), EventsSearchActivity.class);
            startActivityForResult(intent, 1001);
        } else {
            Recipient recipient = MambaUtils.createRecepientFromUser(profile);

            Intent i = new Intent(getMambaActivity(), ChatActivity.class);
            i.putExtra("anketa.data.key", recipient);
            i.putExtra("EXTRA_FROM_EVENTS", true);

            startActivity(i);
        }
    }

    private void onControlPanelClick() {
        // MAX_EVENTS has no case. The panel is not clickable in that state.
        switch (controlPanel.getState()) {
            case ADDING_EVENTS:
                Intent intent = new Intent(getMambaActivity(), EventsSearchActivity.class);
                startActivityForResult(intent, 1001);
                break;
            case DELETING_EVENTS:
                // The instanceof check guards the cast. A foreign profile uses
                // AlienUserEventsListAdapter, which has no selection.
                if (eventsList.getAdapter() instanceof CurrentUserEventsListAdapter) {
                    final CurrentUserEventsListAdapter adapter = (CurrentUserEventsListAdapter)eventsList.getAdapter();
                    // The selected ids are copied into a new ArrayList, which deleteEvents places
                    // in the request as the events to leave.
                    deleteEvents(new ArrayList<Integer>(adapter.getSelectedEventsIds()));
                }
                break;
        }
    }

    /**
     * The selected ids are sent as leaving events. A clean response triggers onRefreshPressed,
     * which reloads the list and resets the panel through showEvents.
     */
    private void deleteEvents(ArrayList<Integer> ids) {
        ChangeEventsRequest request = new ChangeEventsRequest();
        request.leavingEvents = ids;
        ApiFacade.getInstance().changePlannedEvents(request, new MambaCallback() {
            @Override
            public void success(Object o, Response response) {
                handleResponse((EventsResponse) o, response);
            }

            public void handleResponse(EventsResponse eventsResponse, Response response) {
                stopProgressActionAnimation();

                // The cancel, detached and error-code checks follow the same order as in
                // loadEvents, so a late or failed response does not touch the UI.
                if (isCanceled()) {
                    return;
                }

                super.success(eventsResponse, response);

                MambaActivity activity = getMambaActivity();
                if (!isAdded() || activity == null) {
                    return;
                }
                if (checkErrorCode(eventsResponse)) {
                    activity.processError(eventsResponse);
                } else {
                    onRefreshPressed();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                stopProgressActionAnimation();
                super.failure(error);
            }
        });
    }

    @Override
    protected void onRefreshPressed() {
        super.onRefreshPressed();

        // A refresh repeats the full load sequence, including the second request on foreign
        // profiles.
        loadMyEvents();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // No intent filter is supplied. Data arrives through the API callbacks in this class, so
        // onResponseReceive has nothing to handle.
        return null;
    }

    @Override
    public void onResponseReceive(Intent intent) {
    }

    /**
     * Wraps the empty-state views found in the fragment root. It swaps their texts between own and
     * foreign wording and toggles their container as a whole.
     */
    public static class EmptyEventsSectionView {

        private TextView emptyTextView;
        private Button addButton;
        private TextView additionalTextView;

        private Context context;

        private ViewGroup container;

        public EmptyEventsSectionView(View root) {
            emptyTextView = (TextView)root.findViewById(R.id.txt_empty_events);
            addButton = (Button)root.findViewById(R.id.button_add_new_event);
            additionalTextView = (TextView)root.findViewById(R.id.txt_empty_events_additional);
            context = root.getContext();
            container = (ViewGroup)root.findViewById(R.id.list_container_empty_events);
        }

        /**
         * For a foreign profile, the gender picks the message string, which is then formatted with
         * the profile name. The additional text is only shown on the own profile.
         */
        public void updateLayout(boolean isMineAnketa, boolean isMale, String name) {
            final Resources res = context.getResources();
            if (isMineAnketa) {
                emptyTextView.setText(R.string.activity_events_my_empty_section);
                addButton.setText(R.string.activity_events_my_add_event);
                additionalTextView.setVisibility(View.VISIBLE);
            } else {
                emptyTextView.setText(
                        String.format(res.getString(isMale ? R.string.activity_events_user_male_empty_section : R.string.activity_events_user_female_empty_section), name));
                addButton.setText(R.string.activity_events_user_add_event);
                additionalTextView.setVisibility(View.GONE);
            }
        }

        public void setOnAddButtonClickListener(View.OnClickListener clickListener) {
            addButton.setOnClickListener(clickListener);
        }


        /**
         * Visibility is applied to the enclosing container, so the text, button and additional
         * text appear or hide together.
         */
        public void setVisibility(boolean visible) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Panel above the own-profile list. The whole root view acts as its button, and the current
     * state is stored so that clicks can be dispatched by onControlPanelClick.
     */
    public static class EventsListControlPanel {

        private View rootView;
        private ImageView addIcon;
        private TextView titleView;

        private ControlPanelState state;

        public enum ControlPanelState {
            ADDING_EVENTS,
            DELETING_EVENTS,
            MAX_EVENTS
        }

        public EventsListControlPanel(View root) {
            rootView = root;
            addIcon = (ImageView)root.findViewById(R.id.btn_add_event);
            titleView = (TextView)root.findViewById(R.id.events_list_actions_title);
        }

        public void setOnAddButtonClickListener(View.OnClickListener clickListener) {
            rootView.setOnClickListener(clickListener);
        }

        /**
         * Sets icon, title, clickability and opacity together. The state is recorded last, so
         * getState reflects the most recent call.
         */
        public void setState(ControlPanelState state) {
            // Only MAX_EVENTS is inactive. Both the adding and deleting states stay clickable at
            // full opacity.
            final boolean isActiveState = state != ControlPanelState.MAX_EVENTS;

            switch (state) {
                case ADDING_EVENTS:
                    addIcon.setImageResource(R.drawable.ic_panel_add);
                    titleView.setText(R.string.activity_events_my_add_event);
                    break;
                case DELETING_EVENTS:
                    addIcon.setImageResource(R.drawable.ic_panel_trash);
                    titleView.setText(R.string.activity_events_my_remove_event);
                    break;
                case MAX_EVENTS:
                    addIcon.setImageResource(R.drawable.ic_panel_add);

                    final String maxEventsMessage = titleView.getContext().getResources().getString(R.string.activity_events_my_max_event);
                    // The message is formatted with 10, the same limit that showEvents checks when
                    // choosing MAX_EVENTS.
                    titleView.setText(String.format(maxEventsMessage, Integer.valueOf(10)));
                    break;
            }

            rootView.setClickable(isActiveState);

            // Inactive panels are drawn at half opacity (0.5) to show they cannot be tapped.
            addIcon.setAlpha(isActiveState ? 1f : 0.5f);
            titleView.setAlpha(isActiveState ? 1f : 0.5f);

            this.state = state;
        }

        public ControlPanelState getState() {
            return state;
        }

        public void setVisibility(boolean visible) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Receives the outcome of one loadEvents call. onEventsLoaded gets the response's events,
     * which may be null. onEventsLoadError runs only on a request failure. Neither method runs
     * when the response is canceled, the fragment is detached, or the response carries an error
     * code.
     */
    interface OnEventsLoadedCallback {
        public void onEventsLoaded(List<Event> events);
        public void onEventsLoadError();
    }

}
