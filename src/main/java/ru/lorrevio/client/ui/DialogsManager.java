/*
 * Collects the app's dialog entry points as static helpers built on two mechanisms: plain
 * AlertDialog.Builder dialogs that are shown at once, and DialogFragment subclasses that are
 * attached through the activity's support FragmentManager. Most fragment paths first check
 * ctx.isStateSaved() and silently drop the dialog when it returns true, because the support
 * library rejects a fragment transaction committed after state saving. The nested adapter, edit
 * and alert builders each create their fragment in the constructor and forward every setter to it.
 * They attach it only in show(), so all setters must run before show(). showBuyCoinsDialog chains
 * an asynchronous product load, a confirm dialog and a choice dialog that starts a purchase.
 */
package ru.lorrevio.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.List;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.purchase.MarketProduct;
import ru.lorrevio.client.model.response.TipsMessage;
import ru.lorrevio.client.ui.activity.GetVipActivity;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.fragment.dialog.AdapterDialogFragment;
import ru.lorrevio.client.ui.fragment.dialog.AlertDialogFragment;
import ru.lorrevio.client.ui.fragment.dialog.ChoiceDialogFragment;
import ru.lorrevio.client.ui.fragment.dialog.ChooseMainPhotoMethodDialogFragment;
import ru.lorrevio.client.ui.fragment.dialog.ChoosePhotoMethodDialogFragment;
import ru.lorrevio.client.ui.fragment.dialog.EditDialogFragment;
import ru.lorrevio.client.ui.fragment.dialog.InvisibleVisitorDialogFragment;
import ru.lorrevio.client.ui.fragment.dialog.InviteVoteDialog;
import ru.lorrevio.client.ui.fragment.dialog.MambaDialogFragment;
import ru.lorrevio.client.ui.fragment.dialog.TipsDialogFragment;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MarketUtils;

/**
 * Not instantiable; every entry point is static and takes the activity that hosts the dialog.
 */
public final class DialogsManager {

    /**
     * Three distinct public int constants, 0, 1 and 2, named for the album, gallery and camera
     * photo sources.
     */
    public static final int ALBUM_METHOD_TAG = 0;
    public static final int GALLERY_METHOD_TAG = 1;
    public static final int CAMERA_METHOD_TAG = 2;

    /**
     * Tag for LogHelper.e calls; it holds the fully qualified class name.
     */
    private static final String logTag = DialogsManager.class.getName().toString();

    private DialogsManager() {

    }

    /**
     * Builds the fragment from tipsMessage and shows it under the tag "tips-dialog". When state is
     * already saved the call is a no-op, because show() would commit a transaction the
     * FragmentManager refuses after onSaveInstanceState.
     */
    public static void showTipsDialog(MambaActivity ctx, TipsMessage tipsMessage) {
        if (!ctx.isStateSaved()) {
            TipsDialogFragment tipsFragment = TipsDialogFragment.newInstance(tipsMessage);
            tipsFragment.show(ctx.getSupportFragmentManager(), "tips-dialog");
        }
    }

    /**
     * Same saved-state guard as the tips dialog; the fragment takes no arguments.
     */
    public static void showVoteDialog(MambaActivity ctx) {
        if (!ctx.isStateSaved()) {
            InviteVoteDialog inviteVoteDialog = InviteVoteDialog.newInstance();
            inviteVoteDialog.show(ctx.getSupportFragmentManager(), "vote-dialog");
        }
    }

    /**
     * The false passed to AlertDialogBuilder makes the fragment non-cancelable, so the user must
     * press its single positive button. listener is forwarded unchanged and may be null.
     */
    public static void showMarketErrorDialog(MambaActivity ctx, String message, View.OnClickListener listener) {
        if (!ctx.isStateSaved()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(ctx, false)
                    .setDialogMode(DialogMode.ALERT_DIALOG)
                    .setMessage(message)
                    .setPositiveListener(listener);
            builder.show();
        }
    }

    /**
     * The selection listener goes straight into the fragment constructor rather than through a
     * setter.
     */
    public static void showChoosePhotoMethodDialog(MambaActivity ctx,
            AdapterDialogSelectionListener listener) {
        if (!ctx.isStateSaved()) {
            ChoosePhotoMethodDialogFragment frag = new ChoosePhotoMethodDialogFragment(listener);
            frag.show(ctx.getSupportFragmentManager(), "choose-photo-method-dlg");
        }
    }

