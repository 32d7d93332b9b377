/*
 * Shows the contacts of one message folder as a paged list, and lets the user act on those
 * contacts and on the folder itself. Every server call goes through startDataService with an
 * action name that carries this folder's id. Each answer comes back to onResponseReceive, which
 * routes it by that action. Paging runs through two ContactsListState objects. The initial state
 * resets the offset and builds a new adapter from the first page, then hands over to the load-more
 * state, which steps the offset by 20 and appends each later page. The host activity, cast to
 * IMessagesActivity on attach, supplies the current folder for this position and is asked to
 * reload folder data after each change.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.NewMessagesHolder;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.DefaultSwitchMode;
import ru.lorrevio.client.model.Recipient;
import ru.lorrevio.client.model.message.FolderOptions;
import ru.lorrevio.client.model.message.MambaContact;
import ru.lorrevio.client.model.message.MessageFolder;
import ru.lorrevio.client.model.response.ShowFolderResponse;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.IMessagesActivity;
import ru.lorrevio.client.ui.IMessagesFragment;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.OpenChatSupplier;
import ru.lorrevio.client.ui.SelectedContactsCountNotifier;
import ru.lorrevio.client.ui.SwitchMode;
import ru.lorrevio.client.ui.activity.ChatActivity;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.adapter.ContactsListAdapter;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;
import ru.lorrevio.client.ui.adapter.SelectFolderAdapter;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.MambaUtils;

/**
 * Фрагмент со списком сообщений в конкретной папке (пример, папка "Главная")
 */
