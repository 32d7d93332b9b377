package ru.lorrevio.client.ui.widget.holo;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import ru.lorrevio.client.R;

/**
 * The terms line under the registration form. It fills in its own text, with the user agreement
 * as a link that opens in the browser when tapped.
 */
public class TermsTextView extends TextViewHolo {

    public TermsTextView(Context context) {
        this(context, null);
    }

    public TermsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TermsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText(Html.fromHtml(context.getString(R.string.registration_terms)));
        // Without a movement method the link is drawn but taps do nothing.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
