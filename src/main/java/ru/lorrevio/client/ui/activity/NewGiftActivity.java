/*
 * Lets the user pick a gift for another user, add a comment and choose anonymity, then sends it
 * through DataService and handles payment. onCreate requests the gift list, or redraws from saved
 * state. When the list response arrives, stage becomes GIFT_LOAD and showGifts builds a shuffled
 * gift-to-cost map and one view per gift. A tap stores selectedGift, and the make-gift button
 * posts it. The post response drives handlePayType, which opens the SMS screen, sends a paid
 * request or shows an alert. The paid response shows its message, sets RESULT_OK and closes the
 * screen. giftResponse, stage and selectedGift are saved across recreation.
 */
package ru.lorrevio.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.Gift;
import ru.lorrevio.client.model.ShopItem;
import ru.lorrevio.client.model.payment.PayBySMS;
import ru.lorrevio.client.model.payment.PayType;
import ru.lorrevio.client.model.response.NewGiftResponse;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.DialogsManager;

@ShowActionBar
public class NewGiftActivity extends MambaActivity {

    @InjectView(R.id.gifts_strip)
    ViewGroup giftsStrip;

    @InjectView(R.id.chb_switcher)
    CheckBox anonCheckBox;

    @InjectView(R.id.et_gift_comment)
    EditText commentEdit;

    @InjectView(R.id.txt_counter)
    TextView charCounter;

