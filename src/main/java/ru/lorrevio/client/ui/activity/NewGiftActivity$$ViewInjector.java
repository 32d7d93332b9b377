/*
 * Binds NewGiftActivity's views after its layout is set. Each of four required views is found by
 * id, cast to its field's type and stored on the target, and the make-gift button gets a click
 * listener that calls makeGiftButtonClick. reset clears the four view fields so the target no
 * longer holds them.
 */
package ru.lorrevio.client.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.lorrevio.client.R;

public class NewGiftActivity$$ViewInjector<T extends NewGiftActivity>
        implements ButterKnife.Injector<T>
{
    public void inject(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        // The description string names the field in ButterKnife's error when the id is absent or
        // the view has another type; castView repeats it for the type check.
        view = (View) finder.findRequiredView(source, R.id.gifts_strip, "field 'mGroupGiftsStrip'");
        target.giftsStrip = (ViewGroup) finder.castView(view, R.id.gifts_strip, "field 'mGroupGiftsStrip'");

        view = (View) finder.findRequiredView(source, R.id.chb_switcher, "field 'mAnonCheckBox'");
        target.anonCheckBox = (CheckBox) finder.castView(view, R.id.chb_switcher, "field 'mAnonCheckBox'");

        view = (View) finder.findRequiredView(source, R.id.et_gift_comment, "field 'mCommentEdit'");
        target.commentEdit = (EditText) finder.castView(view, R.id.et_gift_comment, "field 'mCommentEdit'");

        view = (View) finder.findRequiredView(source, R.id.txt_counter, "field 'mCharCounter'");
        target.charCounter = (TextView) finder.castView(view, R.id.txt_counter, "field 'mCharCounter'");


        // The button is only looked up to attach a listener and is not stored, so reset has
        // nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.btn_make_gift, "method 'makeGiftButtonClick'");
        // The debouncing listener drops repeat clicks that come before the previous one is
        // handled, so a double tap does not send two gift requests.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View p0)
            {
                target.makeGiftButtonClick();
            }
        });
    }

    public void reset(T target)
    {
        target.giftsStrip = null;
        target.anonCheckBox = null;
        target.commentEdit = null;
        target.charCounter = null;
    }
}
