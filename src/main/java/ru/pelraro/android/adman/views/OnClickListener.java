package ru.pelraro.android.adman.views;

import android.view.View;

/**
 * Click listener of the ad's own views; being a {@link View.OnClickListener}, it can be set on
 * any view.
 */
public interface OnClickListener extends View.OnClickListener {
}
