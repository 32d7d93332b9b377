/*
 * Shows the user's message folders as tabs of a ViewPager and keeps them in step with the server.
 * loadFolders asks the data service for the folder list. If the previous list held the folder
 * named ShowFolderFragment.IGNORE_FOLDER, loadFolders first posts a delete for it, and the
 * delete's reply starts the list request. Each list reply goes through applyFolders, which drops
 * that folder, rebuilds or refreshes the adapter, recolours tabs, restores the selection and
 * publishes unread counts to the shared NewMessagesHolder. A local ACTION_UPDATE_WITH_NEW_MESSAGES
 * broadcast, heard only between onStart and onStop, triggers the same reload, and the last list
 * survives recreation through the saved state.
 */
package ru.lorrevio.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.NewMessagesHolder;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.model.message.MessageFolder;
import ru.lorrevio.client.model.response.FoldersResponse;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.IMessagesActivity;
import ru.lorrevio.client.ui.IMessagesFragment;
import ru.lorrevio.client.ui.fragment.ShowFolderFragment;
import ru.lorrevio.client.ui.widget.PagerSlidingTabStrip;
import ru.lorrevio.client.util.MambaUiUtils;

@ShowActionBar(homeAction = ActionBarHomeAction.SHOW_MENU)
@ShowRefreshAction
public class MessagesActivity extends MambaActivity implements IMessagesActivity {
    /**
     * Action of the local broadcast that makes a visible instance reload its folders.
     */
    public static final String ACTION_UPDATE_WITH_NEW_MESSAGES = "messages.update.new.messages";

    private FoldersPagerAdapter pagerAdapter;
    private static final IntentFilter newMessagesFilter = new IntentFilter(ACTION_UPDATE_WITH_NEW_MESSAGES);
    private FoldersResponse foldersResponse;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Static, but overwritten from resources on every onCreate; updateTabColors reads it together
     * with tabTextColor.
     */
    private static int unreadTabColor;
    private static int tabTextColor;
    private MessageFolder selectedFolder;
    /**
     * Id of the folder removed from the last list, or -1 when there was none; a value of 0 or more
     * makes the next loadFolders delete that folder before listing.
     */
    private int fakeFolderId = -1;
    /**
     * Follows the intent receiver as this class toggles it: cleared once a folder list arrives and
     * the receiver is unregistered, set again when loadFolders re-registers before a new request.
     */
    private boolean receiverRegistered = true;
    /**
     * When true, applyFolders moves the pager back to selectedFolder once the reply arrives.
     */
    private boolean reloadPending = false;
    /**
     * Forces applyFolders to build a new adapter; it also makes hasSameFolders answer false, so
     * the name comparison can't skip the rebuild.
     */
    private boolean needsFullRebuild = true;
    /**
     * True when the launching intent's action was "from.push.action"; applyFolders then opens the
     * first folder with unread messages, once.
     */
    private boolean fromPush = false;
    private boolean unusedFlag = false;
    /**
     * Maps a folder id to the fragment made for it in FoldersPagerAdapter.getItem; only fragments
     * created through getItem are here, so a lookup may return null.
     */
    private SparseArrayCompat<IMessagesFragment> fragmentsById = new SparseArrayCompat<IMessagesFragment>();

