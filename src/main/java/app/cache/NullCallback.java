package app.cache;

import callback.Callback;
import callback.CallbackArgs;

public final class NullCallback implements Callback {

	/**
	 * The class has no state, so this one shared instance serves every caller.
	 */
	public static final NullCallback INSTANCE = new NullCallback();

	@Override
	public void call(CallbackArgs callback) {
		// Not supported: always throws a NullPointerException.
		throw null;
	}
}
