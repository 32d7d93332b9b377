/*
 * Base for full-screen photo sliders. onCreate reads the user id, the incognito flags, the photo
 * list, the start position, the chosen photo, the album list and the profile id from the launching
 * intent. It then calls initUI, which builds the layout, asks the subclass for a pager adapter,
 * jumps to the start page and titles it through updateTitle. After that, each page change reaches
 * onPageSelected and re-titles the screen. Replies to the two actions in getIntentFilter arrive in
 * onResponseReceive, where they are shown as a toast or an incognito message.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.model.Album;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.model.message.MessagePhoto;
import ru.lorrevio.client.model.response.IncognitoResponse;
import ru.lorrevio.client.model.response.MessageResponse;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.RefreshIconColor;
import ru.lorrevio.client.ui.widget.ImageViewTouchViewPager;
import ru.lorrevio.client.util.IncognitoUtils;

/**
 * Photoview parent class. Provides slider functionality
 *
 */
@ShowActionBar(
        hideAppMenu = true,
        homeAction = ActionBarHomeAction.GO_BACK)
@ShowRefreshAction(iconColor = RefreshIconColor.LIGHT)
public abstract class PhotoViewActivity extends MambaActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra key; onCreate reads the start position with this same literal.
     */
    public static final String POSITION = "position";

    /**
     * Set to -1 when the intent has no userId. It is compared with the signed-in user's id to
     * choose how the incognito button behaves.
     */
    protected int mUserId;

    protected FragmentStatePagerAdapter mAdapter;

    /**
     * Page to open first, taken from the position extra (default 0). Subclasses may overwrite it
     * in getPagerAdapter, which runs before setCurrentItem uses it.
     */
    protected int mGlobalPosition;

    /**
     * Page now shown, recorded by the subclasses' updateTitle.
     */
    protected int mPosition;

    protected ArrayList<MessagePhoto> mPhotos;

    protected ImageViewTouchViewPager mViewPager;

    protected Photo mPhoto;

    protected ArrayList<Album> mAlbums;

    protected ImageButton mBtnIncognito;

    protected boolean mIncognitoOn;

    protected boolean mIncognitoCanView;
    /**
     * Profile id, or -1 if absent. It is sent with the outgoing-status request and passed to the
     * incognito message.
     */
    private int anketaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content view is set, which initUI does
        // later in this method.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        mUserId = getIntent().getIntExtra("userId", -1);
        mIncognitoOn = getIntent().getBooleanExtra("EXTRA_INCONITO_ON", false);
        mIncognitoCanView = getIntent().getBooleanExtra("EXTRA_INCONITO_CAN_VIEW", false);

        this.mPhotos = getIntent().getParcelableArrayListExtra("EXTRA_PHOTOS");
        this.mGlobalPosition = getIntent().getIntExtra("position", 0);
        this.mPhoto = getIntent().getParcelableExtra("EXTRA_PHOTO");
        this.mAlbums = getIntent().getParcelableArrayListExtra("EXTRA_ALBUMS_LIST");
        anketaId = getIntent().getIntExtra("EXTRA_ANKETA_ID",-1);
        // Runs last so that getPagerAdapter and updateTitle in subclasses see every extra read
        // above.
        initUI();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("api.method.ignore.anketaId.send.post.action");
        intentFilter.addAction("api.method.ignore.anketaId.outgoing.status.get.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // Both extras are checked separately, so one intent carrying both shows the toast and the
        // incognito message.
        if(intent.hasExtra("api.method.ignore.anketaId.send.post.action")){
            MessageResponse messageResponse = intent.getParcelableExtra("api.method.ignore.anketaId.send.post.action");
            Toast.makeText(this,messageResponse.message, Toast.LENGTH_SHORT).show();
        }
        if(intent.hasExtra("api.method.ignore.anketaId.outgoing.status.get.action")){
            IncognitoResponse incognitoResponse = intent.getParcelableExtra("api.method.ignore.anketaId.outgoing.status.get.action");
            IncognitoUtils.showIncognitoMessage(this, incognitoResponse, anketaId);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public ImageViewTouchViewPager getViewPager() {
        return mViewPager;
    }

    protected void initUI() {
        setContentView(R.layout.photos_gallery);
        ActionBar actionBar = getSupportActionBar();
        // The bar is semi-transparent and drawn over the photos because of the overlay feature
        // requested in onCreate.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.MambaBlackTransparent60)));
        mAdapter = getPagerAdapter();
        mViewPager = (ImageViewTouchViewPager)findViewById(R.id.image_pager);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mGlobalPosition, true);
        // Titles the start page directly instead of waiting for a page-change callback.
        updateTitle(mGlobalPosition);
        mBtnIncognito = (ImageButton) findViewById(R.id.btn_incognito);
        // Must come after the findViewById above, because setupIncognitoButton uses mBtnIncognito
        // without a null check.
        setupIncognitoButton();
    }

    /**
     * Shows or hides the incognito button and sets its click action
     */
    private void setupIncognitoButton() {
        // Case trace for incognito on. Viewing one's own photos with mIncognitoCanView false: the
        // second setOnClickListener replaces the first, so a click requests the outgoing status
        // instead of toasting. Own photos with mIncognitoCanView true keep the toast. Someone
        // else's photos with mIncognitoCanView true hide the button.
        if(mIncognitoOn){
            mBtnIncognito.setVisibility(View.VISIBLE);
            if(mUserId == MambaApplication.getSettings().getUserID()){
                mBtnIncognito.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), R.string.incognito_on, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if(!mIncognitoCanView){
                mBtnIncognito.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IncognitoUtils.getOutgoingStatusMethod(getApplicationContext(), anketaId);
                    }
                });
            }
            if(mIncognitoCanView && mUserId != MambaApplication.getSettings().getUserID()){
                mBtnIncognito.setVisibility(View.GONE);
            }
        }else{
            mBtnIncognito.setVisibility(View.GONE);
        }
    }

    /**
     * Overrides the visibility chosen in setupIncognitoButton; initUI must have run so that
     * mBtnIncognito is set.
     */
    public void setIncognitoButtonVisibility(boolean isVisible) {
        mBtnIncognito.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called once from initUI, before mGlobalPosition is applied to the pager.
     */
    protected abstract FragmentStatePagerAdapter getPagerAdapter();

    /**
     * Called from initUI with the start page and from onPageSelected on every page change.
     */
    public abstract void updateTitle(int position);

}
