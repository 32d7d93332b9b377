/*
 * Autocomplete text field whose typeface is set at construction from the TextViewHolo styleable,
 * through the application's typeface keeper. The shorter constructors chain to the three-argument
 * one, and its defStyle reaches only the attribute lookup, not the superclass.
 */
package ru.lorrevio.client.ui.widget.holo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;

public class AutoCompleteTextViewHolo extends AutoCompleteTextView {

    public AutoCompleteTextViewHolo(Context context) {
        this(context, null);
    }

    public AutoCompleteTextViewHolo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoCompleteTextViewHolo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // In the IDE layout preview isInEditMode() is true, so the font lookup through
        // MambaApplication is skipped there.
        if (!isInEditMode()) {
            applyFont(attrs, defStyle);
        }
    }

    private void applyFont(AttributeSet attrs, int defStyle) {
        Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewHolo, defStyle, 0);

        // Index 0 is the styleable's font attribute; font type 2 is used when the XML leaves it
        // unset.
        int type = a.getInt(0, 2);
        setTypeface(MambaApplication.getTypefaceKeeper().getFont(type));
        a.recycle();
    }
}
