/*
 * Shows a name and an age on one ellipsized line as "name, age" and keeps the age visible when
 * space runs out. Each setter rebuilds the text only when its value actually changes. onLayout
 * then checks whether the line was ellipsized. If so, it shortens only the name, to the width left
 * after the delimiter and the age.
 */
package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import ru.lorrevio.client.ui.widget.holo.TextViewHolo;

public class NameWithAgeTextView extends TextViewHolo {

    private static final String TAG = NameWithAgeTextView.class.getSimpleName();

    private String name;
    private String age;

    public NameWithAgeTextView(Context context) {
        super(context);
        init();
    }

    public NameWithAgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NameWithAgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine(true);
        setHorizontallyScrolling(true);
        setLines(1);
        setMaxLines(1);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // TextUtils.equals treats two nulls as equal, so setting the same value again causes no
        // setText and no new layout.
        if (!TextUtils.equals(this.name, name)) {
            this.name = name;
            updateText(name, age);
        }
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        if (!TextUtils.equals(this.age, age)) {
            this.age = age;
            updateText(name, age);
        }
    }

    /**
     * Leaves out empty parts: an empty name with age "30" gives ", 30", and an empty age gives the
     * name alone.
     */
    private void updateText(final String name, final String age) {
        final StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            sb.append(name);
        }
        if (!TextUtils.isEmpty(age)) {
            sb.append(", ").append(age);
        }
        setText(sb.toString());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final Layout l = getLayout();
        if (l != null) {
            // The view is forced to one line, so this index is always 0 once text has been laid
            // out.
            final int line = l.getLineCount() - 1;
            final int ellipsisCount = l.getEllipsisCount(line);
            final int width = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            if (width != 0 && ellipsisCount > 0 && !TextUtils.isEmpty(age)) {
                // Shorten only the name so that the delimiter and the age stay fully visible
                final TextPaint paint = getPaint();
                final float delimiterWidth = paint.measureText(", ");
                final float ageWidth = paint.measureText(age);
                // Example: with a 200px width, a 10px delimiter and a 30px age, the name gets
                // 160px.
                final int availWidth = (int) (width - (delimiterWidth + ageWidth));

                final TextPaint tp = l.getPaint();
                final CharSequence ellipse = TextUtils.ellipsize(
                        name, tp, availWidth, TextUtils.TruncateAt.END);
                // This sets the text directly rather than through updateText, so the name and age
                // fields keep their full values for later changes.
                setText(ellipse + ", " + age);
            }
        }
    }

}
