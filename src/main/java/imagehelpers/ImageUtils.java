package imagehelpers;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;

/** The same steps as imaging.ImageUtils, under the names that some editors call. */
public final class ImageUtils {

    public static String formatNow(SimpleDateFormat dateFormat, String message) {
        return imaging.ImageUtils.format(dateFormat, message);
    }

    public static void addUriToIntent(Uri uri, ContentResolver resolver, Uri typeUri, Intent intent, Uri sharedUri) {
        imaging.ImageUtils.setIntentData(uri, resolver, typeUri, intent, sharedUri);
    }
}
