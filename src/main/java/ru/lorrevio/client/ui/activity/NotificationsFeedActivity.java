/*
 * Shows the user's notifications grouped into sections, one pager tab per section. onCreate
 * restores a saved response. Each onResume resets the stored new-notification count, then either
 * requests notifications or redraws what it has. The response arrives in onResponseReceive.
 * showContent switches between the empty and data views and attaches a fresh adapter, whose pages
 * and titles read the shared notifications field.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.notification.MambaSysNotifications;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.fragment.NotificationsFragment;
import ru.lorrevio.client.ui.widget.PagerSlidingTabStrip;
import ru.lorrevio.client.util.MambaUiUtils;

@ShowActionBar(homeAction = ActionBarHomeAction.SHOW_MENU)
public class NotificationsFeedActivity extends MambaActivity
{
    /**
     * Null until a response arrives or is restored. The pager adapter reads it on every call, so
     * it must be non-null whenever an adapter is attached.
     */
    private MambaSysNotifications notifications;
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private View dataView;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanteState)
    {
        super.onCreate(savedInstanteState);
        setContentView(R.layout.activity_notifications);

        if (savedInstanteState != null) {
            notifications = savedInstanteState.getParcelable("loadedNotificationsSection");
        }

        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // сбрасываем счетчик новых уведомлений
        MambaApplication.getSettings().setNewNotificationsCount(0);
        // Commits the count reset, so the stored count stays at zero after each visit.
        MambaApplication.getSettings().commitUpdates();

        // Once notifications are held, returning to this screen redraws them without a new
        // request.
        if (notifications == null) {
            loadNotifications();
        } else {
            showContent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("loadedNotificationsSection", notifications);
    }

    @Override
    protected IntentFilter getIntentFilter()
    {
        return new IntentFilter("api.method.notifications.get.action");
    }

    @Override
    public void onResponseReceive(Intent intent)
    {
        if (intent.hasExtra("api.method.notifications.get.action")) {
            notifications = intent.getParcelableExtra("api.method.notifications.get.action");
            // A null result is ignored, and the loading view stays until a retry.
            if (notifications != null) {
                showContent();
            }
        }
    }

    @Override
    public void onRetry()
    {
        // перезагрузить при неудачной попытке
        loadNotifications();
    }

    private void initViews()
    {
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps four pages on each side of the current one alive instead of recreating them on
        // swipe.
        pager.setOffscreenPageLimit(4);
        pager.setAnimation(null);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        MambaUiUtils.setShadowDrawable(getResources(),
                findViewById(R.id.tabstrip_shadow), R.drawable.actionbar_shadow);
        dataView = findViewById(R.id.notifications_data);
        emptyView = findViewById(R.id.notifications_empty);
    }

    private void showContent()
    {
        showNormalView();

        // With no sections, only the empty view is shown and no adapter is attached.
        if (notifications.getSections().size() == 0)
        {
            dataView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
            // A new adapter is set on every call, including each onResume, so pages are rebuilt
            // from the current sections.
            pager.setAdapter(new NotificationsPagerAdapter(getSupportFragmentManager()));
            tabStrip.setViewPager(pager);
        }
    }

    private void loadNotifications()
    {
        startProgressActionAnimation();
        showLoadingView();
        Bundle params = new Bundle();
        // The request starts at offset 0 with an empty sectionType and "read" set to "true".
        params.putString("offset", "0");
        params.putString("sectionType", "");
        params.putString("read", "true");
        startDataService(params, null, "api.method.notifications.get.action");
    }

    class NotificationsPagerAdapter extends FragmentStatePagerAdapter
    {
        public NotificationsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Each page's fragment is built from its section's type, so page order follows the
            // section list order.
            return NotificationsFragment.getInstance(notifications.getSections().get(position).type);
        }

        @Override
        public int getCount()
        {
            return notifications.getSections().size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return notifications.getSections().get(position).name;
        }
    }
}
