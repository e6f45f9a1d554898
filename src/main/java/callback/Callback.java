/*
 * A single-method callback interface that receives all its arguments bundled in one object.
 */
package callback;

/** A callback that is called with its arguments. */
public interface Callback {
    void call(CallbackArgs args);
}