    private LayoutInflater inflater;
    /**
     * Id of the user receiving the gift; it is sent as "userId" in the get bundle of every
     * request.
     */
    private long userId = 0;
    /**
     * Normally holds the list response. During onResponseReceive it briefly holds the post
     * response, which is what handlePayType reads.
     */
    private NewGiftResponse giftResponse;
    /**
     * A LinkedHashMap keeps the shuffled insertion order, so the strip shows gifts in that order.
     */
    private Map<Gift, Integer> giftCosts;
    /**
     * Saved across recreation. It is NONE until the list arrives and is set back to GIFT_LOAD
     * after each post, so a recreated screen redraws the list instead of repeating payment
     * handling.
     */
    private Stage stage = Stage.NONE;
    private Gift selectedGift;
    /**
     * Maps each shown gift to its button. updateSelection uses it to mark the chosen gift.
     */
    private Map<Gift, View> giftViews = new HashMap<Gift, View>();
    private List<ImageView> imageViews = new ArrayList<ImageView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_gift);
        inflater = LayoutInflater.from(this);
        // A missing extra yields -1, and the screen closes before any view setup or request. The
        // return is needed so nothing below runs on a finishing activity.
        userId = getIntent().getIntExtra("userId", -1);
        if (userId == -1) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            giftResponse = savedInstanceState.getParcelable("newGiftResponse");
            stage = (Stage) savedInstanceState.getSerializable("newGiftStage");
            selectedGift = savedInstanceState.getParcelable("current.gift.key");
        }
        // Runs on both paths, so the counter is set up whether the list is loaded fresh or
        // restored.
        initCommentField();
        // A null response means the list never arrived, so it is requested. Otherwise the saved
        // stage is redrawn without a network call.
        if (giftResponse == null) {
            showLoadingView();
            loadGifts();
        } else {
            showStage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("newGiftResponse", giftResponse);
        outState.putSerializable("newGiftStage", stage);
        outState.putParcelable("current.gift.key", selectedGift);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The response intent carries its result under the same key as its action, which is how
        // onResponseReceive tells the three requests apart.
        IntentFilter intentFilter = new IntentFilter("api.method.newgift.get.action");
        intentFilter.addAction("api.method.newgift.post.action");
        intentFilter.addAction("api.method.newgift.pay.post.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        if (intent.hasExtra("api.method.newgift.get.action")) { // получили список подарков
            giftResponse = intent.getParcelableExtra("api.method.newgift.get.action");
            stage = Stage.GIFT_LOAD;
            showStage();
        } else if (intent.hasExtra("api.method.newgift.post.action")) { // отправили бесплатный подарок
            // The post response replaces giftResponse, so handlePayType reads payType and options
            // from this response, not from the list response. The list and its stage are put back
            // afterwards so that recreating the screen redraws the list.
            NewGiftResponse listResponse = giftResponse;
            giftResponse = intent.getParcelableExtra("api.method.newgift.post.action");
            stage = Stage.GIFT_POST;
            showStage();
            giftResponse = listResponse;
            stage = Stage.GIFT_LOAD;
        } else if (intent.hasExtra("api.method.newgift.pay.post.action")) { // отправили оплаченный подарок
            // Reached only after sendPaidGift; showPostResult closes the screen.
            NewGiftResponse result = intent.getParcelableExtra("api.method.newgift.pay.post.action");
            showPostResult(result);
        }
    }

    @Override
    public void onRetry() { // перезагрузить при неудачной попытке
        // Retry only re-requests the list; a failed gift post is not resent.
        loadGifts();
    }

    private void showStage() {
        // NONE matches no case, so nothing is drawn until a list response arrives.
        switch (stage) {
        case GIFT_LOAD: showGifts(); break;
        case GIFT_POST: handlePayType(); break;
        }
    }

    private void initCommentField() {
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Shows characters left out of 60. For example, 15 typed characters give "45".
                charCounter.setText(String.valueOf(60 - commentEdit.getText().length()));
            }
        });
        // Sets the starting value, since the watcher only fires when the text changes.
        charCounter.setText(String.valueOf(60 - commentEdit.getText().length()));
    }

    @OnClick(R.id.btn_make_gift)
    public void makeGiftButtonClick() {
        // With no gift tapped yet, the click does nothing.
        if (selectedGift != null)
            sendGift();
    }

    /**
     * Sends the free-gift post. userId goes in the get bundle; the gift id, comment and hideAuthor
     * ("true" or "false" from the checkbox) go in the post bundle. The reply comes back under the
     * post action.
     */
    private void sendGift() {
        Intent intent = new Intent(this, DataService.class);
        intent.setAction("api.method.newgift.post.action");
        Bundle getParam = new Bundle();
        getParam.putString("userId", String.valueOf(userId));

        intent.putExtra("bundle_get", getParam);
        Bundle postParam = new Bundle();
        postParam.putString("id", String.valueOf(selectedGift.id));
        String comment = commentEdit.getText().toString();
        postParam.putString("comment", comment);
        postParam.putString("hideAuthor", String.valueOf(anonCheckBox.isChecked()));

        intent.putExtra("bundle_post", postParam);
        startService(intent);
    }

    /**
     * Same request as sendGift under the pay action, with "pay" set to "true". It is reached from
     * handlePayType, so the null check guards a selection lost before the response arrived.
     */
    private void sendPaidGift() {
        if (selectedGift != null) {
            Intent intent = new Intent(this, DataService.class);
            intent.setAction("api.method.newgift.pay.post.action");
            Bundle getParam = new Bundle();
            getParam.putString("userId", String.valueOf(userId));

            intent.putExtra("bundle_get", getParam);
            Bundle postParam = new Bundle();
            postParam.putString("id", String.valueOf(selectedGift.id));
            postParam.putString("pay", "true");
            String comment = commentEdit.getText().toString();
            postParam.putString("comment", comment);
            postParam.putString("hideAuthor", String.valueOf(anonCheckBox.isChecked()));

            intent.putExtra("bundle_post", postParam);
            startService(intent);
        }
    }

    private void loadGifts() {
        Intent intent = new Intent(this, DataService.class);
        intent.setAction("api.method.newgift.get.action");
        Bundle getParam = new Bundle();
        getParam.putString("userId", String.valueOf(userId));

        intent.putExtra("bundle_get", getParam);
        startService(intent);
    }

    /**
     * Costs must be built before rendering, because renderGiftViews iterates giftCosts.
     * updateSelection runs last so a restored selection is marked on the new buttons.
     */
    private void showGifts() {
        showNormalView();
        buildGiftCosts();
        renderGiftViews();
        updateSelection();
    }

    /**
     * Rebuilt on every call. An empty shop leaves the map empty and the strip blank.
     */
    private void buildGiftCosts() {
        giftCosts = new LinkedHashMap<Gift, Integer>(40);
        List<ShopItem> shop = new ArrayList<ShopItem>(giftResponse.shop);
        if (!shop.isEmpty()) {
            Map<Gift, Integer> tmpMap = new HashMap<Gift, Integer>();
            // Shop items are shuffled before flattening. A gift listed in several items keeps the
            // cost of the last one visited. For example, if g2 is in A (cost 5) and B (cost 10),
            // it shows 10 when B comes after A, and 5 otherwise.
            Collections.shuffle(shop);
            for (ShopItem shopItem : shop) {
                for (Gift gift : shopItem.gifts) {
                    tmpMap.put(gift, shopItem.cost);
                }
            }
            List<Gift> shuffledGifts = new ArrayList<Gift>(tmpMap.keySet());
            // Keys are shuffled again, because HashMap key order carries no randomness of its own.
            // Inserting them into the LinkedHashMap fixes that random order for display.
            Collections.shuffle(shuffledGifts);
            for (Gift gift : shuffledGifts) {
                giftCosts.put(gift, tmpMap.get(gift));
            }
        }
    }

    /**
     * Clears the strip and both collections first, so repeated calls, such as after recreation, do
     * not duplicate gift views.
     */
    private void renderGiftViews() {
        if (giftViews != null) {
            giftViews.clear();
        }
        giftsStrip.removeAllViews();
        imageViews.clear();
        for (final Gift gift : giftCosts.keySet()) {
            View giftView = inflater.inflate(R.layout.view_gift, null, false);
            giftsStrip.addView(giftView);

            ImageView giftImageView = (ImageView) giftView.findViewById(R.id.img_gift);
            final ProgressBar mProgressBar = (ProgressBar) giftView.findViewById(R.id.progress_gift);

            // The image address is built from the gift's imageName.
            String giftUrl = String.format("http://images.wambacdn.net/images/upload/gifts/120/%s.png", gift.imageName);

            Glide
                    .with(this)
                    .load(giftUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Both callbacks hide the spinner, on failure as well as success.
                        // Returning false leaves Glide's normal handling of the target in place.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(giftImageView);

            TextView coinTextView = (TextView) giftView.findViewById(R.id.txt_coin);
            coinTextView.setText(String.valueOf(giftCosts.get(gift)));

            View giftButton = giftView.findViewById(R.id.btn_gift);
            giftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping only selects the gift; sending waits for the make-gift button.
                    selectedGift = gift;
                    updateSelection();
                }
            });
            giftViews.put(gift, giftButton);
        }
    }

    /**
     * Gifts are compared by id, not by object, so a gift restored from the bundle still matches
     * its button in the freshly built map.
     */
    private void updateSelection() {
        if (selectedGift != null) {
            for (Gift gift : giftViews.keySet()) {
                giftViews.get(gift).setSelected(gift.id == selectedGift.id);
            }
        }
    }

    /**
     * SMS opens the SMS screen and leaves this one open. Account payment sends the paid request;
     * the screen closes with RESULT_OK once its response arrives. Other types show an alert and
     * stay open.
     */
    private void handlePayType() {
        // At this point giftResponse is the post response, so payType and options come from the
        // server's answer to the post.
        PayType payType = PayType.getEnum(giftResponse.payType);
        switch (payType) {
            case PAY_BY_SMS:
                startPayBySms(giftResponse.options.payBySMS);
                break;
            case PAY_BY_ACCOUNT:
                sendPaidGift();
                break;
            default: // такой вид оплаты не поддерживаем
                DialogsManager.showAlertDialog(this, R.string.sorry_no_pay_methods);
                break;
        }
    }

    private void startPayBySms(PayBySMS payBySMS) {
        Intent intent = new Intent(this, PayBySMSActivity.class);
        intent.putExtra("EXTRA_PAY_BY_SMS", payBySMS);
        // Passes a blue button background; PayBySMSActivity falls back to orange when this extra
        // is absent.
        intent.putExtra("EXTRA_BUTTON_BG_RES_ID", R.drawable.btn_blue_selector);
        this.startActivity(intent);
    }

    /**
     * The response message is shown as a toast, and RESULT_OK tells the caller the gift was sent.
     */
    private void showPostResult(NewGiftResponse response) {
        Toast.makeText(this, response.message, Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_OK);
        finish();
    }

    enum Stage {GIFT_LOAD, GIFT_POST, NONE}
}
