package gestures;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focal point, the mean of all pointers down, and reports how far it moves.
 */
public class MoveGestureDetector {

    // How far the focal point moved since the last event, in pixels.
    public PointF focusDelta = new PointF();

    private final MoveGestureListener listener;
    private float focusX;
    private float focusY;

    public MoveGestureDetector(Context context, MoveGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Takes every touch event and calls the listener on each move.
     *
     * @return the listener's answer on a move, true on other events.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A lifting pointer is left out, so the focal point is re-based on the fingers that stay
        // and the next move gives no jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // count is at least 1: a pointer up always leaves another pointer down, and other actions
        // skip none.
        float x = sumX / count;
        float y = sumY / count;
        if (action == MotionEvent.ACTION_MOVE) {
            // For example, a focus moving from (100, 100) to (110, 95) gives (10, -5).
            focusDelta.set(x - focusX, y - focusY);
            focusX = x;
            focusY = y;
            // Called on every move, even when the delta is zero.
            return listener.onMove(this);
        }
        // Down, pointer down and pointer up only set the starting point.
        focusX = x;
        focusY = y;
        return true;
    }

    /**
     * Extended by the screens. onMove is called on each move event; by default it does nothing
     * and returns false (not handled).
     */
    public static class MoveGestureListener {

        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

}
