package adjust;

import android.graphics.Bitmap;

import filter.BitmapFilter;

/**
 * This scales each channel's distance from mid-grey (128) by the factor, so 1.0 leaves the
 * picture as it is. Alpha is kept and the bitmap is changed in place.
 */
public class ContrastFilter implements BitmapFilter {

    private final float factor;

    public ContrastFilter(float factor) {
        this.factor = factor;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        // The same factor applies to every channel value, so one table of 256 serves them all.
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            // For example, factor 2 maps 100 to (100 - 128) * 2 + 128 = 72, and 200 to 272, which
            // clamps to 255. 128 always maps to 128, and factor 0 makes every value 128.
            table[v] = BrightnessFilter.clamp(Math.round((v - 128) * factor) + 128);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Each channel indexes the table with its 0..255 value.
            pixels[i] = (c & 0xff000000) | table[(c >> 16) & 0xff] << 16
                    | table[(c >> 8) & 0xff] << 8 | table[c & 0xff];
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
