package app.collections;

import java.util.Iterator;

/** A sequence of elements, walked through its iterator. */
public interface Sequence<T> {
    Iterator<T> iterator();
}
