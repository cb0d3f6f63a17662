package adjust;

import android.graphics.Bitmap;

import filter.BitmapFilter;

/**
 * This adds the offset (-100 to 100) to red, green and blue, clamped to 0..255. Alpha is kept and
 * the bitmap is changed in place.
 */
public class BrightnessFilter implements BitmapFilter {

    private final int offset;

    public BrightnessFilter(int offset) {
        this.offset = offset;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Each channel is shifted and clamped on its own. For example, red 250 with offset 20
            // gives 255, and the alpha byte passes through unchanged.
            pixels[i] = (c & 0xff000000) | clamp(((c >> 16) & 0xff) + offset) << 16
                    | clamp(((c >> 8) & 0xff) + offset) << 8 | clamp((c & 0xff) + offset);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Shared by the filters of this package.
    static int clamp(int v) {
        // Values outside 0..255 are pinned to the nearest end, so -5 gives 0 and 300 gives 255.
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
