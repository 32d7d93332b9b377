/*
 * Shows one section's notifications as a list that grows page by page as the user scrolls. The
 * section comes from the arguments. The last reply is kept in sysNotifications, so a resume with a
 * stored reply redisplays it instead of requesting again. Loading switches between two LoadState
 * objects. InitialLoadState asks for offset 0 and builds a new adapter from the first page. It
 * then hands over to LoadMoreState, which moves the offset forward and appends later pages to the
 * same list. Replies arrive as broadcasts whose action ends with the section. showNotifications
 * updates canLoadMore and loadingMore, which gate the adapter's onMoreLoad calls.
 */
package ru.lorrevio.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.notification.MambaSysNotifications;
import ru.lorrevio.client.model.notification.Notification;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;
import ru.lorrevio.client.util.MambaUtils;

/**
 * Фрагмент уведомлений
 */
public class NotificationsFragment extends MambaFragment implements MambaBaseAdapter.OnMoreLoadListener {

    private String currentSection;
    /**
     * Item offset sent with each request: 0 for the first page, then 10 more for each further
     * page.
     */
    private int offset = 0;

    // Представление
    private ListView listView;
    private View emptyView;

    private MambaSysNotifications sysNotifications;
    /**
     * Stays true until offset plus the page size reaches the server's total.
     */
    private boolean canLoadMore = true;
    /**
     * Set when a request starts and cleared only when a non-empty page arrives; it stops
     * onMoreLoad from starting a second request.
     */
    private boolean loadingMore = false;
    private FeedAdapter feedAdapter;
    /**
     * Owned by the fragment and held by the adapter; LoadMoreState appends to it in place.
     */
    private List<Notification> notifications;
    private LoadState loadState;

