package util;

import android.graphics.Bitmap;

/**
 * Scales pictures to fit given bounds.
 */
public class BitmapResizer {

    /**
     * Scales the picture, up or down, to the largest size that fits inside the bounds with its
     * aspect ratio kept; e.g. 600x900 into 1080x1920 gives 1080x1620.
     *
     * @return the scaled picture, or null for a null picture.
     */
    public Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The smaller ratio is the one whose side reaches its bound first.
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // For example, 40x60 into 1080x1920 gives ratios 27 and 32. Taking 27 yields 1080x1620,
        // and rounding keeps the fitted side exactly on its bound.
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * ratio), Math.round(height * ratio), true);
    }

}
