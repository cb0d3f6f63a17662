package thumbnail;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset thumbnails: allItems as created, items once filtered. ImageFilters replaces both
 * lists each time it builds the row.
 */
public class ThumbnailManager {
    /**
     * These lists are static and replaced wholesale. A reference kept earlier still points to the
     * old list.
     */
    public static List<ThumbnailItem> allItems = new ArrayList<>();
    public static List<ThumbnailItem> items = new ArrayList<>();
}
