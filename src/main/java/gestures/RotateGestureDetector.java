package gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the angle of the line from the first to the second pointer and reports how far it
 * turns. Works only with two or more pointers down.
 */
public class RotateGestureDetector {

    private final RotateGestureListener listener;
    // Last angle in degrees, screen coordinates (y down), so clockwise turns increase it.
    private float angle;
    private float rotationDelta;

    public RotateGestureDetector(Context context, RotateGestureListener listener) {
        this.listener = listener;
    }

    /**
     * The previous angle less the current one, in degrees within -180..180; fingers turning
     * clockwise on screen give a negative delta.
     */
    public float getRotationDelta() {
        return rotationDelta;
    }

    /**
     * Takes every touch event and calls the listener on each move with two or more pointers.
     *
     * @return the listener's answer on such a move, true on other events.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A lifting pointer is left out, so the angle is re-based on the fingers that stay and the
        // next move gives no jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        // The first two pointers that stay down.
        int first = skip == 0 ? 1 : 0;
        int second = first + 1 == skip ? first + 2 : first + 1;
        // With fewer than two pointers staying down, nothing is measured and the stored angle is
        // kept. A second finger re-bases it on its pointer down.
        if (second >= event.getPointerCount()) {
            return true;
        }
        // atan2 gives degrees within -180..180.
        float current = (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
        if (action == MotionEvent.ACTION_MOVE) {
            float delta = angle - current;
            // Crossing the +-180 line of atan2 would otherwise look like a full turn.
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            rotationDelta = delta;
            angle = current;
            return listener.onRotate(this);
        }
        // Pointer down and pointer up only set the starting angle.
        angle = current;
        return true;
    }

    /**
     * Extended by the screens. onRotate is called on each move event with two or more pointers;
     * by default it does nothing and returns false (not handled).
     */
    public static class RotateGestureListener {

        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

}
