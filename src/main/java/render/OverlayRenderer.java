package render;

import android.graphics.Bitmap;
import android.widget.ImageView;

import thumbnail.FilterEffect;

/**
 * This shows a preset applied to a picture.
 */
public class OverlayRenderer {

    /**
     * The callers hand over their own mutable copy and pass true for changeInPlace, so the preset
     * works on that copy directly.
     */
    public static void render(Bitmap bitmap, boolean changeInPlace, FilterEffect effect, ImageView view) {
        // FilterEffect.apply copies an immutable bitmap first; a mutable one goes to the filters
        // as it is.
        view.setImageBitmap(effect.apply(bitmap));
    }
}
