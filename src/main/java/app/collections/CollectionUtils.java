/*
 * Drains a Kotlin Sequence into a java.util.List, walking its iterator once and choosing the
 * returned list type by element count.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.sequences.Sequence;

public final class CollectionUtils extends CollectionBase {
    // Copies all elements; empty and single-element results use compact immutable lists.
    public static final List toList(Sequence iterable) {
        ArrayList list = new ArrayList();
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        // Example: three elements match neither case and return the mutable ArrayList itself,
        // while zero gives the shared Kotlin empty list.
        switch (list.size()) {
            case 0: {
                return EmptyList.INSTANCE;
            }
            case 1:
                return Collections.singletonList(list.get(0));
        }
        return list;
    }
}
