/*
 * Binds the image view and the delete button of an attached-image row holder by resource id, and
 * clears both references again on reset.
 */
package ru.lorrevio.client.ui.fragment.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class AttachImageAdapter$ViewHolder$$ViewInjector<T extends AttachImageAdapter.ViewHolder> implements ButterKnife.Injector<T> {

  /**
   * ButterKnife's findRequiredView fails with the quoted field description when either id is
   * missing from the row layout.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'btnDelete'");
    target.deleteButton = finder.castView(view, R.id.btn_delete, "field 'btnDelete'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.deleteButton = null;
  }
}
