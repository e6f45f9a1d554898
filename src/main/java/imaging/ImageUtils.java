/*
 * Small static helpers for image screens: a date stamp of the current moment, a text paint set up
 * in one call, and the data and type of a share intent set together.
 */
package imaging;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/** Date stamps for file names, the caption paint, and the data and type of a share intent. */
public final class ImageUtils {

    /** The current date in the given format; message tells the expression if it gives null. */
    public static String format(SimpleDateFormat dateFormat, String message) {
        // The date is read at call time, so two calls can give different stamps; requireNonNull
        // throws a NullPointerException carrying message if format gives null.
        return Objects.requireNonNull(dateFormat.format(new Date()), message);
    }

    /** A text paint with the given flags, text size and colour. */
    public static TextPaint textPaint(int flags, float textSize, int color) {
        // The flags go to the constructor; size and colour are set afterwards on the same instance
        // that is returned.
        TextPaint textPaint = new TextPaint(flags);
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        return textPaint;
    }

    /**
     * Sets the intent's data to uri and its type to the one the resolver gives for typeUri. The
     * callers pass the shared URI in all three places.
     */
    public static void setIntentData(Uri uri, ContentResolver resolver, Uri typeUri, Intent intent, Uri sharedUri) {
        // setDataAndType is used because setData and setType each clear the other; the type is
        // whatever the resolver reports for typeUri, which may be null.
        intent.setDataAndType(uri, resolver.getType(typeUri));
    }
}
