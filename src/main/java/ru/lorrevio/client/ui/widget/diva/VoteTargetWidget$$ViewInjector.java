/*
 * Binds the vote card's child views to its package-visible fields: inject looks up each required
 * id in the source view, casts the view to the field's type and assigns it, and reset clears all
 * eight references. VoteTargetWidget calls this through ButterKnife.inject on its inflated layout,
 * so every id must exist in that layout.
 */
package ru.lorrevio.client.ui.widget.diva;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class VoteTargetWidget$$ViewInjector<T extends VoteTargetWidget> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id, or a view of another type, makes the lookup or the cast fail, and the quoted
    // text names the field in that failure message.
    view = finder.findRequiredView(source, R.id.diva_vote_target_widget_back_imageview, "field 'mBackImageView'");
    target.backImageView = (ImageView) finder.castView(view, R.id.diva_vote_target_widget_back_imageview, "field 'mBackImageView'");
    view = finder.findRequiredView(source, R.id.diva_vote_target_widget_front_imageview, "field 'mFrontImageView'");
    target.frontImageView = (ImageView) finder.castView(view, R.id.diva_vote_target_widget_front_imageview, "field 'mFrontImageView'");
    view = finder.findRequiredView(source, R.id.diva_vote_target_widget_middle_imageview, "field 'mMiddleImageView'");
    target.middleImageView = (ImageView) finder.castView(view, R.id.diva_vote_target_widget_middle_imageview, "field 'mMiddleImageView'");
    view = finder.findRequiredView(source, R.id.diva_vote_target_widget_front_imageview_tint, "field 'mFronImageViewTint'");
    target.frontImageViewTint = (ImageView) finder.castView(view, R.id.diva_vote_target_widget_front_imageview_tint, "field 'mFronImageViewTint'");
    view = finder.findRequiredView(source, R.id.diva_vote_target_widget_location_textview, "field 'mLocationTextView'");
    target.locationTextView = (TextView) finder.castView(view, R.id.diva_vote_target_widget_location_textview, "field 'mLocationTextView'");
    view = finder.findRequiredView(source, R.id.diva_vote_target_widget_name_textview, "field 'mNameTextView'");
    target.nameTextView = (TextView) finder.castView(view, R.id.diva_vote_target_widget_name_textview, "field 'mNameTextView'");
    view = finder.findRequiredView(source, R.id.diva_vote_target_rating_input, "field 'mRatingInput'");
    // The rating input and the vote animator are custom views from this package, so the layout
    // must declare those exact classes for the casts to succeed.
    target.ratingInput = (RatingInputWidget) finder.castView(view, R.id.diva_vote_target_rating_input, "field 'mRatingInput'");
    view = finder.findRequiredView(source, R.id.diva_vote_count_animator, "field 'mVotesAnimator'");
    target.votesAnimator = (VotesCountAnimator) finder.castView(view, R.id.diva_vote_count_animator, "field 'mVotesAnimator'");
  }

  /**
   * Nulls every bound field so the target no longer holds the views; using the fields after this
   * needs a fresh inject.
   */
  @Override public void reset(T target) {
    target.backImageView = null;
    target.frontImageView = null;
    target.middleImageView = null;
    target.frontImageViewTint = null;
    target.locationTextView = null;
    target.nameTextView = null;
    target.ratingInput = null;
    target.votesAnimator = null;
  }
}