@DefaultSwitchMode(SwitchMode.LOADING)
public class ShowFolderFragment extends MambaFragment
        implements IMessagesFragment, OpenChatSupplier, SelectedContactsCountNotifier, MambaBaseAdapter.OnMoreLoadListener {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a returning
     * chat from a returning profile.
     */
    private static final int ACTIVITY_RESULT_SHOW_CHAT = 1011;
    private static final int ACTIVITY_RESULT_SHOW_PROFILE = 1014;

    /**
     * Key under which the folder id is passed to ChatActivity.
     */
    private static final String EXTRA_FOLDER_ID = "EXTRA_FOLDER_ID";
    /**
     * Argument keys read back in onCreateView; newInstance is the only place shown that writes
     * them.
     */
    private static final String EXTRA_FOLDER = "EXTRA_FOLDER";
    private static final String EXTRA_FOLDER_POSITION = "fragment.position.key";

    /**
     * Used as the name sent when creating the folder that deleted contacts are moved into. Folder
     * options whose name equals it are dropped from each list response, so the move dialog never
     * offers it.
     */
    public static final String IGNORE_FOLDER = "bfb732ce-1bff-4455-8a32-21005d52601d";

    /**
     * Set in onAttach and cleared in onDetach; several callbacks dereference it, and
     * deleteCheckedContacts checks it for null first.
     */
    private IMessagesActivity messagesActivity;

    /**
     * Optional; stays null when the host activity does not implement the interface, and then
     * opening a profile does nothing.
     */
    private OpenAlienProfileSupplier alienProfileSupplier;

    // Id папки
    private int folderId;
    /**
     * Taken from the arguments in onCreateView. loadContacts may replace it with a newer object
     * from the activity when that folder has unread messages.
     */
    private MessageFolder folder;
    /**
     * Index used to ask the activity for the current MessageFolder at this page position.
     */
    private int folderPosition;

    /**
     * When true, list requests add status=online, and paging and the empty view follow separate
     * rules.
     */
    private boolean onlineOnly;
    /**
     * Set by requestContacts and cleared by every response; loadContacts does nothing while it is
     * true.
     */
    private boolean loading;

    /**
     * Page size sent as the limit, and the step LoadMoreState adds to the offset.
     */
    private static final int MAX_ITEMS_COUNT_FOR_REQUEST = 20;

    // Сколько элементов уже загружено с сервера
   private int contactsOffset = 0;

    /**
     * The list shown by the adapter. The initial state replaces it with the first page; the
     * load-more state appends to it.
     */
    private ArrayList<MambaContact> contacts;
    /**
     * Target folders for the move dialog, taken from the last list response with the hidden folder
     * removed.
     */
    private ArrayList<FolderOptions> folderOptions;

    private MambaContact selectedContact; // Контакт, на чей профиль перешли (нужно для mark_as_read=>reloadFolders)

    /**
     * Both state objects are created once and swapped through setListState; the identity checks in
     * onResponseReceive compare against these instances.
     */
    private ContactsListState initialState = new InitialLoadState();
    private ContactsListState loadMoreState = new LoadMoreState();

    private ContactsListState listState = initialState; // Текущее состояние работы со списком

    /**
     * Built in initActionNames once folderId is known, because each name gets the folder id as a
     * suffix.
     */
    private String initialAction, loadMoreAction, moveContactsAction,
            deleteContactsAction, deleteFolderAction, clearFolderAction,
            fakeDeleteFolderAction, moveDeletionAction, createFolderAction, editFolderAction;

    private ListView contactsListView;
    private TextViewHolo emptyView;
    private View actionsPanel; // Стандартная панель действий
    private CheckBox onlineCheckBox;

    private View settingsButton;
    private View deleteFolderButton;
    private View cleanFolderButton;
    private View ignoreButton;

    private View editPanel; // Панель действий в режиме редактирования
    private TextView counterText;

    /**
     * Read once in onCreate; it decides whether the empty-view icon sits above or to the left of
     * the text.
     */
    private boolean portrait;

    /**
     * Snapshot of the checked contacts taken before a move, ignore or delete request.
     * removeCheckedContacts removes exactly these rows once the server answers.
     */
    private ArrayList<MambaContact> checkedContacts;
    /**
     * Place code from the last list response; it stays 0 until one arrives and is passed along
     * when opening a profile.
     */
    private int placeCode = 0;

    /**
     * Recreated on every first-page load, so code holding it must expect a new instance after each
     * reload.
     */
    private ContactsListAdapter contactsAdapter;

    /**
     * Stores the folder and its page position in the arguments bundle, where onCreateView reads
     * them back.
     */
    public static ShowFolderFragment newInstance(MessageFolder folders, int position) {
        Bundle params = new Bundle();
        params.putParcelable(EXTRA_FOLDER, folders);
        params.putInt(EXTRA_FOLDER_POSITION, position);

        ShowFolderFragment fragment = new ShowFolderFragment();
        fragment.setArguments(params);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity is not an IMessagesActivity,
        // so any host must implement that interface.
        this.messagesActivity = (IMessagesActivity) activity;

        if (activity instanceof OpenAlienProfileSupplier) {
            this.alienProfileSupplier = (OpenAlienProfileSupplier) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (contactsAdapter != null) {
            // Releases the adapter's images before the activity reference is dropped.
            contactsAdapter.freePicassoImages();
        }
        messagesActivity = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (contactsAdapter != null) {
            contactsAdapter.adOnResume();
        }
    }

    @Override
    public void onPause() {
        // Pause and destroy notify the adapter before calling super, while resume notifies it
        // after super.
        if (contactsAdapter != null) {
            contactsAdapter.adOnPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (contactsAdapter != null) {
            contactsAdapter.adOnDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the list, offset, folder options and selected contact saved in
        // onSaveInstanceState. The restored folderId is overwritten from the arguments in
        // onCreateView.
        if (null != savedInstanceState) {

            contacts = savedInstanceState.getParcelableArrayList("contactsList");
            contactsOffset = savedInstanceState.getInt("contactsCurrentOffset");
            folderOptions = savedInstanceState.getParcelableArrayList("contactsFolderList");
            folderId = savedInstanceState.getInt("fragment.tag.arg");
            selectedContact = savedInstanceState.getParcelable("folderFragmentSelectedContact");
        }

        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_list, container, false);
        contactsListView = (ListView) view.findViewById(R.id.list);
        emptyView = (TextViewHolo) view.findViewById(R.id.empty);
        // A cache color hint of 0 makes the list draw its background while scrolling.
        contactsListView.setCacheColorHint(0);

        bindActionViews(view);

        // Folder and id must be read before initActionNames, since buildActionName appends
        // folderId to each action.
        folder = getArguments().getParcelable(EXTRA_FOLDER);
        folderPosition = getArguments().getInt(EXTRA_FOLDER_POSITION);
        folderId = folder.id;
        initActionNames();

        // Wraps the content in the base class's layout switcher, which showLoadingView and
        // showNormalView switch between.
        return wrapInLayoutSwitcher(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load once the view exists; loadContacts still skips it unless this page
        // is visible to the user.
        loadContacts();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible may trigger a load. Becoming hidden clears any checked contacts, so
        // selection does not carry over between pages.
        if (isVisibleToUser && isVisible()) {
            loadContacts();
        } else {
            resetCheckedState();
        }
    }

    private void loadContacts() {
        boolean needLoad = false;
        // The state is reset only right before listState.load() here, so that load always fetches
        // the first page.
        // The loading flag keeps a visibility change from starting a second request while one is
        // still pending.
        if (getUserVisibleHint() && isVisible() && !loading) {
            // f != folder is a reference check. A different folder object that has unread messages
            // replaces the current one and forces a reload.
            MessageFolder f = messagesActivity.getMessageFolderFor(folderPosition);
            boolean newMessagesArrived = (f != null) && f.hasUnreadMessages() && f != folder;
            if (newMessagesArrived) {
                folder = f;
            }

            // Reloads when nothing has been loaded yet, the list or the adapter's items are empty,
            // no adapter exists, or new messages arrived. Otherwise the cached list is shown
            // again.
            if (contacts == null
                    || contacts.isEmpty()
                    || newMessagesArrived
                    || (contactsAdapter == null)
                    || (contactsAdapter.getItems() != null && contactsAdapter.getItems().isEmpty())) {
                needLoad = true;
            }

            if (needLoad) {
                // Используем прогресс-бар только при первоначальной загрузке. Всё остальное время - анимация с кнопки
                if (contacts == null) {
                    showLoadingView();
                }
                setListState(initialState);
                listState.load();
            } else {
                showNormalView();
            }
        }
    }

    /**
     * Does nothing before the first list arrives; otherwise clears the adapter's checked count and
     * redraws the rows.
     */
    private void resetCheckedState() {
        if (contactsAdapter != null && contacts != null) {
            contactsAdapter.clearCheckedContactsCount();
            contactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the two panels. The default panel holds the online filter and the folder buttons; the
     * edit panel holds the actions on checked contacts and replaces the default panel while any
     * contact is checked.
     */
    private void bindActionViews(View root) {
        actionsPanel = root.findViewById(R.id.lv_actions_panel);
        onlineCheckBox = (CheckBox) actionsPanel.findViewById(R.id.cb_online);

        onlineCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOnlineOnly(onlineCheckBox.isChecked());
            }
        });
        // Tapping the label toggles the checkbox itself, then applies the new state just like a
        // tap on the box.
        actionsPanel.findViewById(R.id.tv_online_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onlineCheckBox.setChecked(!onlineCheckBox.isChecked());
                setOnlineOnly(onlineCheckBox.isChecked());
            }
        });

        actionsPanel.findViewById(R.id.btn_new_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFolderEditDialog(false);
            }
        });

        settingsButton = actionsPanel.findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFolderEditDialog(true);
            }
        });

        deleteFolderButton = actionsPanel.findViewById(R.id.btn_delete_folder);
        deleteFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteFolder();
            }
        });

        cleanFolderButton = actionsPanel.findViewById(R.id.btn_clean_folder);
        cleanFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClearFolder();
            }
        });

        editPanel = root.findViewById(R.id.lv_actions_edit_panel);
        editPanel.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetCheckedState();
            }
        });
        counterText = (TextView) editPanel.findViewById(R.id.tv_counter);
        editPanel.findViewById(R.id.btn_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snapshot must come before the dialog, because the chosen folder triggers a
                // request that reads checkedContacts.
                saveCheckedContacts();
                showMoveFolderDialog();
            }
        });
        ignoreButton = editPanel.findViewById(R.id.btn_ignore);
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogsManager.showConfirmDialog(getMambaActivity(),
                        R.string.selected_contacts_will_be_moved_to_ignored,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The snapshot is taken only after the user confirms, so a
                                // cancelled dialog leaves checkedContacts as it was.
                                saveCheckedContacts();
                                ignoreCheckedContacts();
                            }
                        });
            }
        });
        editPanel.findViewById(R.id.btn_delete_contacts).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogsManager.showConfirmDialog(getMambaActivity(),
                                R.string.selected_contacts_delete,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveCheckedContacts();
                                        deleteCheckedContacts();
                                    }
                                });
                    }
                }
        );
        MambaUiUtils.setShadowDrawable(getResources(), root.findViewById(R.id.view_shadow),
                R.drawable.actions_panel_shadow);
    }

    /**
     * Copies the adapter's checked list, so later changes to the adapter's selection do not alter
     * the set being sent to the server.
     */
    private void saveCheckedContacts() {
        checkedContacts = new ArrayList<MambaContact>(contactsAdapter.getCheckedContacts());
    }

    private void showDefaultPanel() {
        actionsPanel.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.INVISIBLE);
    }

    private void showEditPanel() {
        editPanel.setVisibility(View.VISIBLE);
        actionsPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Creating sends only the trimmed name. Editing also sends the current folder id as a GET
     * parameter and pre-fills the dialog with the current name. The response arrives under
     * createFolderAction or editFolderAction.
     */
    private void showFolderEditDialog(final boolean isEdit) {
        new DialogsManager.EditDialogBuilder(getMambaActivity(), new DialogsManager.EditDialogPositiveListener() {
            @Override
            public void complete(String text) {
                Bundle getParams;
                if (isEdit) {
                    getParams = new Bundle();
                    getParams.putString("id", String.valueOf(folder.id));
                } else {
                    getParams = null;
                }
                Bundle postParams = new Bundle();
                postParams.putString("name", text.trim());
                startDataService(getParams, postParams, (isEdit ? editFolderAction : createFolderAction));
            }
        })
                .setTitle(isEdit ? R.string.edit_folder : R.string.new_folder)
                .setMessage(isEdit ? folder.name : "")
                .setHint(R.string.enter_folder_name)
                .setSingleLine(true)
                .show();
    }

    /**
     * Changing the filter restarts paging from offset 0 with a fresh first page, because pages
     * already loaded were fetched under the other filter.
     */
    private void setOnlineOnly(boolean online) {
        onlineOnly = online;
        contactsOffset = 0;
        setListState(initialState);
        listState.load();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each key here must match the one onCreate reads back.
        outState.putParcelableArrayList("contactsList", contacts);
        outState.putInt("contactsCurrentOffset", contactsOffset);
        outState.putParcelableArrayList("contactsFolderList", folderOptions);
        outState.putInt("fragment.tag.arg", folderId);
        outState.putParcelable("folderFragmentSelectedContact", selectedContact);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returning chat reloads the folders whatever its result code. A profile reloads them
        // only on RESULT_OK and when a contact was recorded by openProfileFromMessage.
        if (requestCode == ACTIVITY_RESULT_SHOW_CHAT) {
            messagesActivity.loadFolders();
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == ACTIVITY_RESULT_SHOW_PROFILE)) {
            if (selectedContact != null) {
                markContactRead(selectedContact);
                messagesActivity.loadFolders();
            }
        }
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // Cleared for every response, including actions that are not list loads.
        loading = false;

        if (intent.getAction().equals(initialAction) || intent.getAction().equals(loadMoreAction)) {
            // Drops stale list responses. A first-page answer after the state has moved on to
            // load-more, or a load-more answer after a reset to the initial state, would otherwise
            // replace or append the wrong data.
            if ((intent.getAction().equals(initialAction) && (listState == loadMoreState))
                    || (intent.getAction().equals(loadMoreAction) && (listState == initialState))) {
                return;
            }

            // The response object is stored in the intent under the action name itself.
            ShowFolderResponse contactsResponse = intent.getParcelableExtra(intent.getAction());
            // A folder name that differs, compared ignoring case, means this page no longer
            // matches the server's folder, so the activity rebuilds all folders instead of showing
            // the contacts.
            if (contactsResponse.folderName.equalsIgnoreCase(folder.name)) {
                handleLoadedContacts(contactsResponse.contacts);
                if (contactsAdapter != null) {
                    if (!onlineOnly) {
                        // With totalCount 45, after pages of 20, 20 and 5 the list holds 20, 40
                        // and then 45, so more can be loaded after the first two pages and not
                        // after the third.
                        contactsAdapter.setCanListMore(contacts.size() >= contactsResponse.totalCount ? false : true);
                    } else {
                        // In online-only mode only a full page of 20 allows another request; a
                        // shorter page ends paging.
                        contactsAdapter.setCanListMore((contactsResponse.contacts.size() == MAX_ITEMS_COUNT_FOR_REQUEST) ? true : false);
                    }
                }
                // Only the first folder option named IGNORE_FOLDER is removed; the loop stops
                // there.
                Iterator<FolderOptions> iterator = contactsResponse.folders.iterator();
                while (iterator.hasNext()) {
                    FolderOptions folderOptions = iterator.next();
                    if (folderOptions.name.equals(IGNORE_FOLDER)) {
                        iterator.remove();
                        break;
                    }
                }

                this.placeCode = contactsResponse.placeCode;
                // The place code is also persisted in the app settings for chat use.
                MambaApplication.getSettings().setChatPlaceCode(this.placeCode);
                MambaApplication.getSettings().commitUpdates();

                this.folderOptions = contactsResponse.folders;
                messagesActivity.reloadOnlyFolders();
            } else {
                messagesActivity.fullReloadFolders(null);
            }
        } else {
            // Move, delete-contacts, delete-folder and clear-folder answers are recognised by an
            // extra keyed by their action name, holding a message to toast. Those checks run
            // before the action-equality checks below.
            if (intent.hasExtra(moveContactsAction)) {
                showToast(intent.getStringExtra(moveContactsAction));
                removeCheckedContacts();
            } else if (intent.hasExtra(deleteContactsAction)) {
                showToast(intent.getStringExtra(deleteContactsAction));
                removeCheckedContacts();
            } else if (intent.hasExtra(deleteFolderAction)) {
                showToast(intent.getStringExtra(deleteFolderAction));
                reloadFolders();
            } else if (intent.hasExtra(clearFolderAction)) {
                showToast(intent.getStringExtra(clearFolderAction));
                reloadContacts();
            } else if (intent.getAction().equals(fakeDeleteFolderAction)) {
                // The hidden folder has just been created; its returned id becomes the target for
                // moving the checked contacts, so deletion is a move into that folder.
                moveContactsToFolder(intent.getBundleExtra(fakeDeleteFolderAction).getInt("id"), false);
            } else if (intent.getAction().equals(moveDeletionAction)) {
                showToast(getString(R.string.selected_contacts_deleted));
                removeCheckedContacts();
                messagesActivity.reloadOnlyFolders();
            } else if (intent.getAction().equals(createFolderAction)) {
                Bundle response = intent.getBundleExtra(createFolderAction);
                // Writes the new id into the current folder object before handing it to
                // fullReloadFolders.
                folder.id = response.getInt("id");
                messagesActivity.fullReloadFolders(folder);
            } else if (intent.getAction().equals(editFolderAction)) {
                messagesActivity.reloadOnlyFolders();
            }
        }
    }

    /**
     * Runs only when both the shown list and the snapshot are non-empty. Rows are removed by
     * MambaContact equality, then the snapshot and the adapter's checked count are cleared.
     */
    private void removeCheckedContacts() {
        if (hasContacts(contacts) && hasContacts(checkedContacts)) {
            contacts.removeAll(checkedContacts);
            checkedContacts.clear();
            contactsAdapter.notifyDataSetChanged();
            if (contactsAdapter != null) {
                contactsAdapter.clearCheckedContactsCount();
            }
        }
    }

    /**
     * Every action name comes from initActionNames, so the filter only holds real names after
     * onCreateView has run.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(initialAction);
        intentFilter.addAction(loadMoreAction);
        intentFilter.addAction(moveContactsAction);
        intentFilter.addAction(deleteContactsAction);
        intentFilter.addAction(deleteFolderAction);
        intentFilter.addAction(clearFolderAction);
        intentFilter.addAction(fakeDeleteFolderAction);
        intentFilter.addAction(moveDeletionAction);
        intentFilter.addAction(createFolderAction);
        intentFilter.addAction(editFolderAction);

        return intentFilter;
    }

    private void initActionNames() {
        // Both list actions share one API method and differ by suffix, so initial and load-more
        // answers can be told apart.
        initialAction = buildActionName("api.method.showfolder.get.action") + ".initial";
        loadMoreAction = buildActionName("api.method.showfolder.get.action") + ".loadmore";

        moveContactsAction = buildActionName("api.method.movecontacts.post.action");
        deleteContactsAction = buildActionName("api.method.deletecontacts.post.action");
        deleteFolderAction = buildActionName("api.method.deletefolder.post.action");
        clearFolderAction = buildActionName("api.method.clearfolder.post.action");
        // Uses the create-folder method with a ".fake" suffix, so creating the hidden folder is
        // routed apart from a user-created folder.
        fakeDeleteFolderAction = buildActionName("api.method.createfolder.post.action") + ".fake";
        // Uses the move-contacts method with a ".deletion" suffix; moving contacts into the hidden
        // folder lands in a separate branch of onResponseReceive.
        moveDeletionAction = buildActionName("api.method.movecontacts.post.action") + ".deletion";

        createFolderAction = buildActionName("api.method.createfolder.post.action");
        editFolderAction = buildActionName("api.method.editfolder.post.action");
    }

    @Override
    protected void onRefreshPressed() {
        setListState(initialState);
        listState.load();
    }

    /**
     * True only for a non-null, non-empty list.
     */
    private boolean hasContacts(ArrayList<MambaContact> contacts) {
        return (contacts != null) && !(contacts.isEmpty());
    }

    private void handleLoadedContacts(ArrayList<MambaContact> contacts) {
        // Buttons are refreshed on every page, so a folder swapped in by loadContacts gets its own
        // set.
        updateActionButtons();
        if (contacts.size() > 0) {
            showListView();
            listState.onLoaded(contacts);
        } else {
            // The current state takes the empty page, so the list is never null when the
            // canListMore check right after this call reads contacts.size(). An empty later page
            // keeps the loaded list.
            listState.onLoaded(contacts);
            if (this.contacts.isEmpty()) {
                showEmptyView();
            }
        }
    }

    private void showToast(String message) {
        // Null or empty messages are skipped, so actions whose answer carries no text show no
        // toast.
        if (!TextUtils.isEmpty(message))
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showEmptyView() {
        contactsListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        updateEmptyViewContent();
    }

    /**
     * Online-only mode always shows the generic empty text. Otherwise the folder's iconName,
     * compared ignoring case, picks the icon and text, and any unmatched name falls back to the
     * user-folder variant.
     */
    private void updateEmptyViewContent() {
        Drawable d;
        if (onlineOnly) {
            d = getResources().getDrawable(R.drawable.ic_empty_any_folder);
            emptyView.setText(getString(R.string.empty_any_folder));
        } else if (folder.iconName.equalsIgnoreCase("Income")) {
            d = getResources().getDrawable(R.drawable.ic_main_folder);
            emptyView.setText(getString(R.string.empty_main_folder));
        } else if (folder.iconName.equalsIgnoreCase("Favorite")) {
            d = getResources().getDrawable(R.drawable.ic_fav_folder);
            emptyView.setText(getString(R.string.empty_fav_folder));
        } else if (folder.iconName.equalsIgnoreCase("VotedForMe")) {
            d = getResources().getDrawable(R.drawable.ic_empty_top100);
            emptyView.setText(getString(R.string.empty_top100_folder));
        } else if (folder.iconName.equalsIgnoreCase("VipBlocked")) {
            d = getResources().getDrawable(R.drawable.ic_ignor_folder);
            emptyView.setText(getString(R.string.empty_ignore_folder));
        } else {
            d = getResources().getDrawable(R.drawable.ic_user_folder);
            emptyView.setText(getString(R.string.empty_user_folder));
        }

        if (portrait) {
            emptyView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        } else {
            emptyView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }
    }

    private void showListView() {
        contactsListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Обновить кнопки действий в зависимости от типа папки.
     */
    private void updateActionButtons() {
        // Cleanable is checked first, so a folder that is both cleanable and deletable gets only
        // the clean button. Deletable folders get delete, settings and ignore. All others get only
        // ignore.
        if (folder != null) {
            if (folder.isCleanable) {
                deleteFolderButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
                cleanFolderButton.setVisibility(View.VISIBLE);
                ignoreButton.setVisibility(View.GONE);
            } else if (folder.isDeletable) {
                deleteFolderButton.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
                cleanFolderButton.setVisibility(View.GONE);
                ignoreButton.setVisibility(View.VISIBLE);
            } else {
                deleteFolderButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
                cleanFolderButton.setVisibility(View.GONE);
                ignoreButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the snapshot's user ids with the target folder. The move dialog passes true and is
     * sent as moveContactsAction; the deletion paths pass false and are sent as
     * moveDeletionAction.
     */
    private void moveContactsToFolder(int folderId, boolean isDeletion) {
        startProgressActionAnimation();
        Bundle getParams = new Bundle();
        getParams.putStringArrayList("userIds[]", extractUserIds(checkedContacts));

        Bundle postParams = new Bundle();
        postParams.putString("folderId", String.valueOf(folderId));

        startDataService(getParams, postParams, isDeletion ? moveContactsAction : moveDeletionAction);
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise posts the checked user ids with
     * agree=true under deleteContactsAction.
     */
    private void ignoreCheckedContacts() {
        Context c = getActivity();
        if (c != null) {
            startProgressActionAnimation();
            Bundle getParams = new Bundle();
            getParams.putStringArrayList("userIds[]", extractUserIds(checkedContacts));

            Bundle postParams = new Bundle();
            postParams.putString("agree", Boolean.TRUE.toString());

            startDataService(getParams, postParams, deleteContactsAction);
        }
    }

    private void deleteCheckedContacts() {
        if (messagesActivity == null) {
            LogHelper.e(TAG, "Failed to delete contacts: activity is null");
        } else {
            startProgressActionAnimation();

            // A non-negative id means the activity already knows the hidden folder, so contacts
            // move straight into it. Otherwise the folder is first created under IGNORE_FOLDER,
            // and the move follows in the fakeDeleteFolderAction branch.
            int fakeFolderId = messagesActivity.getFakeFolderId();
            if (fakeFolderId >= 0) {
                moveContactsToFolder(fakeFolderId, false);
            } else {
                Bundle postParams = new Bundle();
                postParams.putString("name", IGNORE_FOLDER);

                startDataService(null, postParams, fakeDeleteFolderAction);
            }
        }
    }

    /**
     * Returns an empty list for a null or empty input. Each id is turned into a string for the
     * "userIds[]" parameter.
     */
    private ArrayList<String> extractUserIds(ArrayList<MambaContact> contacts) {
        ArrayList<String> result = new ArrayList<String>();
        if (contacts != null && !contacts.isEmpty()) {
            for (MambaContact contact : contacts) {
                result.add(String.valueOf(contact.user.userId));
            }
        }
        return result;
    }

    /**
     * Called by the adapter when the user reaches the end of the list; it switches explicitly to
     * load-more before requesting.
     */
    @Override
    public void onMoreLoad() {
        setListState(loadMoreState);
        listState.load();
    }

    @Override
    public void onSelectedContactsChanged(int count) {
        if (count > 0) {
            showEditPanel();
            counterText.setText(String.valueOf(count));
        } else {
            showDefaultPanel();
        }
    }

    private void confirmDeleteFolder() {
        // The prompt includes the folder's current name.
        String question = getString(R.string.remove_folder_question, folder.name);
        DialogsManager.showConfirmDialog(getMambaActivity(), question, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFolder(folderId);
            }
        });
    }

    private void confirmClearFolder() {
        DialogsManager.showConfirmDialog(getMambaActivity(), R.string.messages_clear_folder_warning, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearFolder(folderId);
            }
        });
    }

    /**
     * Sends the folder id as a GET parameter and agree=true as POST. The answer toasts and
     * triggers a full folder reload.
     */
    private void deleteFolder(int id) {
        startProgressActionAnimation();

        Bundle getParams = new Bundle();
        getParams.putString("id", String.valueOf(id));

        Bundle postParams = new Bundle();
        postParams.putString("agree", "true");

        startDataService(getParams, postParams, deleteFolderAction);
    }

    /**
     * Skipped when the fragment has no activity. After the server answers, the contact list is
     * reloaded from its first page.
     */
    private void clearFolder(int folderId) {
        Context c = getActivity();
        if (c != null) {
            startProgressActionAnimation();

            Bundle getParams = new Bundle();
            getParams.putString("id", String.valueOf(folderId));

            Bundle postParams = new Bundle();
            postParams.putString("agree", "true");

            startDataService(getParams, postParams, clearFolderAction);
        }
    }

    private void reloadContacts() {
        setListState(initialState);
        listState.load();
    }

    private void reloadFolders() {
        messagesActivity.fullReloadFolders(null);
    }

    /**
     * Subtracts the contact's unread count from this folder's counter only when the holder has an
     * entry for the folder (-1 means none). With a folder counter of 7 and 3 new messages it
     * becomes 4. The contact's count is zeroed after the subtraction, so the order matters.
     */
    private void markContactRead(MambaContact contact) {
        NewMessagesHolder newMessages = MambaApplication.getNewMessagesHolder();
        if (newMessages.unreadMessagesForFolders.get(folderId, -1) != -1) {
            int counter = newMessages.unreadMessagesForFolders.get(folderId);
            counter -= contact.newMessagesCount;
            newMessages.unreadMessagesForFolders.put(folderId, counter);
            newMessages.notifyNewMessagesCountChanged();
        }
        if (contact.newMessagesCount > 0) {
            contact.newMessagesCount = 0;
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openChatFor(int position) {
        try {
            // Positions past the end are ignored. The NullPointerException catch covers a list,
            // user or adapter that is not ready yet, and only logs it.
            if ((contacts.size() - 1) >= position) {
                MambaContact contact = contacts.get(position);
                Recipient recipient = MambaUtils.createRecepientFromUser(contact.user);

                Intent i = new Intent(getActivity(), ChatActivity.class);
                i.putExtra("anketa.data.key", recipient);
                i.putExtra(EXTRA_FOLDER_ID, folderId);
                // The contact is marked read before the chat opens, so the list and the counters
                // already show it read when the user returns.
                markContactRead(contact);

                startActivityForResult(i, ACTIVITY_RESULT_SHOW_CHAT);
            }
        } catch (NullPointerException e) {
            LogHelper.d(TAG, "openChatFor", e);
        }
    }

    @Override
    public void openProfileFromMessage(int position) {
        // The contact is recorded even without a supplier, so a later RESULT_OK for this request
        // code can mark it read.
        MambaContact contact = contacts.get(position);
        if (alienProfileSupplier != null) {
            alienProfileSupplier.openProfileForResult(contact.user.userId, placeCode, ACTIVITY_RESULT_SHOW_PROFILE);
        }
        selectedContact = contact;
    }

    private void showMoveFolderDialog() {
        DialogsManager.AdapterDialogSelectionListener listener = new DialogsManager.AdapterDialogSelectionListener() {
            @Override
            public void itemSelected(int which) {
                // which indexes the same folderOptions list passed to SelectFolderAdapter, so the
                // dialog rows and the ids line up.
                moveContactsToFolder(folderOptions.get(which).id, true);
            }
        };

        MambaActivity context = getMambaActivity();
        DialogsManager.showAdapterDialog(context, R.string.select_folder_to_move_contact_title,
                new SelectFolderAdapter(context, folderOptions), listener);
    }

    private void setListState(ContactsListState state) {
        listState = state;
    }

    /**
     * Публичный метод, который используется для перезагрузки списка контактов из других мест
     */
    @Override
    public void reloadList() {
        setListState(initialState);
        listState.load();
    }

    /**
     * Marks a request as pending, then asks for one page at the current offset. isInitial picks
     * the action, so the answer returns to the state that asked for it.
     */
    private void requestContacts(boolean isInitial) {
        loading = true;
        Bundle getParams = new Bundle();
        getParams.putString("id", String.valueOf(folderId));
        getParams.putString("offset", String.valueOf(contactsOffset));
        getParams.putString("limit", String.valueOf(MAX_ITEMS_COUNT_FOR_REQUEST));
        if (onlineOnly) {
            getParams.putString("status", "online");
        }

        startDataService(getParams, null, isInitial ? initialAction : loadMoreAction);
    }

    /**
     * The folder id suffix gives each folder fragment its own set of action names.
     */
    private String buildActionName(String action) {
        return MambaUtils.appendActionSuffix(action, String.valueOf(folderId));
    }

    /**
     * Strategy for paging. load starts a request; onLoaded takes the page from onResponseReceive,
     * once the stale-response check has passed.
     */
    interface ContactsListState {
        void load();

        void onLoaded(ArrayList<MambaContact> contacts);
    }

    /**
     * Appends pages. The offset is raised before each request, so after a first page at 0 the next
     * requests use 20, 40 and so on.
     */
    class LoadMoreState implements ContactsListState {

        @Override
        public void load() {
            startProgressActionAnimation();
            contactsOffset += MAX_ITEMS_COUNT_FOR_REQUEST;
            requestContacts(false);
        }

        @Override
        public void onLoaded(ArrayList<MambaContact> contacts) {
            stopProgressActionAnimation();
            // The fragment's list is also the adapter's list, so appending here grows what the
            // adapter shows.
            ShowFolderFragment.this.contacts.addAll(contacts);
        }
    }

    /**
     * Starts over from offset 0. On load it replaces the list and builds a fresh adapter, so
     * earlier selection and row state are discarded.
     */
    class InitialLoadState implements ContactsListState {

        @Override
        public void load() {
            startProgressActionAnimation();
            contactsOffset = 0;
            requestContacts(true);
        }

        @Override
        public void onLoaded(ArrayList<MambaContact> contacts) {
            stopProgressActionAnimation();
            ShowFolderFragment.this.contacts = contacts;
            // Reads the folder from the arguments, not the folder field, so a folder swapped in by
            // loadContacts does not change this flag.
            boolean isGeneralFolder = ((MessageFolder) getArguments().getParcelable(EXTRA_FOLDER)).isGeneralFolder();
            contactsAdapter = new ContactsListAdapter(
                    getActivity(),
                    ShowFolderFragment.this.contacts,
                    isGeneralFolder,
                    ShowFolderFragment.this);
            contactsAdapter.setOnMoreLoadListener(ShowFolderFragment.this);
            contactsAdapter.setOpenContactListener(ShowFolderFragment.this);
            contactsListView.setAdapter(contactsAdapter);
            // Moving to load-more here makes any later first-page response count as stale until
            // something resets the state.
            setListState(loadMoreState);
        }
    }
}
