/*
 * Stand-in for Material's Snackbar (its resources need aapt2, which isn't here). It shows the
 * text as a Toast.
 */
package com.google.android.material.snackbar;

import android.view.View;
import android.widget.Toast;

public class Snackbar {

    // The app passes 0 for this.
    public static final int LENGTH_LONG = 0;

    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    // LENGTH_LONG gives a long Toast, any other duration a short one.
    public static Snackbar make(View view, CharSequence text, int duration) {
        int length = duration == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // Material's make throws without a suitable parent view; this never does.
        return new Snackbar(Toast.makeText(view.getContext(), text, length));
    }

    public void show() {
        toast.show();
    }

}
