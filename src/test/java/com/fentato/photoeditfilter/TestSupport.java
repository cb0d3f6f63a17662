package com.fentato.photoeditfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures and touches for the tests. */
public final class TestSupport {

    /** Four quarters: red top-left, green top-right, blue bottom-left, white bottom-right. */
    public static Bitmap quarters(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Integer halving puts an odd width's middle column on the right. For width 5,
                // columns 0 and 1 are left and 2 to 4 are right.
                boolean left = x < width / 2, top = y < height / 2;
                bitmap.setPixel(x, y, top ? (left ? Color.RED : Color.GREEN) : (left ? Color.BLUE : Color.WHITE));
            }
        }
        return bitmap;
    }

    /** The quarters saved as a PNG in the app's files; its URI, as the picker hands it back. */
    public static Uri picture(Context context, int width, int height) throws IOException {
        // The file name is fixed, so each call overwrites the last picture.
        File file = new File(context.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            quarters(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * A touch with one pointer a point, given as x, y pairs. For ACTION_POINTER_DOWN or UP, pass
     * the pointer index shifted in: action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT).
     */
    public static MotionEvent touch(int action, float... xy) {
        // An odd trailing value is ignored: 5 values give 2 pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the argument order, 0 to count - 1.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now, so each call is a fresh gesture. Meta, buttons,
        // device, edges, source and flags are all 0, and precision is 1.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
