package filter;

import android.graphics.Bitmap;

/**
 * One adjustment step. It returns the changed picture; a mutable bitmap may be changed in place
 * and returned.
 */
public interface BitmapFilter {
    /**
     * Callers should use the returned bitmap, which may be the argument itself.
     */
    Bitmap apply(Bitmap bitmap);
}
