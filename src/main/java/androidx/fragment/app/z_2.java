package androidx.fragment.app;

import android.content.Intent;

/** Intent and string helpers for the editors. */
public final class z_2 {

    /** A new intent for the action. */
    public static Intent a(String action) {
        return new Intent(action);
    }

    /** Appends a and b to the builder and gives its string. */
    public static String d(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }
}
