package details;

import android.os.Bundle;

/** The referrer service's answer. */
public class ReferrerResponse {
    public final Bundle bundle;

    public ReferrerResponse(Bundle bundle) {
        this.bundle = bundle;
    }
}
