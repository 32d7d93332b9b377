/*
 * Button whose typeface is set at construction from the TextViewHolo styleable, through the
 * application's typeface keeper. The two-argument constructor passes defStyle -1, and that value
 * reaches only the attribute lookup, not the Button superclass.
 */
package ru.lorrevio.client.ui.widget.holo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;

public class ButtonHolo extends Button {

    public ButtonHolo(Context context) {
        this(context, null);
    }

    public ButtonHolo(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ButtonHolo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyFont(attrs, defStyle);
        }
    }

    private void applyFont(AttributeSet attrs, int defStyle) {
        Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewHolo, defStyle, 0);

        // Without the attribute, buttons fall back to font type 3, while the other text widgets
        // use 2. The value is read before recycle, which must come last.
        int type = a.getInt(0, 3);
        setTypeface(MambaApplication.getTypefaceKeeper().getFont(type));
        a.recycle();
    }
}
