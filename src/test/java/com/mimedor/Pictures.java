/*
 * Helpers for the screen tests. They take the bitmap an ImageView shows, read a drawable's single
 * colour, compare colours with a tolerance for JPEG errors, count off-colour pixels in a band of
 * rows, and count picture files this process still has open.
 */
package com.mimedor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Test helpers: the picture a screen shows, colours of the app's drawables, pixel checks. */
final class Pictures {

    static Bitmap shown(Activity activity, int viewId) {
        ImageView view = activity.findViewById(viewId);
        // Throws ClassCastException if the view shows anything but a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The colour of a one-colour drawable, by name. */
    static int colour(Activity activity, String drawable) {
        int id = activity.getResources().getIdentifier(drawable, "drawable", "com.mimedor");
        // Only the top-left pixel is read, so the drawable must be one colour.
        return BitmapFactory.decodeResource(activity.getResources(), id).getPixel(0, 0);
    }

    /** Whether two colours are equal but for JPEG's small errors. */
    static boolean near(int expected, int actual) {
        // Red, green and blue may each differ by at most 11 and alpha is ignored: red 100 against
        // 111 passes, against 112 fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    /** How many pixels in rows top to bottom - 1 are far from colour. */
    static int unlike(Bitmap bitmap, int colour, int top, int bottom) {
        int count = 0;
        // Every column is checked, so a 500-wide bitmap over rows 330 to 379 tests 25,000 pixels.
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (!near(colour, bitmap.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The picture in a stream, which is closed again. */
    static Bitmap read(InputStream in) throws IOException {
        // try-with-resources closes the stream even if decoding throws; decodeStream gives null
        // for data it cannot decode.
        try (in) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * How many of the pictures that a save (Mimedor_...) or a share (yyyyMMdd_HHmmss.jpg) writes
     * this process still holds open: a job that leaves its stream open.
     */
    static int openPictures() {
        int count = 0;
        // Each entry under /proc/self/fd is a symbolic link to the file behind one open
        // descriptor.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            try {
                String name = Files.readSymbolicLink(descriptor.toPath()).getFileName().toString();
                // Matches Mimedor_ followed by anything, or eight digits, an underscore and six
                // digits, in either case ending in .jpg.
                if (name.matches("(Mimedor_.*|\\d{8}_\\d{6})\\.jpg")) {
                    count++;
                }
            } catch (IOException closedSinceListed) {
                // The listing's own descriptor is closed by now.
            }
        }
        return count;
    }

    /** FileProvider keeps its paths per authority for the JVM; each test has a new data folder. */
    static void clearFileProviderCache() throws Exception {
        // sCache is private, so reflection and setAccessible are needed; the map is locked while
        // it is cleared.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }
}
