/*
 * Unit tests that pin down the kinds of list CollectionUtils.toList returns, NullCallback's
 * behaviour and CacheRegistry's null check.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.cache.CacheRegistry;
import app.cache.NullCallback;
import app.collections.CollectionUtils;

import callback.CallbackArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.sequences.Sequence;

import org.junit.Test;

/** The library classes under app/. */
public class LibraryTest {

    private static Sequence<String> sequence(String... items) {
        // A lambda can implement Kotlin's one-method Sequence; each iterator call starts over the
        // same items.
        return () -> Arrays.asList(items).iterator();
    }

    @Test
    public void toListGivesEmptySingleOrModifiableList() {
        // No items gives the shared EmptyList singleton, which rejects add.
        assertSame(EmptyList.INSTANCE, CollectionUtils.toList(sequence()));
        assertThrows(UnsupportedOperationException.class, () -> CollectionUtils.toList(sequence()).add("x"));

        // One item gives a read-only list, while two or more give a mutable ArrayList in source
        // order.
        List one = CollectionUtils.toList(sequence("a"));
        assertEquals(List.of("a"), one);
        assertThrows(UnsupportedOperationException.class, () -> one.add("b"));

        List many = CollectionUtils.toList(sequence("c", "a", "b"));
        assertEquals(ArrayList.class, many.getClass());
        assertEquals(List.of("c", "a", "b"), many);
        many.add("d");
        assertEquals(4, many.size());
    }

    @Test
    public void nullCallbackAlwaysThrows() {
        // Calling NullCallback with any arguments, even empty ones, throws.
        assertThrows(NullPointerException.class, () -> NullCallback.INSTANCE.call(new CallbackArgs()));
    }

    @Test
    public void cacheRegistryRefusesNullConfig() {
        // A null config is rejected in the constructor.
        assertThrows(NullPointerException.class, () -> new CacheRegistry(null));
    }
}
