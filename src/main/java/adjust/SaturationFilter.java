package adjust;

import android.graphics.Bitmap;

import filter.BitmapFilter;

/**
 * This moves each pixel away from its grey (its luminance) by the factor: 0 gives grey, 1 leaves
 * the colour and 3 makes it vivid. Alpha is kept and the bitmap is changed in place.
 */
public class SaturationFilter implements BitmapFilter {

    private final float factor;

    public SaturationFilter(float factor) {
        this.factor = factor;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // The weights sum to 1, so a grey pixel (r = g = b) keeps its value at any factor.
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            // For example, r 200, grey 100 and factor 2 give 100 + 100 * 2 = 300, which clamps to
            // 255.
            pixels[i] = (c & 0xff000000) | BrightnessFilter.clamp(Math.round(grey + (r - grey) * factor)) << 16
                    | BrightnessFilter.clamp(Math.round(grey + (g - grey) * factor)) << 8
                    | BrightnessFilter.clamp(Math.round(grey + (b - grey) * factor));
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
