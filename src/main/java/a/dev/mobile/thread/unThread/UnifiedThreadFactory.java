/*
 * Combines three parallel arrays into a list of UnifiedThreadItem, one item per entry in names. A
 * null specs or descriptions array is replaced by an array of nulls, so those fields are null.
 * names must not be null, and a non-null specs or descriptions array shorter than names throws
 * ArrayIndexOutOfBoundsException.
 */
package a.dev.mobile.thread.unThread;

import java.util.ArrayList;
import java.util.List;

final class UnifiedThreadFactory {

    public static List<UnifiedThreadItem> parseItems(String[] names, String[] specs, String[] descriptions) {
        List<UnifiedThreadItem> items = new ArrayList<>();

        // Prevent null pointer exception
        if (specs == null) {
            specs = new String[names.length];
        }
        if (descriptions == null) {
            descriptions = new String[names.length];
        }

        for (int i = 0; i < names.length; i ++) {
            items.add(new UnifiedThreadItem(names[i], specs[i], descriptions[i]));
        }

        return items;
    }
}
