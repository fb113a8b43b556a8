/*
 * toList copies an Iterable into a new List, in iteration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CollectionUtils {
    public static <T> List<T> toList(Iterable<T> items) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }
}
