/*
 * Binds the rating fragment's empty-state text view and grid view from the inflated layout,
 * failing if either id is missing, and sets both fields back to null on reset.
 */
package ru.lorrevio.client.ui.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class DivaRatingFragment$$ViewInjector<T extends DivaRatingFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.diva_rating_empty, "field 'emptyTextView'");
    // castView casts the found view to the field's declared type, which is TextView here.
    target.emptyView = finder.castView(view, R.id.diva_rating_empty, "field 'emptyTextView'");
    view = finder.findRequiredView(source, R.id.diva_rating_grid, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.diva_rating_grid, "field 'gridView'");
  }

  @Override public void reset(T target) {
    target.emptyView = null;
    target.gridView = null;
  }
}
