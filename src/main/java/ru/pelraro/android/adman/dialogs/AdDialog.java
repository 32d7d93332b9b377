/*
 * Shows a given ad view full-screen in a transparent dialog with no window title, under an
 * optional title bar whose text comes from ShowcaseResources. onCreate builds a RelativeLayout
 * that holds the title and the ad view. On dismissal the dialog drops the ad view and calls the
 * destroy listener once.
 */
package ru.pelraro.android.adman.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import ru.pelraro.android.adman.providers.FingerprintDataProvider;
import ru.pelraro.android.adman.resources.ShowcaseResources;
import ru.pelraro.android.adman.views.AdTitle;

public class AdDialog
	extends Dialog
	implements DialogInterface.OnDismissListener {

	public interface OnDestroyListener {
		public void onDestroy(AdDialog dialog);
	}

	private OnDestroyListener destroyListener;
	private View adView;
	/**
	 * This is static and never changed, so every dialog gives its title the id 1. The ad view's
	 * BELOW rule refers to that id.
	 */
	private static int titleId = 1;

	public AdDialog(View adView) {
		super(adView.getContext());

		// requestWindowFeature must run before any content is set, which happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.adView = adView;
		setOnDismissListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		RelativeLayout contentWrapper = new RelativeLayout(getContext());

		String title = ShowcaseResources.getTitle();

		AdTitle titleLabel = null;

		if (title != null) {
			titleLabel = new AdTitle(getContext());
			titleLabel.setId(titleId);
			titleLabel.setLabel(title);

			float density = FingerprintDataProvider.getInstance()
					.getDeviceParamsDataProvider().getDensity();

			// Converts 48 dp to pixels, rounding to nearest. For example, a density of 1.33 gives
			// 63.84 + 0.5 = 64.34, which becomes 64.
			int titleHeight = (int) (48 * density + 0.5f);

			contentWrapper.addView(titleLabel, -1, titleHeight);
		}

		if (titleLabel != null) {

			// The ad view must already carry RelativeLayout.LayoutParams for this cast and the
			// addRule call to work.
			RelativeLayout.LayoutParams adParams = ((RelativeLayout.LayoutParams) adView.getLayoutParams());

			adParams.addRule(RelativeLayout.BELOW, titleId);
		}

		contentWrapper.addView(adView);

		setContentView(contentWrapper);
		getWindow().setLayout(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener is nulled after it is called, so a second dismissal does not notify it
		// again.
		adView = null;
		if (destroyListener != null) {
			destroyListener.onDestroy(this);
		}
		destroyListener = null;
	}

	public void setOnDestroyListener(OnDestroyListener onDestroyListener) {
		this.destroyListener = onDestroyListener;
	}

}
