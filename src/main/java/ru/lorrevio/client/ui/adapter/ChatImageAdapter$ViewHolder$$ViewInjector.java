/*
 * Binds the three views of a chat image row, found by id in a given source, onto a
 * ChatImageAdapter.ViewHolder, and can clear them again.
 */
package ru.lorrevio.client.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class ChatImageAdapter$ViewHolder$$ViewInjector<T extends ru.lorrevio.client.ui.adapter.ChatImageAdapter.ViewHolder>
  implements butterknife.ButterKnife.Injector<T> {
  @Override
  public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.img_attach, "field 'imageAttach'");
    target.imageAttach = finder.castView(view, R.id.img_attach, "field 'imageAttach'");
  }

  @Override
  public void reset(T target) {
    target.progressBar = null;
    target.image = null;
    target.imageAttach = null;
  }
}