    private final BroadcastReceiver newMessagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the reload so the current folder is re-selected and its list refreshed when
            // the reply arrives.
            reloadPending = true;
            loadFolders();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_tabstrip);

        unreadTabColor = getResources().getColor(R.color.HoloOrangeDark);
        tabTextColor = getResources().getColor(R.color.TabTextColor);
        if (savedInstanceState != null) {
            foldersResponse = savedInstanceState.getParcelable("foldersResponse");
        }
        setupViews();
        String action = getIntent().getAction();
        fromPush = !TextUtils.isEmpty(action) && TextUtils.equals(action, "from.push.action");
        // A list restored from saved state is applied straight away without a request; otherwise
        // reloadPending is cleared so the first load doesn't try to restore a selection.
        if (foldersResponse == null) {
            reloadPending = false;
            loadFolders();
        } else {
            applyFolders(foldersResponse);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessagesReceiver,
                newMessagesFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessagesReceiver);
    }

    private void setupViews() {
        viewPager = ((ViewPager) findViewById(R.id.pager));
        // Keeps up to four pages on each side of the current one alive, so the fragments of nearby
        // folders stay in memory.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAnimation(null);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        MambaUiUtils.setShadowDrawable(getResources(), findViewById(R.id.tabstrip_shadow), R.drawable.actionbar_shadow);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("foldersResponse", foldersResponse);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter("api.method.loadfolders.get.action");
        intentFilter.addAction("api.method.deletefolder.post.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // A list reply is applied, and the receiver is switched off until the next loadFolders. A
        // delete reply instead chains the list request, so a list with the ignore folder costs two
        // round trips.
        if (intent.hasExtra("api.method.loadfolders.get.action")) {
            FoldersResponse response = intent.getParcelableExtra("api.method.loadfolders.get.action");
            applyFolders(response);
            unregisterIntentReceiver();
            receiverRegistered = false;
        } else if (intent.getAction().equals("api.method.deletefolder.post.action")) {
            // после удаления фейкового ящика перезагрузим список ящиков
            startDataService(null, null, "api.method.loadfolders.get.action");
        }

    }

    private void applyFolders(FoldersResponse response) {
        // Computed before foldersResponse is replaced, because the comparison reads the old list;
        // a needsFullRebuild set earlier by fullReloadFolders or onRetry forces a rebuild here.
        needsFullRebuild = !hasSameFolders(response);
        // Reset first, so a list without the ignore folder leaves no stale id for the next
        // loadFolders to delete.
        fakeFolderId = -1;
        for (Iterator<MessageFolder> iterator = response.folders.iterator(); iterator.hasNext(); ) {
            MessageFolder messageFolder = iterator.next();
            // Only the first folder with that name is remembered and removed; the iterator edits
            // response.folders in place, so the adapter and the tab indexes never include it.
            if (messageFolder.name.equals(ShowFolderFragment.IGNORE_FOLDER)) {
                fakeFolderId = messageFolder.id;
                iterator.remove();
                break;
            }
        }
        if (needsFullRebuild) {
            // foldersResponse is assigned before the adapter is created or notified, because
            // getCount, getItem and getPageTitle all read it.
            foldersResponse = response;
            pagerAdapter = new FoldersPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            needsFullRebuild = false;
        } else {
            foldersResponse = response;
            pagerAdapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }
        updateTabColors();
        // Set only by the broadcast receiver and by fullReloadFolders.
        if (reloadPending)
            restoreSelectedFolder();
        updateNewMessagesHolder();
        if (fromPush) {
            selectUnreadFolder();
            // Clearing the action keeps a later onCreate with the same intent from treating it as
            // a push again.
            getIntent().setAction("");
            fromPush = false;
        }
    }

    /**
     * Compares folder names in order, skipping the ignore folder in both lists; a null list or a
     * pending full rebuild gives false. For example, old [Inbox, Sent] and new [Inbox, IGNORE,
     * Sent] match, while old [Inbox] and new [Inbox, Sent] fail the final check because new_i
     * stops at 1 of 2.
     */
    private boolean hasSameFolders(FoldersResponse response) {
        // сравниваем имена ящиков, пропуская фейковый ящик
        boolean result = false;
        if (foldersResponse != null && response != null && !needsFullRebuild) {
            int existing_size = foldersResponse.folders.size();
            int new_size = response.folders.size();
            int existing_i = 0;
            int new_i = 0;
            while (existing_i < existing_size && new_i < new_size) {
                MessageFolder existing_folder = foldersResponse.folders.get(existing_i);
                if (existing_folder.name.equals(ShowFolderFragment.IGNORE_FOLDER)) {
                    existing_i++;
                    continue;
                }
                MessageFolder new_folder = response.folders.get(new_i);
                if (new_folder.name.equals(ShowFolderFragment.IGNORE_FOLDER)) {
                    new_i++;
                    continue;
                }
                if (!existing_folder.name.equals(new_folder.name)) {
                    return result;
                }
                existing_i++;
                new_i++;
            }
            // After the shared stretch, trailing ignore folders are skipped, so a list that ends
            // in one still counts as equal.
            while (existing_i < existing_size && foldersResponse.folders.get(existing_i).name.equals(ShowFolderFragment.IGNORE_FOLDER))
                existing_i++;
            while (new_i < new_size && response.folders.get(new_i).name.equals(ShowFolderFragment.IGNORE_FOLDER))
                new_i++;
            result = existing_i == existing_size && new_i == new_size;
        }
        return result;
    }

    /**
     * Picks the first folder with unread messages; if there is none, the pager stays where it is.
     */
    private void selectUnreadFolder() {
        for (int i = 0; i < foldersResponse.folders.size(); i++) {
            if (foldersResponse.folders.get(i).hasUnreadMessages()) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    private void updateNewMessagesHolder() {
        NewMessagesHolder holder = MambaApplication.getNewMessagesHolder();
        // The counts follow the server's list: a folder read or emptied since, or gone, keeps no
        // old count. Listeners are notified once afterwards.
        holder.unreadMessagesForFolders.clear();
        for (MessageFolder currentFolder : foldersResponse.folders) {
            holder.unreadMessagesForFolders.put(currentFolder.id, currentFolder.unreadMessages);
        }
        holder.notifyNewMessagesCountChanged();
    }

    /**
     * Re-selects the remembered folder by its index in the new list; if that folder also has
     * unread messages, its fragment, when one is known, reloads its list.
     */
    private void restoreSelectedFolder() {
        ArrayList<MessageFolder> folders = foldersResponse.folders;
        if (selectedFolder != null && folders.contains(selectedFolder)) {
            int folderIndex = folders.indexOf(selectedFolder);
            viewPager.setCurrentItem(folderIndex);
            // и у текущего также вызываем обновление
            if (folders.get(folderIndex).hasUnreadMessages()) {
                IMessagesFragment existingFragment = fragmentsById.get(selectedFolder.id);
                if (existingFragment != null)
                    existingFragment.reloadList();
            }
        }
    }

    @Override
    public void onRetry() {
        // Forces a new adapter when the reply comes back.
        needsFullRebuild = true;
        loadFolders();
    }

    @Override
    public void loadFolders() {
        // The receiver is registered again before the request is sent, so the reply can reach
        // onResponseReceive.
        if (!receiverRegistered) {
            registerIntentReceiver();
            receiverRegistered = true;
        }
        startProgressActionAnimation();
        // The delete takes the id as a GET parameter and agree=true in the POST body; the list
        // itself is then fetched from onResponseReceive.
        if (fakeFolderId >= 0) {
            Bundle getParams = new Bundle();
            getParams.putString("id", String.valueOf(fakeFolderId));
            Bundle postParams = new Bundle();
            postParams.putString("agree", "true");
            startDataService(getParams, postParams, "api.method.deletefolder.post.action");
        } else {
            startDataService(null, null, "api.method.loadfolders.get.action");
        }
    }

    private void updateTabColors() {
        int foldersCount = foldersResponse.folders.size();
        // The strip's tab count can differ from the list size; colouring is skipped then, rather
        // than indexing past the tabs.
        if (tabStrip.getTabsCount() != foldersCount)
            return;
        for (int i = 0; i < foldersCount; i++) {
            MessageFolder folder = foldersResponse.folders.get(i);
            int tabColor = folder.hasUnreadMessages() ? unreadTabColor : tabTextColor;
            tabStrip.setTabTextColor(i, tabColor);
        }
    }

    @Override
    public void fullReloadFolders(MessageFolder currentFolder) {
        needsFullRebuild = true;
        selectedFolder = currentFolder;
        reloadPending = true;
        loadFolders();
    }

    @Override
    public void reloadOnlyFolders() {
        needsFullRebuild = false;
        reloadPending = false;
        loadFolders();
    }

    @Override
    public MessageFolder getMessageFolderFor(int position) {
        if (foldersResponse == null || foldersResponse.folders == null || foldersResponse.folders.isEmpty()) {
            selectedFolder = null;
        } else {
            if (position >= 0)
                selectedFolder = foldersResponse.folders.get(position);
        }
        return selectedFolder;
    }

    @Override
    public int getFakeFolderId() {
        return fakeFolderId;
    }

    /**
     * Builds one ShowFolderFragment per folder of foldersResponse, titled by folder name; it reads
     * foldersResponse on every call, so it must not be used before that field is set.
     */
    class FoldersPagerAdapter extends FragmentStatePagerAdapter {

        public FoldersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            MessageFolder messageFolder = foldersResponse.folders.get(i);
            ShowFolderFragment fragment = ShowFolderFragment.newInstance(messageFolder, i);
            // Registers the fragment under its folder id so restoreSelectedFolder can reach it
            // later.
            fragmentsById.put(messageFolder.id, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return foldersResponse.folders.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return foldersResponse.folders.get(position).name;
        }
    }
}
