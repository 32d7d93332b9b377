package ru.pelraro.android.adman.views.controls;

import android.content.Context;
import android.graphics.Color;

/**
 * Кнопка закрытия полноэкранной рекламы: круглая 32 dp кнопка с крестиком,
 * чёрная, серая при нажатии. The click is handled by the listener the owner sets.
 */
public class CloseButton extends RoundButton {

    public CloseButton(Context context) {
        super(context, 32, 18f, "\u00d7", Color.BLACK, Color.rgb(110, 110, 110));
    }
}
