package display;

import android.view.WindowManager;

/**
 * Display values read during SDK setup.
 */
public final class DisplayState {

    /**
     * Static fields that are 0 and null until assigned.
     */
    public static float density;
    public static WindowManager windowManager;

}