    /**
     * Убрать пустые строки и лишние пробелы из текста сообщения
     */
    private static String formatMessageText(String message) {
        // Trims every line and drops blank ones, and each kept line ends with a newline. For
        // example, " a \n\n b" becomes "a\nb\n".
        final String[] messagesArray = message.split("\\n");
        final StringBuilder builder = new StringBuilder();
        for (String msg : messagesArray) {
            msg = msg.trim();
            if (!TextUtils.isEmpty(msg)) {
                builder.append(msg).append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Создать фрагмент для раздела уведомлений
     */
    public static NotificationsFragment getInstance(String currentSectionType) {
        final Bundle args = new Bundle();
        args.putString("notificationsCurrentSection", currentSectionType);
        final NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read after the saved state, so the section from them wins whenever
        // arguments are set.
        if (savedInstanceState != null) {
            sysNotifications = savedInstanceState.getParcelable("loadedSysNotifications");
            currentSection = savedInstanceState.getString("notificationsCurrentSection");
        }

        final Bundle args = getArguments();
        if (args != null) {
            currentSection = args.getString("notificationsCurrentSection");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        return wrapInLayoutSwitcher(view);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.notifications_list);
        emptyView = view.findViewById(R.id.tv_empty);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume starts from the initial state, so the next page shown rebuilds the adapter.
        setLoadState(new InitialLoadState());

        // A stored reply is redisplayed without a request. A stored reply with an empty list shows
        // nothing and does not request.
        if (sysNotifications != null) {
            List<Notification> notifications = sysNotifications.getNotifications();
            if (notifications != null && !notifications.isEmpty()) {
                showNotifications(notifications, sysNotifications.getTotalNotificationsCount());
            }
        } else {
            loadState.load();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("loadedSysNotifications", sysNotifications);
        outState.putString("notificationsCurrentSection", currentSection);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return new IntentFilter(getNotificationsAction());
    }

    private String getNotificationsAction() {
        // String.valueOf turns a null section into the suffix "null" instead of throwing.
        return MambaUtils.appendActionSuffix(
                "api.method.notifications.get.action", String.valueOf(currentSection));
    }

    @Override
    public void onResponseReceive(Intent intent) {

        String fragmentAction = getNotificationsAction();

        if (intent.hasExtra(fragmentAction)) {
            // Each reply replaces the stored one, so only the latest page is kept for the next
            // resume or saved state.
            sysNotifications = intent.getParcelableExtra(fragmentAction);
            if (sysNotifications != null) {
                showNotifications(sysNotifications.getNotifications(), sysNotifications.getTotalNotificationsCount());
            }
        }
    }

    /**
     * Выполнить запрос к API
     */
    private void requestNotifications() {
        Bundle params = new Bundle();
        params.putString("offset", String.valueOf(offset));
        params.putString("sectionType", currentSection);
        params.putString("read", "true");
        startDataService(params, null, getNotificationsAction());
    }

    @Override
    protected void onRefreshPressed() {
        // Refresh restarts at offset 0, and the next reply replaces the adapter.
        setLoadState(new InitialLoadState());
        loadState.load();
    }

    /**
     * Загрузить следующую страницу уведомлений
     */
    @Override
    public void onMoreLoad() {
        if (canLoadMore && !loadingMore) {
            loadState.load();
        }
    }

    /**
     * Показать уведомления
     */
    private void showNotifications(List<Notification> notifications, int totalNotificationsCount) {
        stopProgressActionAnimation();
        int size = notifications.size();
        if (size > 0) {
            showList();
            // For example, offset 10, size 10 and total 25 give 20 < 25, so more can load; offset
            // 20 and size 5 give 25 < 25, which stops loading.
            canLoadMore = (offset + size < totalNotificationsCount);
            // Must follow the canLoadMore update, because addItems passes that flag to the
            // adapter.
            loadState.addItems(notifications);
            loadingMore = false;
        } else if (loadState instanceof InitialLoadState) {
            // An empty first page shows the empty view; an empty later page keeps the loaded list.
            showEmptyState();
        }
    }

    /**
     * Показать список уведомлений
     */
    private void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Показать нет данных для отображения уведомлений
     */
    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Состояние загрузки
     */
    void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }

    /**
     * load starts the next request, and addItems takes that request's results; the current object
     * decides whether they start a new list or are appended.
     */
    interface LoadState {

        public void load();

        public void addItems(List<Notification> notifications);

    }

    class InitialLoadState implements LoadState {
        @Override
        public void load() {
            startProgressActionAnimation();
            offset = 0;
            loadingMore = true;
            requestNotifications();
        }

        @Override
        public void addItems(List<Notification> notifications) {
            // Copied into a new list, so later appends do not change the reply's own list.
            NotificationsFragment.this.notifications = new ArrayList<Notification>(notifications);

            feedAdapter = new FeedAdapter(getActivity(), NotificationsFragment.this.notifications);
            feedAdapter.setCanListMore(canLoadMore);
            feedAdapter.setOnMoreLoadListener(NotificationsFragment.this);
            listView.setAdapter(feedAdapter);

            // Every later load in this state moves the offset forward instead of resetting it.
            setLoadState(new LoadMoreState());
        }
    }

    class LoadMoreState implements LoadState {
        @Override
        public void load() {
            startProgressActionAnimation();
            // The first further request asks for offset 10, the next for 20, and so on.
            offset += 10;
            loadingMore = true;
            requestNotifications();
        }

        @Override
        public void addItems(List<Notification> notifications) {
            // Appended to the same list the adapter holds, and the adapter's more-loading flag is
            // updated.
            NotificationsFragment.this.notifications.addAll(notifications);
            feedAdapter.setCanListMore(canLoadMore);
        }
    }

    static class FeedAdapter extends MambaBaseAdapter<Notification> {

        public FeedAdapter(Context ctx, List<Notification> items) {
            super(ctx, items);
        }

        @Override
        protected View generateCustomView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag instead of looking its views up
            // again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.notice_item_view, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.title = (TextView) convertView.findViewById(R.id.txt_title);
                holder.date = (TextView) convertView.findViewById(R.id.txt_date);
                holder.message = (TextView) convertView.findViewById(R.id.txt_message);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Notification notice = getItem(position);

            holder.title.setText(notice.getTitle());
            holder.date.setText(notice.getCreateTime());
            holder.message.setText(formatMessageText(notice.getMessage()));

            Drawable drawable = MambaUtils.decodeNotificationTypeIntoResource(mContext, notice.getType());
            // A null drawable clears the icon, so a recycled row keeps no icon from its earlier
            // item.
            if (drawable != null) {
                holder.icon.setImageDrawable(drawable);
            } else {
                holder.icon.setImageDrawable(null);
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView date;
            public TextView message;
        }
    }

}
