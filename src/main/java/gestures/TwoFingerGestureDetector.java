package gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the mean y of exactly two pointers and reports how far up it moves.
 */
public class TwoFingerGestureDetector {

    private final TwoFingerGestureListener listener;
    private float focusY;
    private float delta;

    public TwoFingerGestureDetector(Context context, TwoFingerGestureListener listener) {
        this.listener = listener;
    }

    /**
     * How far up the two pointers' mean y moved since the last event (previous less current), in
     * pixels; an upward drag gives a positive delta.
     */
    public float getDelta() {
        return delta;
    }

    /**
     * Takes every touch event and calls the listener on each move with two pointers down.
     *
     * @return the listener's answer on such a move, true on other events.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A lifting pointer is left out, so the mean is re-based on the fingers that stay and the
        // next move gives no jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumY += event.getY(i);
                count++;
            }
        }
        // One finger or three and more report nothing and keep the old mean. Reaching two fingers
        // always passes through a pointer down or up, which re-bases first.
        if (count != 2) {
            return true;
        }
        // count is exactly 2 here.
        float y = sumY / 2;
        if (action == MotionEvent.ACTION_MOVE) {
            // For example, a mean y going from 500 to 480 gives a delta of 20, an upward drag.
            delta = focusY - y;
            focusY = y;
            return listener.onTwoFingerGesture(this);
        }
        // Pointer down and pointer up only set the starting point.
        focusY = y;
        return true;
    }

    /**
     * Extended by the screens. onTwoFingerGesture is called on each move event with two pointers
     * down; by default it does nothing and returns false (not handled).
     */
    public static class TwoFingerGestureListener {

        public boolean onTwoFingerGesture(TwoFingerGestureDetector detector) {
            return false;
        }
    }

}
