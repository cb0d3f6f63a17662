package thumbnail;

import android.graphics.Bitmap;

/**
 * One cell of the presets row: the filtered thumbnail, its preset and the preset's name.
 */
public class ThumbnailItem {
    /**
     * All three fields start null until the code building the row sets them.
     */
    public Bitmap image;
    public FilterEffect filter;
    public String name;
}
