/*
 * Runs the chat screen: a ChatFragment above a container in which one panel at a time (smiles,
 * location or stickers) is swapped in. The chat fragment drives PanelListener, which toggles the
 * container, hides or restores the soft keyboard, and builds each panel fragment once, caching it
 * in fragmentsByType before showFragment puts it in the container. Keyboard state comes from a
 * global layout listener, which is added the first time a panel is shown. When the launching
 * intent says the app was not running, back and home open MessagesActivity and finish instead of
 * doing a plain back.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.model.message.Sticker;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.fragment.chat.ChatAddSmileFragment;
import ru.lorrevio.client.ui.fragment.chat.ChatAddStickerFragment;
import ru.lorrevio.client.ui.fragment.chat.ChatFragment;
import ru.lorrevio.client.ui.fragment.chat.LocationFragment;
import ru.lorrevio.client.util.MambaUiUtils;

@ShowActionBar(homeAction = ActionBarHomeAction.GO_BACK)
@ShowRefreshAction
public class ChatActivity extends MambaActivity {

    /**
     * Declared in the layout and looked up in onCreate; the smile and sticker panels take their
     * item click listeners from it.
     */
    private ChatFragment chatFragment;

    private View container;

    private Fragment currentFragment;

    /**
     * Stays true unless the launching intent carries the extra as false; it decides whether back
     * and home open the message list.
     */
    private boolean appRunning = true;

    /**
     * Holds panel fragments by type, filled on demand by showPanel, so each panel type is built at
     * most once per activity instance and reused on later shows.
     */
    private HashMap<ChatFragment.OnClickPanelListener.TypePanel, Fragment> fragmentsByType;

    private PanelListener panelListener;

    /**
     * Each setKeyboardListener call registers another layout listener, so this flag limits it to
     * one.
     */
    private boolean keyboardListenerAdded;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        if (getIntent() != null) {
            appRunning = getIntent().getBooleanExtra("EXTRA_IS_APP_RUNNING", true);
        }

        // The cast requires the layout to declare a ChatFragment under this id.
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        container = findViewById(R.id.container);

        // The listener watches the container's visibility; the same instance is handed to the chat
        // fragment and later to the keyboard listener.
        panelListener = new PanelListener(container);

        chatFragment.setOnClickPanelListener(panelListener);
        
        fragmentsByType = new HashMap<ChatFragment.OnClickPanelListener.TypePanel, Fragment>();
    }

    /**
     * Receives true when the soft keyboard is judged open and false when closed, and only on a
     * change.
     */
    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visibility);
    }

    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onResponseReceive(final Intent intent) {
        // no impl
    }

    @Override
    public void onBackPressed() {
        // A first back press closes an open panel and brings back the message box; only a back
        // press with no panel shown leaves the screen.
        if(panelListener.isPanelShown()){
            chatFragment.setMessageBoxVisibility(true);
            panelListener.close();
        } else{
            // Example: opened with EXTRA_IS_APP_RUNNING false, back goes to MessagesActivity and
            // this screen finishes.
            if(! appRunning) {
                openMessagesAndFinish();
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen pauses, so it is not left up over what comes
        // next.
        MambaUiUtils.hideSoftKeyboard(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        // Only the home item is handled here; any other item returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(! appRunning) {
                    openMessagesAndFinish();
                    isHandled = true;
                } else {
                    isHandled = super.onOptionsItemSelected(item);
                }
                break;
        }
        return isHandled;
    }

    /**
     * Starts the message list first, then finishes, so the chat is replaced rather than stacked.
     */
    private void openMessagesAndFinish() {
        Intent mainActivityIntent = new Intent(this, MessagesActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * Replaces whatever panel fragment the container held. On the first call it also adds a global
     * layout listener that feeds panelListener.
     */
    private void showFragment(Fragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Replace removes whatever panel the container held; the cached instance is shown again on
        // later calls.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();

        // The keyboard listener is installed lazily on the first panel shown.
        if(!keyboardListenerAdded){
            setKeyboardListener(panelListener);
            keyboardListenerAdded = true;
        }

        currentFragment = fragment;
        container.invalidate();

    }

    /**
     * Keeps the panel state: the last edit field, the container view, a mirror of keyboard
     * visibility, whether to reopen the keyboard when the panel is toggled off, and the current
     * panel type.
     */
    class PanelListener implements OnKeyboardVisibilityListener,
            ChatFragment.OnClickPanelListener{

        private EditText inputField;
        private View panelView;
        protected boolean keyboardShown = false;
        /**
         * True when the keyboard was up as a panel opened, so toggling that panel off can bring it
         * back.
         */
        protected boolean restoreKeyboard = false;
        private TypePanel panelType = TypePanel.UNKNOWN;
        private List<Sticker> stickers;

        public PanelListener(View panelView) {
            this.panelView = panelView;
        }

        /**
         * isShown is true only when the view and all its ancestors are visible and attached to a
         * window.
         */
        public boolean isPanelShown(){
            return panelView.isShown();
        }

        @Override
        public void show(EditText editText, TypePanel typePanel) {

            inputField = editText;

            // Pressing the button of the shown panel again toggles it off. Example: SMILE is shown
            // and show(SMILE) arrives, so the container is hidden and the keyboard reopens if it
            // was up when the panel first opened.
            if(panelView.isShown() && panelType == typePanel){
                panelView.setVisibility(View.GONE);
                if(restoreKeyboard){
                    MambaUiUtils.showSoftKeyboard(editText);
                }
            } else{

                boolean isShowKeyboard = isShowKeyBoard();

                // While a panel is shown with the keyboard hidden, switching to another panel
                // keeps the earlier restoreKeyboard value; only a fresh open with no keyboard
                // resets it to false.
                if(isShowKeyboard){
                    restoreKeyboard = true;
                } else if(!panelView.isShown()){
                    restoreKeyboard = false;
                }

                panelType = typePanel;

                // The keyboard is hidden before the panel becomes visible, so the two are not on
                // screen together.
                MambaUiUtils.hideSoftKeyboard(ChatActivity.this, editText.getWindowToken());
                showPanel(typePanel);
                panelView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void showKeyBoard(EditText editText, boolean needKeyBoard) {
            // Any keyboard request hides the panel first.
            panelView.setVisibility(View.GONE);
            if(needKeyBoard){
                setKeyboardShown(true);
                MambaUiUtils.showSoftKeyboard(editText);
            } else{
                // Hides only when the tracked state says the keyboard is open; a stale false skips
                // the hide call.
                if(isShowKeyBoard()){
                    MambaUiUtils.hideSoftKeyboard(ChatActivity.this, editText.getWindowToken());
                    setKeyboardShown(false);
                }
            }
        }

        @Override
        public boolean isShowKeyBoard() {
            return keyboardShown;
        }

        @Override
        public TypePanel getCurrentType() {
            return panelType;
        }

        @Override
        public void setCurrentType(TypePanel typePanel) {
            panelType = typePanel;
        }

        public void setKeyboardShown(boolean visible){
            keyboardShown = visible;
        }

        @Override
        public void onVisibilityChanged(boolean visible){
            // Fed by the global layout listener, which reports only changes.
            setKeyboardShown(visible);
        }


        @Override
        public void close() {
            // inputField is null until show has run once; close then only resets the panel state.
            if(inputField != null){
                showKeyBoard(inputField, false);
            }
            panelView.setVisibility(View.GONE);
            setKeyboardShown(false);
            restoreKeyboard = false;
            panelType = TypePanel.UNKNOWN;
        }

        /**
         * Each case builds its fragment once, wires it to the chat fragment's listener, caches it
         * and shows it; UNKNOWN falls to default and leaves the container untouched.
         */
        public void showPanel(TypePanel typePanel){
            switch(typePanel){
                case SMILE:
                    if(!fragmentsByType.containsKey(TypePanel.SMILE)){
                        ChatAddSmileFragment mChatAddSmileFragment = new ChatAddSmileFragment();
                        mChatAddSmileFragment.setOnItemClickListener(chatFragment.getChatOnClickSmileListener());
                        fragmentsByType.put(TypePanel.SMILE, mChatAddSmileFragment);
                    }
                    showFragment(fragmentsByType.get(TypePanel.SMILE));
                    break;

                case LOCATION:
                    if(!fragmentsByType.containsKey(TypePanel.LOCATION)){
                        LocationFragment locationFragment = new LocationFragment();
                        fragmentsByType.put(TypePanel.LOCATION, locationFragment);
                    }
                    showFragment(fragmentsByType.get(TypePanel.LOCATION));
                    break;

                case STICKER:
                    if(!fragmentsByType.containsKey(TypePanel.STICKER)){
                        // The sticker list is read only when this fragment is first created; a
                        // later setStickers call does not reach a fragment already in the cache.
                        ChatAddStickerFragment chatAddStickerFragment = ChatAddStickerFragment.newInstance(stickers);
                        chatAddStickerFragment.setOnItemClickListener(chatFragment.getChatOnClickStikerListener());
                        fragmentsByType.put(TypePanel.STICKER, chatAddStickerFragment);
                    }
                    showFragment(fragmentsByType.get(TypePanel.STICKER));
                    break;

                default:
                    break;
            }
        }

        @Override
        public void setStickers(List<Sticker> stickers) {
            this.stickers = stickers;
        }
    }

    public final void setKeyboardListener(final OnKeyboardVisibilityListener listener) {
        // Watches the first child of the content view; every layout pass measures the window's
        // visible frame.
        final View activityRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        activityRootView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            private final Rect visibleFrame = new Rect();
                            private boolean keyboardOpen;

                            @Override
                            public void onGlobalLayout() {
                                activityRootView.getWindowVisibleDisplayFrame(visibleFrame);

                                // Counts the keyboard as open when the root height exceeds the
                                // visible frame height by more than 100 px. Example: root 1920
                                // with a frame of 75..1000 gives 995, so open; a frame of 75..1920
                                // gives 75, so closed.
                                boolean isOpen = activityRootView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top) > 100;
                                // Caches the last result so the listener fires only on
                                // transitions, not on every layout pass.
                                if (isOpen != keyboardOpen) {
                                    keyboardOpen = isOpen;
                                    listener.onVisibilityChanged(isOpen);
                                }
                            }
                        });
    }


}
