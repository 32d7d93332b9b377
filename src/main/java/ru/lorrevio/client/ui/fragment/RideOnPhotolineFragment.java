/*
 * Lets the user pick one of their photos and a count, add a short comment and post them to the
 * photoline. Each resume asks the data service for the form, and onResponseReceive hands the
 * loaded form to bindForm. bindForm builds the thumbnail strip from the photo_id field and the
 * count selector from the number field. The ride button checks the coin balance against the chosen
 * count and then posts JSON built by buildRequestJson. A post reply without a form returns the
 * published IDs and participants to the calling activity and closes it.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.formbuilder.Block;
import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.model.formbuilder.Variant;
import ru.lorrevio.client.model.response.v5.RidePhotolineResponse;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.formbuilder.widget.dialog.SingleSelectDialogFragment;
import ru.lorrevio.client.util.LogHelper;

public class RideOnPhotolineFragment extends MambaFragment {

    /**
     * Kept from onCreateView so bindPhotos can inflate thumbnails after the form arrives.
     */
    private LayoutInflater mLayoutInflater;
    private FormBuilder mFormBuilder;

    /**
     * Form fields located by their formField name, number for the count and photo_id for the
     * photos. mPhotoField is reset on every bind, but mNumberField keeps its old value when a new
     * form lacks a number field.
     */
    private Field mNumberField;
    private Field mPhotoField;
    /**
     * The chosen count; every bind resets it to the field's first variant, and only the selection
     * dialog changes it afterwards.
     */
    private Variant mSelectedNumberVariant;

    /**
     * The photo to publish; thumbnails are matched against it by key, not by object.
     */
    private Variant mSelectedPhoto;
    /**
     * Maps each photo variant of the current form to its clickable thumbnail view so the highlight
     * can be redrawn; bindPhotos rebuilds it on every bind.
     */
    private Map<Variant, View> mThumbnailViews = new HashMap<Variant, View>();

    @InjectView(R.id.photos_strip)
    LinearLayout mPhotosStrip;
    @InjectView(R.id.txt_counts_spinner)
    TextView mCountsSpinner;
    @InjectView(R.id.edt_comment)
    EditText mMessageEdit;
    @InjectView(R.id.txt_counter)
    TextView mCounterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_ride_on_photoline, container, false);
        return wrapInLayoutSwitcher(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initCommentCounter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the form and bindPhotos has to
        // carry the earlier pick across.
        requestForm();
    }

    /**
     * Shows how many characters remain out of 80, so a 12-character comment shows 68. The value is
     * refreshed after each edit and also written once up front, so the counter is right before any
     * typing.
     */
    private void initCommentCounter() {
        mMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCounterView.setText(String.valueOf(80 - mMessageEdit.getText().length()));
            }
        });
        mCounterView.setText(String.valueOf(80 - mMessageEdit.getText().length()));
    }

    private void requestForm() {
        showLoadingView();
        // The reply arrives later as a broadcast matching getIntentFilter and is handled in
        // onResponseReceive.
        startDataService(null, null, "api.v5.photoline.get.action");
    }

    /**
     * bindPhotos runs before the check below because the check reads the mPhotoField it sets. With
     * no photo to offer, an alert explains this, and either button closes the activity.
     */
    private void bindForm(FormBuilder formBuilder) {
        mFormBuilder = formBuilder;
        bindPhotos();
        bindCountsSpinner();
        if (mPhotoField == null || mPhotoField.variants == null || mPhotoField.variants.size() == 0) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity a = getActivity();
                    if (a != null) {
                        a.finish();
                    }
                }
            };
            new DialogsManager.AlertDialogBuilder(getMambaActivity())
                    .setDialogMode(DialogsManager.DialogMode.ALERT_DIALOG)
                    .setMessage(R.string.photoline_no_user_photo)
                    .setPositiveListener(listener)
                    .setNegativeListener(listener)
                    .show();
        }

    }

    private void bindPhotos() {

        mPhotoField = null;
        // Search photo field:
        for (Block b : mFormBuilder.blocks) {
            // The break leaves only the inner loop, so when several blocks hold a photo_id field,
            // the first match in the last such block is kept.
            for (Field f : b.fields) {
                if (TextUtils.equals(f.formField, "photo_id")) {
                    mPhotoField = f;
                    break;
                }
            }
        }

        // Old thumbnails and their map entries are dropped together, so the map never points at
        // views that have left the strip.
        mThumbnailViews.clear();
        mPhotosStrip.removeAllViews();
        // A pick made before the reload stays only while the new form still offers it.
        String pickedKey = mSelectedPhoto == null ? null : mSelectedPhoto.key;
        // The earlier pick is remembered only by key, because the reloaded form brings new variant
        // objects.
        mSelectedPhoto = null;
        if (mPhotoField == null || mPhotoField.variants == null) {
            return;
        }

        // Creating dynamic part of form:
        for (final Variant photo : mPhotoField.variants) {
            View thumbnailView = mLayoutInflater.inflate(R.layout.view_ride_photoline_thumbnail, null, false);
            mPhotosStrip.addView(thumbnailView);

            ImageView img = (ImageView) thumbnailView.findViewById(R.id.img_thumbnail);
            // The photo's name is used as the image source and decoded at the giftSize dimension
            // in both directions.
            Glide.with(getActivity())
                    .load(photo.name)
                    .override(
                            getActivity().getResources().getDimensionPixelSize(R.dimen.giftSize),
                            getActivity().getResources().getDimensionPixelSize(R.dimen.giftSize))
                    .into(img);

            View thumbnailsButton = thumbnailView.findViewById(R.id.btn_thumbnail);
            mThumbnailViews.put(photo, thumbnailsButton);

            // A variant the form marks selected becomes the current pick; if several are marked,
            // the last one wins once the loop ends.
            if (photo.selected) {
                mSelectedPhoto = photo;
                updatePhotoSelection();
            }

            thumbnailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedPhoto = photo;
                    updatePhotoSelection();
                }
            });
        }
        // The earlier pick is looked up only when the form marked nothing. For example, a user who
        // chose key "7" before a resume keeps that photo if the reloaded form still lists "7".
        // Otherwise nothing is picked and updatePhotoSelection changes no highlight.
        if (mSelectedPhoto == null && pickedKey != null) {
            for (Variant photo : mPhotoField.variants) {
                if (TextUtils.equals(photo.key, pickedKey)) {
                    mSelectedPhoto = photo;
                }
            }
            updatePhotoSelection();
        }
    }

    /**
     * Highlights every thumbnail whose variant key equals the picked key and clears the rest; with
     * no pick, no thumbnail is touched.
     */
    private void updatePhotoSelection() {
        if (mSelectedPhoto != null) {
            for (Variant v : mThumbnailViews.keySet()) {
                mThumbnailViews.get(v).setSelected(TextUtils.equals(v.key, mSelectedPhoto.key));
            }
        }
    }

    private void bindCountsSpinner() {
        // Search number field:
        for (Block b : mFormBuilder.blocks) {
            for (Field f : b.fields) {
                if (TextUtils.equals(f.formField, "number")) {
                    mNumberField = f;
                    break;
                }
            }
        }
        // The label shows the field's stringValue rather than a variant name until the user picks
        // from the dialog.
        mSelectedNumberVariant = mNumberField.variants.get(0);
        mCountsSpinner.setText(String.valueOf(mNumberField.stringValue));
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The form load and the post reply both come through this one filter; onResponseReceive
        // tells them apart by which extra is present.
        IntentFilter iFilter = new IntentFilter("api.v5.photoline.get.action");
        iFilter.addAction("api.v5.photoline.form.post.action");
        return iFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        showNormalView();
        if (intent.hasExtra("api.v5.photoline.get.action")) {
            FormBuilder response = (FormBuilder) intent.getParcelableExtra("api.v5.photoline.get.action");
            bindForm(response);
        } else if (intent.hasExtra("api.v5.photoline.form.post.action")) {
            RidePhotolineResponse response =
                    (RidePhotolineResponse) intent.getParcelableExtra("api.v5.photoline.form.post.action");
            // Any server message is shown in both outcomes, and a reply that still carries a form
            // leaves the screen open.
            if (!TextUtils.isEmpty(response.message)) {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
            if (response.form == null) {
                // If we published images successfully we returning to parent activity
                Intent resultData = new Intent();
                // The caller receives the published IDs and the participant list under these
                // extras together with RESULT_OK.
                resultData.putIntegerArrayListExtra("EXTRA_PUBLISHED_IDS", response.publishedIds);
                resultData.putParcelableArrayListExtra("EXTRA_PUBLISHED_PARTICIPANTS", response.participants);
                Activity parent = getActivity();
                parent.setResult(Activity.RESULT_OK, resultData);
                parent.finish();
            }
        }
    }

    @OnClick(R.id.txt_counts_spinner)
    public void onSpinnerClick() {
        // The dialog gets the number field and the current choice through its arguments. The
        // variant the user picks replaces mSelectedNumberVariant, and its name becomes the label.
        Bundle args = new Bundle();
        args.putParcelable("formbuilder.field", mNumberField);
        args.putParcelable("formbuilder.variant", mSelectedNumberVariant);
        SingleSelectDialogFragment dialog = SingleSelectDialogFragment.newInstance(args);
        dialog.setVariantSelectionListener(new SingleSelectDialogFragment.VariantSelectionListener() {
            @Override
            public void variantSelected(Variant variant) {
                mSelectedNumberVariant = variant;
                mCountsSpinner.setText(mSelectedNumberVariant.name);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "photoline-counts-dialog");
    }

    @OnClick(R.id.btn_ride)
    public void onRideButtonClick() {
        // Without photos, an alert repeats the bindForm message; without a picked thumbnail, the
        // click does nothing.
        if (mPhotoField == null || mPhotoField.variants == null || mPhotoField.variants.size() == 0) {
            final MambaActivity activity = getMambaActivity();
            if (activity != null) {
                DialogsManager.showAlertDialog(activity, R.string.photoline_no_user_photo);
            }
            return;
        }
        if (mSelectedPhoto == null) {
            return;
        }
        // The count's variant name is read as a number and compared with the balance as whole
        // coins. A balance of 3 with a count of 5 opens the buy-coins dialog, whose button leads
        // to the coins screen, while a balance of 5 posts the request.
        int coins = (int) MambaApplication.getSettings().getUserBalance();
        int photosCount = Integer.parseInt(mSelectedNumberVariant.name);
        if (coins < photosCount) {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getMambaActivity().openCoinsActivity();
                }
            };
            DialogsManager.showBuyCoinsDialog(getMambaActivity(), listener);
        } else {
            try {
                String requestPackage = buildRequestJson();
                Bundle params = new Bundle();
                params.putString("jsonString", requestPackage);
                startDataService(null, params, "api.v5.photoline.form.post.action");
            } catch (JSONException e) {
                // A JSON failure is only logged, so no request is sent and the screen stays as it
                // was.
                LogHelper.e(TAG, "JSONException: " + e.getMessage());
            }
        }

    }

    /**
     * Produces {"addPhoto":{"photo_id":key,"number":count,"text":comment}} and relies on
     * onRideButtonClick having checked that a photo is picked.
     */
    private String buildRequestJson() throws JSONException {
        JSONObject block = new JSONObject();
        JSONObject request = new JSONObject();

        block.put("photo_id", mSelectedPhoto.key);
        block.put("number", mSelectedNumberVariant.name);
        block.put("text", mMessageEdit.getText().toString());
        request.put("addPhoto", block);

        return request.toString();
    }


}
