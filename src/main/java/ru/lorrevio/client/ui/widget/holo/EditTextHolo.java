/*
 * Edit field whose typeface is set at construction from the TextViewHolo styleable, through the
 * application's typeface keeper. The shorter constructors chain to the three-argument one, and its
 * defStyle reaches only the attribute lookup, not the EditText superclass.
 */
package ru.lorrevio.client.ui.widget.holo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;

public class EditTextHolo extends EditText {

    public EditTextHolo(Context context) {
        this(context, null);
    }

    public EditTextHolo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextHolo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The IDE layout preview reports isInEditMode() as true, so the lookup through
        // MambaApplication is skipped there.
        if (!isInEditMode()) {
            applyFont(attrs, defStyle);
        }
    }

    private void applyFont(AttributeSet attrs, int defStyle) {
        Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewHolo, defStyle, 0);

        int type = a.getInt(0, 2);
        setTypeface(MambaApplication.getTypefaceKeeper().getFont(type));
        a.recycle();
    }
}
