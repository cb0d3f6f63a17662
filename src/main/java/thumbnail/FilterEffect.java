package thumbnail;

import android.graphics.Bitmap;

import filter.BitmapFilter;

/**
 * A named preset: its filters run in the order given.
 */
public class FilterEffect {

    public String name;
    private final BitmapFilter[] filters;

    public FilterEffect(String name, BitmapFilter... filters) {
        this.name = name;
        this.filters = filters;
    }

    /**
     * A mutable bitmap is changed in place. An immutable one, such as the thumbnail from
     * createScaledBitmap, is copied first and left as it is.
     */
    public Bitmap apply(Bitmap bitmap) {
        // Filters always receive a mutable bitmap. Only the copied case is forced to ARGB_8888; a
        // mutable input keeps its own config.
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (BitmapFilter filter : filters) {
            // Each filter gets the previous filter's result. With no filters, the bitmap comes
            // back unfiltered.
            result = filter.apply(result);
        }
        return result;
    }
}
