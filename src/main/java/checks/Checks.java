/*
 * A static precondition helper that throws a bare NullPointerException, with no message, on a null
 * argument.
 */
package checks;

/** Argument checks. */
public final class Checks {

    /** Throws NullPointerException when value is null. */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
