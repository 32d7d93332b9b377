package ru.lorrevio.client.ui.formbuilder.widget.internal;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number picker of the form builder's range dialog: the platform picker with its text field
 * blocked, so values are chosen by scrolling the wheel and no keyboard opens inside the dialog.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
        init();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A typed value would reach getValue only after the text field loses focus, and the dialog's
     * OK button does not take focus; blocking the field keeps getValue equal to what is shown.
     */
    private void init() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
