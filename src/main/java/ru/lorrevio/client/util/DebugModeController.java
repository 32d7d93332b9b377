/*
 * Hidden gesture that opens the API server chooser: a touch listener counts alternating taps on
 * the top-left and top-right 100-pixel corners of a view. tapCount and touchCorner hold the
 * sequence, and any tap elsewhere resets both. The listener never consumes events, so the view's
 * normal touch handling still runs.
 */
package ru.lorrevio.client.util;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import ru.lorrevio.client.api.ServerInfo;
import ru.lorrevio.client.ui.fragment.dialog.SelectAPIDialogFragment;

public class DebugModeController implements View.OnTouchListener {

    /**
     * состояние угла
     */
    enum CornerTouch {NONE, LEFT_TOP, RIGHT_TOP}

    private int tapCount = 0;
    /**
     * Starts as null rather than NONE, so the first touch on a new controller matches neither
     * corner and only resets the state to NONE.
     */
    private CornerTouch touchCorner;
    private FragmentActivity activity;

    public DebugModeController(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Является ли точка точкой левого верхнего угла
     *
     * @param x - x координата
     * @param y - y координата
     */
    private boolean isTopLeftCorner(float x, float y){
        // The left corner counts only at the start of a sequence or right after a right-corner
        // tap, which enforces alternation.
        return (touchCorner == CornerTouch.NONE || touchCorner == CornerTouch.RIGHT_TOP) && x <= 100 && y <= 100;
    }

    /**
     * Является ли точка точкой правого верхнего угла
     *
     * @param width - ширина вью
     * @param x     - x координата
     * @param y     - y координата
     */
    private boolean isTopRightCorner(int width, float x, float y){
        return touchCorner == CornerTouch.LEFT_TOP && x >= width - 100 && y <= 100;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int width = v.getWidth();
            float x = event.getX();
            float y = event.getY();

            // Example on a view wider than 200 pixels: left (1), right (2), left (3), right (4)
            // opens the dialog on the fourth tap, while two left taps in a row reset the count
            // because the second fails both checks.
            if (isTopLeftCorner(x, y)) {
                touchCorner = CornerTouch.LEFT_TOP;
                tapCount++;
            } else if (isTopRightCorner(width, x, y)) {
                touchCorner = CornerTouch.RIGHT_TOP;
                tapCount++;
                showApiDialog(v);
            } else {
                tapCount = 0;
                touchCorner = CornerTouch.NONE;
            }
        }
        return false;
    }

    private void showApiDialog(View v) {
        // Only exactly 4 opens it; further alternating taps push the count past 4 and do not
        // reopen it until a stray tap resets the sequence.
        if (tapCount == 4) {
            SelectAPIDialogFragment dlg = new SelectAPIDialogFragment(ServerInfo.menuServers);
            dlg.show(activity.getSupportFragmentManager(), "select-api-dialog");
        }
    }
}
