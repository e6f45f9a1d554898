/*
 * Robolectric tests that open the 24 editor activities, Image01 to Image24, by reflection and
 * drive each one as a user would. The first test checks the opening preview and each of the five
 * title buttons with typed text. It then checks the saved media-store row and JPEG, the shared
 * file and chooser intent, and the navigation buttons. The second test registers a media store
 * whose insert returns null and expects every editor to report the failure.
 */
package com.mimedor;

import static com.mimedor.Pictures.colour;
import static com.mimedor.Pictures.near;
import static com.mimedor.Pictures.openPictures;
import static com.mimedor.Pictures.shown;
import static com.mimedor.Pictures.unlike;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Each of the 24 editors, run as a user runs it: compose, save, share, navigate. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with no FileProvider paths cached from an earlier data folder.
        Pictures.clearFileProviderCache();
    }

    private static Activity open(int n) throws Exception {
        // Class names use two digits: n = 7 gives com.mimedor.Image07; asSubclass throws
        // ClassCastException if the class is not an Activity.
        Class<? extends Activity> editor =
                Class.forName(String.format("com.mimedor.Image%02d", n)).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(editor).setup().get();
        // Idling past the loading delay makes the screen ready for clicks.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void everyEditorComposesSavesAndShares() throws Exception {
        for (int n = 1; n <= 24; n++) {
            Activity activity = open(n);
            String editor = activity.getClass().getSimpleName();
            // The editor's background is the drawable with the same number, img01 to img24.
            int background = colour(activity, String.format("img%02d", n));

            // The first preview: the background with the editor's own title, and no text.
            Bitmap preview = shown(activity, R.id.getDay);
            assertEquals(editor, background, preview.getPixel(450, 200));
            // Titles cycle through five: n = 7 gives (6 % 5) + 1 = 2, so img_title02, and n = 5
            // gives img_title05.
            assertEquals(editor, colour(activity, "img_title0" + ((n - 1) % 5 + 1)), preview.getPixel(10, 10));
            // Rows 300 to 379 match the background, so no text is drawn yet.
            assertEquals(editor, 0, unlike(preview, background, 300, 380));

            ((EditText) activity.findViewById(R.id.editText)).setText("HELLO WORLD");
            for (int k = 1; k <= 5; k++) {
                // Buttons paint1 to paint5 are found by name; each click recomposes the picture
                // with that title and the typed text.
                activity.findViewById(activity.getResources().getIdentifier("paint" + k, "id", "com.mimedor")).performClick();
                Bitmap composed = shown(activity, R.id.getDay);
                String at = editor + " paint" + k;
                assertEquals(at, 500, composed.getWidth());
                assertEquals(at, colour(activity, "img_title0" + k), composed.getPixel(10, 10));
                assertEquals(at, background, composed.getPixel(450, 200));
                // The text stands at the bottom, and nowhere between the title and the bottom.
                assertEquals(at, 0, unlike(composed, background, 120, 300));
                // More than 100 off-colour pixels in rows 330 to 379 show that the text was drawn.
                assertTrue(at, unlike(composed, background, 330, 380) > 100);
            }

            activity.findViewById(R.id.saveImage).performClick();
            assertEquals(editor, "Saved", ShadowToast.getTextOfLatestToast());
            // The save must close its output stream.
            assertEquals(editor + " save leaves its stream open", 0, openPictures());
            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
            // The last insert statement is this editor's save.
            ContentValues saved = inserts.get(inserts.size() - 1).getContentValues();
            assertEquals(editor, "image/jpeg", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            assertTrue(editor, saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("Mimedor_\\d{8}_\\d{6}\\.jpg"));
            // Each editor saves once and rows are numbered from 1, so the n-th editor's save is
            // row n, which equals the insert count.
            Uri savedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(inserts.size()));
            Bitmap jpeg = Pictures.read(activity.getContentResolver().openInputStream(savedUri));
            // paint5 was clicked last, so the saved picture carries img_title05.
            assertTrue(editor, near(colour(activity, "img_title05"), jpeg.getPixel(10, 10)));
            assertTrue(editor, near(background, jpeg.getPixel(450, 200)));

            activity.findViewById(R.id.sendImage).performClick();
            assertEquals(editor + " share leaves its stream open", 0, openPictures());
            // Sharing starts a chooser that wraps the ACTION_SEND intent.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(editor, Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(editor, Intent.ACTION_SEND, send.getAction());
            assertEquals(editor, "image/*", send.getType());
            // Both URI grant flags, read (1) and write (2), must be set.
            assertEquals(editor, 3, send.getFlags() & 3);
            Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The clip data holds the same URI so the grants apply to it.
            assertEquals(editor, shared, send.getClipData().getItemAt(0).getUri());
            assertEquals(editor, "com.mimedor.fileprovider", shared.getAuthority());
            // Shared files go under /images/ with a name of eight digits, an underscore and six
            // digits.
            assertTrue(editor, shared.getPath().matches("/images/\\d{8}_\\d{6}\\.jpg"));
            Bitmap file = Pictures.read(new FileInputStream(new File(activity.getFilesDir(), shared.getPath())));
            assertTrue(editor, near(colour(activity, "img_title05"), file.getPixel(10, 10)));

            activity.findViewById(R.id.icMenu).performClick();
            // icMenu opens the menu and getCam opens the camera screen.
            assertEquals(editor, MenuImages.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.getCam).performClick();
            assertEquals(editor, CamCapture.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A media store that takes no pictures, as when the device refuses the insert. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void everyEditorSaysNotSavedWhenTheInsertFails() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the editors' inserts to this provider for
        // this test.
        Robolectric.buildContentProvider(RefusingMediaStore.class).create(MediaStore.AUTHORITY);
        for (int n = 1; n <= 24; n++) {
            Activity activity = open(n);
            // One title click composes a picture before the save is tried.
            activity.findViewById(R.id.paint1).performClick();
            activity.findViewById(R.id.saveImage).performClick();
            // A null insert result must produce the Not saved toast.
            assertEquals(activity.getClass().getSimpleName(), "Not saved", ShadowToast.getTextOfLatestToast());
        }
    }
}
