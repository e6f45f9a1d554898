package callback;

/** The arguments a callback is called with. */
public class CallbackArgs {
}