    /**
     * showFromAlbum is forwarded to the fragment constructor together with the listener.
     */
    public static void showChooseMainPhotoMethodDialog(MambaActivity ctx,
            AdapterDialogSelectionListener listener, boolean showFromAlbum) {
        if (!ctx.isStateSaved()) {
            ChooseMainPhotoMethodDialogFragment frag = new ChooseMainPhotoMethodDialogFragment(listener, showFromAlbum);
            frag.show(ctx.getSupportFragmentManager(), "choose-main-photo-method-dlg");
        }
    }

    /**
     * Shown immediately as a plain AlertDialog, not a fragment, with the attention title and one
     * OK button. Its null listener means OK only dismisses the dialog.
     */
    public static void showAlertDialog(MambaActivity ctx, int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(R.string.attention_label);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Same as the resource-id variant, but the message is already text.
     */
    public static void showAlertDialog(MambaActivity ctx, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(R.string.attention_label);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * listener runs when OK is pressed; AlertDialog dismisses the dialog after the click either
     * way.
     */
    public static void showAlertDialog(MambaActivity ctx, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(R.string.attention_label);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, listener);
        builder.show();
    }

    /**
     * The parameter named messageResId is a String here, so setMessage receives the text itself,
     * not a resource id.
     */
    public static void showAlertDialog(MambaActivity ctx, int titleResId, String messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * A Spanned message keeps its styling spans, such as links or bold ranges, in the dialog body.
     */
    public static void showAlertDialog(MambaActivity ctx, int titleResId, Spanned messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Both the title and the message are resolved from resources by the builder.
     */
    public static void showAlertDialog(MambaActivity ctx, int titleResId, int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * The title is fixed to the attention label, and positiveListener is attached to OK.
     */
    public static void showAlertDialog(MambaActivity ctx, int messageResId,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(R.string.attention_label);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.ok, positiveListener);
        builder.show();
    }

    /**
     * The caller chooses both resources; OK runs positiveListener.
     */
    public static void showAlertDialog(MambaActivity ctx, int titleResId, int messageResId,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.ok, positiveListener);
        builder.show();
    }

    /**
     * The title is a resource while the message is already text.
     */
    public static void showAlertDialog(MambaActivity ctx, int titleResId, String message,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(titleResId);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, positiveListener);
        builder.show();
    }

    /**
     * Resolves the message with ctx.getString and delegates to the String overload, so the title
     * becomes the attention label.
     */
    public static void showConfirmDialog(MambaActivity ctx, int messageResId,
            DialogInterface.OnClickListener positiveListener) {

        showConfirmDialog(ctx, ctx.getString(messageResId), positiveListener);

    }

    /**
     * Resolves both ids to text and delegates to the title-and-message String overload.
     */
    public static void showConfirmDialog(MambaActivity ctx, int titleId, int messageResId,
            DialogInterface.OnClickListener positiveListener) {

        showConfirmDialog(ctx, ctx.getString(titleId), ctx.getString(messageResId), positiveListener);

    }

    /**
     * OK runs positiveListener; Cancel has a null listener and only dismisses, so the caller
     * learns of cancellation only by the missing callback.
     */
    public static void showConfirmDialog(MambaActivity ctx, String title, String message,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, positiveListener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Same two buttons as the titled overload, but the title is the fixed attention label.
     */
    public static void showConfirmDialog(MambaActivity ctx, String message,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(R.string.attention_label);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, positiveListener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * The buy button runs buttonListener, while the negative button is labelled OK and only closes
     * the dialog.
     */
    public static void showBuyCoinsDialog(MambaActivity ctx, DialogInterface.OnClickListener buttonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        builder.setTitle(R.string.app_menu_photoline);
        builder.setMessage(R.string.dialog_no_coins_message);
        builder.setPositiveButton(R.string.dialog_no_coins_buy_button, buttonListener);
        builder.setNegativeButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Everything waits on MarketUtils.waitForProducts. The saved-state check applies only at call
     * time; the later AlertDialogBuilder.show() calls repeat it themselves.
     */
    public static void showBuyCoinsDialog(final MambaActivity activity) {
        if (!activity.isStateSaved()) {

            MarketUtils.waitForProducts(activity, true, false, new MarketUtils.MarketCallback() {

                @Override
                public void onStart() {
                    // Both onSuccess and onFailure dismiss this loading dialog first, so each of
                    // the two outcomes closes it.
                    activity.showLoadingDialog();
                }

                @Override
                public void onSuccess() {
                    activity.dismissProgressDialog();

                    // show dialog
                    View.OnClickListener buyCoinsListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // choice coins
                            ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance();
                            // Configures the choice fragment before any rows exist; position 0
                            // refers to the first product added by the loop below.
                            dialog.setTitle(R.string.app_menu_coins);
                            dialog.setIsInstantSelection(false);
                            dialog.setSelectedPosition(0);

                            // Products are read when the buy button is clicked, not when onSuccess
                            // fired. The same list is captured for the selection callback, so a
                            // position maps back to the row built from it. For example, with three
                            // products, picking position 2 buys products.get(2).
                            final List<MarketProduct> products = MambaApplication.getSettings()
                                    .getProducts(false);
                            for (MarketProduct product : products) {
                                // Each row label is the coin count, so product.coins of 100 gives
                                // "100 coins"; product.price is passed as the second value.
                                dialog.addChoice(String.format("%d coins", product.coins), product.price);
                            }
                            dialog.setOnItemSelectedListener(new ChoiceDialogFragment.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(int position) {
                                    MarketProduct product = products.get(position);
                                    // Starts the purchase with the chosen product's id; the third
                                    // argument is null.
                                    MarketUtils.purchaseProduct(activity, product.productId, null);
                                }
                            });
                            dialog.show(activity.getSupportFragmentManager(), "ChoiceDialog");
                        }
                    };

                    // The one-argument constructor makes this confirm dialog cancelable. Its
                    // negative button has a null listener, so only the buy button continues the
                    // flow.
                    new AlertDialogBuilder(activity)
                            .setDialogMode(DialogMode.CONFIRM_DIALOG)
                            .setTitle(R.string.market_buy_coins_title)
                            .setMessage(R.string.dialog_no_coins_message)
                            .setNegativeListener(R.string.market_buy_coins_cancel, null)
                            .setPositiveListener(R.string.dialog_no_coins_buy_button, buyCoinsListener)
                            .show();

                }

                @Override
                public void onFailure() {
                    // On failure, a non-cancelable error alert with a null positive listener
                    // replaces the loading dialog.
                    activity.dismissProgressDialog();

                    // show error dialog
                    new AlertDialogBuilder(activity, false)
                            .setDialogMode(DialogMode.ALERT_DIALOG)
                            .setMessage(R.string.market_buy_coins_error)
                            .setPositiveListener(null)
                            .show();
                }
            });
        }
    }

    /**
     * The message and button-text resource ids and the button listener all go into the fragment
     * constructor.
     */
    public static void showInvisibleVisitorDialog(MambaActivity ctx, int messageResId, int settingsButtonTextResId,
            View.OnClickListener settingsButtonListener) {
        if (!ctx.isStateSaved()) {
            InvisibleVisitorDialogFragment frag = new InvisibleVisitorDialogFragment(messageResId,
                    settingsButtonTextResId, settingsButtonListener);
            frag.show(ctx.getSupportFragmentManager(), "invisible-visitor-dlg");
        }
    }

    /**
     * Cancelable fragment confirm dialog that configures only the negative button, with
     * caller-chosen text and listener. The saved-state check happens inside
     * AlertDialogBuilder.show().
     */
    @Deprecated
    public static void showConfirmDialog(MambaActivity ctx, int titleResId, String message,
            int negativeBtnResTextId, View.OnClickListener negativeListener) {
        AlertDialogBuilder builder = new AlertDialogBuilder(ctx, true)
                .setDialogMode(DialogMode.CONFIRM_DIALOG)
                .setTitle(titleResId)
                .setMessage(message)
                .setNegativeListener(negativeBtnResTextId, negativeListener);
        builder.show();
    }

    /**
     * Rather than checking isStateSaved, this wraps the fragment show and logs an
     * IllegalStateException or NullPointerException, so a failed show never reaches the caller.
     */
    public static void showCopyToClipboardDialog(MambaActivity ctx, View.OnClickListener positiveListener) {
        try {
            CopyToClipboardFragment.newInstance()
                    .setOnClickListener(positiveListener)
                    .show(ctx.getSupportFragmentManager(), "copyToClipboard");
        } catch (IllegalStateException e) {
            LogHelper.e(logTag, "showCopyToClipboardDialog", e);
        } catch (NullPointerException e) {
            LogHelper.e(logTag, "showCopyToClipboardDialog", e);
        }
    }

    /**
     * A one-button fragment: a click on btn_copy is forwarded to clickListener, and then the
     * fragment dismisses itself.
     */
    public static class CopyToClipboardFragment extends MambaDialogFragment implements View.OnClickListener {

        public static CopyToClipboardFragment newInstance() {
            return new CopyToClipboardFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the dialog machinery adds the returned view itself.
            View view = inflater.inflate(R.layout.copy_to_clipboard_dialog, container, false);
            view.findViewById(R.id.btn_copy).setOnClickListener(this);
            return view;
        }

        /**
         * Package-private and set through the chained setter before show(); it may stay null.
         */
        View.OnClickListener clickListener;

        /**
         * Returns this so the call can be chained between newInstance() and show().
         */
        public CopyToClipboardFragment setOnClickListener(View.OnClickListener onClickListener) {
            clickListener = onClickListener;
            return this;
        }

        @Override
        public void onClick(View v) {
            // A null listener is allowed; the button then only dismisses the fragment.
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            dismiss();
        }
    }

    /**
     * Shortcut for AdapterDialogBuilder with a resource title; the dialog is skipped when state is
     * saved.
     */
    public static void showAdapterDialog(MambaActivity ctx, int titleId, ListAdapter adapter,
            AdapterDialogSelectionListener listener) {
        AdapterDialogBuilder builder = new AdapterDialogBuilder(ctx, listener)
                .setTitle(titleId)
                .setAdapter(adapter);
        builder.show();
    }

    /**
     * Wraps an AdapterDialogFragment that lists the rows of a ListAdapter and reports the chosen
     * position through AdapterDialogSelectionListener.
     */
    public static class AdapterDialogBuilder implements DialogBuilder {

        /**
         * Holds the activity given to this builder's constructor. show() uses that value.
         */
        private final MambaActivity activity;
        /**
         * Created once in the constructor; the setters mutate it and show() attaches this same
         * instance.
         */
        private AdapterDialogFragment dialogFragment;

        /**
         * The listener is fixed at construction through newInstance, since the builder has no
         * setter to replace it.
         */
        public AdapterDialogBuilder(MambaActivity ctx, AdapterDialogSelectionListener listener) {
            activity = ctx;
            dialogFragment = AdapterDialogFragment.newInstance(listener);
        }

        public AdapterDialogBuilder setTitle(int titleResId) {
            dialogFragment.setTitle(titleResId);
            return this;
        }

        public AdapterDialogBuilder setTitle(String title) {
            dialogFragment.setTitle(title);
            return this;
        }

        public AdapterDialogBuilder setAdapter(ListAdapter adapter) {
            dialogFragment.setAdapter(adapter);
            return this;
        }

        @Override
        public void show() {
            // Skipped silently when state is saved; otherwise added under the tag "adapter-dlg".
            if (!activity.isStateSaved()) {
                dialogFragment.show(activity.getSupportFragmentManager(), "adapter-dlg");
            }
        }
    }

    /**
     * Same build-then-show pattern for a text-input fragment; the listener type declares
     * complete(String) for the entered value.
     */
    public static class EditDialogBuilder implements DialogBuilder {

        private final MambaActivity activity;

        private EditDialogFragment dialogFragment;

        public EditDialogBuilder(MambaActivity ctx, EditDialogPositiveListener listener) {
            activity = ctx;
            dialogFragment = EditDialogFragment.newInstance(listener);
        }

        public EditDialogBuilder setTitle(int titleResId) {
            dialogFragment.setTitle(titleResId);
            return this;
        }

        public EditDialogBuilder setTitle(String title) {
            dialogFragment.setTitle(title);
            return this;
        }

        public EditDialogBuilder setMessage(int message) {
            dialogFragment.setMessage(message);
            return this;
        }

        public EditDialogBuilder setMessage(String message) {
            dialogFragment.setMessage(message);
            return this;
        }

        /**
         * setSingleLine and setLinesCount are forwarded independently; how they combine is decided
         * inside EditDialogFragment.
         */
        public EditDialogBuilder setSingleLine(boolean singleLine) {
            dialogFragment.setSingleLine(singleLine);
            return this;
        }

        public EditDialogBuilder setLinesCount(int count) {
            dialogFragment.setLinesCount(count);
            return this;
        }

        public EditDialogBuilder setGravity(int gravity) {
            dialogFragment.setGravity(gravity);
            return this;
        }

        public EditDialogBuilder setHint(CharSequence hint) {
            dialogFragment.setHint(hint);
            return this;
        }

        public EditDialogBuilder setHint(int hintResId) {
            dialogFragment.setHint(hintResId);
            return this;
        }

        @Override
        public void show() {
            // Skipped when state is saved; otherwise added under the tag "edit-dialog".
            if (!activity.isStateSaved()) {
                dialogFragment.show(activity.getSupportFragmentManager(), "edit-dialog");
            }
        }
    }

    /**
     * Builder over AlertDialogFragment used for both alert and confirm modes; buttons are
     * configured with View.OnClickListener, not DialogInterface listeners.
     */
    public static class AlertDialogBuilder implements DialogBuilder {

        private final MambaActivity activity;

        private AlertDialogFragment dialogFragment;

        /**
         * Defaults to a cancelable dialog.
         */
        public AlertDialogBuilder(MambaActivity ctx) {
            this(ctx, true);
        }

        public AlertDialogBuilder(MambaActivity ctx, boolean cancelable) {
            activity = ctx;
            dialogFragment = AlertDialogFragment.newInstance(cancelable);
        }

        /**
         * Overrides the cancelable flag given to the constructor, because it writes to the same
         * fragment.
         */
        public AlertDialogBuilder setCancelable(boolean cancelable) {
            dialogFragment.setCancelable(cancelable);
            return this;
        }

        public AlertDialogBuilder setTitle(String title) {
            dialogFragment.setTitle(title);
            return this;
        }

        public AlertDialogBuilder setTitle(int title) {
            dialogFragment.setTitle(title);
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            dialogFragment.setMessage(message);
            return this;
        }

        public AlertDialogBuilder setMessage(Spanned message) {
            dialogFragment.setMessage(message);
            return this;
        }

        public AlertDialogBuilder setMessage(int message) {
            dialogFragment.setMessage(message);
            return this;
        }

        /**
         * This overload sets no button text; the other two take the label as a string or a
         * resource id.
         */
        public AlertDialogBuilder setPositiveListener(View.OnClickListener listener) {
            dialogFragment.setPositiveListener(listener);
            return this;
        }

        public AlertDialogBuilder setPositiveListener(String btnText, View.OnClickListener listener) {
            dialogFragment.setPositiveListener(btnText, listener);
            return this;
        }

        public AlertDialogBuilder setPositiveListener(int resId, View.OnClickListener listener) {
            dialogFragment.setPositiveListener(resId, listener);
            return this;
        }

        public AlertDialogBuilder setNegativeListener(View.OnClickListener listener) {
            dialogFragment.setNegativeListener(listener);
            return this;
        }

        public AlertDialogBuilder setNegativeListener(String btnText, View.OnClickListener listener) {
            dialogFragment.setNegativeListener(btnText, listener);
            return this;
        }

        public AlertDialogBuilder setNegativeListener(int resId, View.OnClickListener listener) {
            dialogFragment.setNegativeListener(resId, listener);
            return this;
        }

        /**
         * Callers in this class pair CONFIRM_DIALOG with a negative button, and ALERT_DIALOG with
         * only a positive one.
         */
        public AlertDialogBuilder setDialogMode(DialogMode mode) {
            dialogFragment.setDialogMode(mode);
            return this;
        }

        @Override
        public void show() {
            // Skipped when state is saved; otherwise added under the tag "alert".
            if (!activity.isStateSaved()) {
                dialogFragment.show(activity.getSupportFragmentManager(), "alert");
            }
        }
    }

    /**
     * Returns an unshown spinner dialog that the caller must show. Back cancels it and runs
     * onCancelListener, but a touch outside does not.
     */
    @Deprecated
    public static ProgressDialog createProgressDialog(Activity activity, String message,
            DialogInterface.OnCancelListener onCancelListener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setOnCancelListener(onCancelListener);
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Callback type held by EditDialogBuilder's fragment.
     */
    public interface EditDialogPositiveListener {
        public void complete(String value);
    }

    /**
     * Callback type taken by the adapter, photo-method dialog helpers and AdapterDialogBuilder.
     */
    public interface AdapterDialogSelectionListener {
        public void itemSelected(int position);
    }

    /**
     * The title is set only when non-empty; TextUtils.isEmpty treats null as empty too. No buttons
     * are added, so closing relies on the dialog's default cancel behaviour.
     */
    public static void showInternalErrorDialog(MambaActivity ctx, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MambaAlertDialogStyle);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        builder.show();
    }

    /**
     * The buy-VIP button starts GetVipActivity for a result with request code 1008, so the outcome
     * arrives in the activity's onActivityResult; Cancel only closes the dialog.
     */
    public static void showStickerVipDialog(final MambaActivity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MambaAlertDialogStyle);
        builder.setTitle(R.string.chat_sticker_vip_title);
        builder.setMessage(R.string.chat_sticker_vip_message);
        builder.setPositiveButton(R.string.serp_settings_get_vip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                activity.startActivityForResult(new Intent(activity, GetVipActivity.class), 1008);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Passed to AlertDialogFragment.setDialogMode to choose between the alert and confirm layouts.
     */
    public enum DialogMode {
        ALERT_DIALOG, CONFIRM_DIALOG;
    }

}
