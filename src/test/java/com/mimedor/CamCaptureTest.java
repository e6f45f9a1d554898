/*
 * Robolectric test of the camera screen. It registers a camera activity, checks the capture
 * request sent on start, writes a JPEG to the requested URI and returns a result. It then checks
 * the photo is shown, stamped with a title and text, saved, shared and that the navigation buttons
 * work. A second test covers a device with no camera app.
 */
package com.mimedor;

import static com.mimedor.Pictures.colour;
import static com.mimedor.Pictures.near;
import static com.mimedor.Pictures.openPictures;
import static com.mimedor.Pictures.shown;
import static com.mimedor.Pictures.unlike;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The camera screen, with the device's camera app stood in by the test. */
@RunWith(RobolectricTestRunner.class)
public class CamCaptureTest {
    /**
     * Fill colour of the camera's photo; compared with near because JPEG shifts colours slightly.
     */
    private static final int PHOTO = 0xFF2040C0;

    @Before
    public void setUp() throws Exception {
        // Drops FileProvider paths cached from an earlier test's data folder.
        Pictures.clearFileProviderCache();
    }

    @Test
    public void photoIsStampedSavedAndShared() throws Exception {
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity starts match only filters with CATEGORY_DEFAULT, so without it the
        // camera would not be found.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);

        CamCapture activity = Robolectric.buildActivity(CamCapture.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        assertEquals(1, asked.requestCode);
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.mimedor.fileprovider", output.getAuthority());
        // The output file already exists under the files folder before the camera writes into it.
        assertTrue(new File(activity.getFilesDir(), output.getPath()).isFile());
        // The screen holds no picture stream open while waiting for the camera.
        assertEquals(0, openPictures());

        // The camera writes its photo to the given URI and returns.
        Bitmap photo = Bitmap.createBitmap(1000, 760, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // try-with-resources closes the stream so the JPEG is complete before the result arrives.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result carries no data, so the screen must read the photo from the output URI it
        // chose.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(View.INVISIBLE, activity.contentLayout.getVisibility());
        // Idling 2100 ms lets the loading delay run out.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        // (500,380) is the centre of the 1000 by 760 photo.
        assertTrue(near(PHOTO, shown(activity, R.id.getDay).getPixel(500, 380)));

        ((EditText) activity.findViewById(R.id.editText)).setText("HELLO WORLD");
        activity.findViewById(R.id.paint3).performClick();
        Bitmap stamped = shown(activity, R.id.getDay);
        // The stamped picture keeps the photo's own 1000 by 760 size, unlike the editors' 500-wide
        // pictures.
        assertEquals(1000, stamped.getWidth());
        assertEquals(760, stamped.getHeight());
        assertEquals(colour(activity, "img_title03"), stamped.getPixel(20, 20));
        // The title reaches from the corner to at least (550,490), past the photo's middle.
        assertEquals(colour(activity, "img_title03"), stamped.getPixel(550, 490));
        assertTrue(near(PHOTO, stamped.getPixel(800, 300)));
        // Rows 520 to 649 stay plain photo while rows 690 to 759 hold over 100 text pixels, so the
        // text sits only at the bottom.
        assertEquals(0, unlike(stamped, PHOTO, 520, 650));
        assertTrue(unlike(stamped, PHOTO, 690, 760) > 100);

        activity.findViewById(R.id.saveImage).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, openPictures());
        // The media store numbers inserted rows from 1, so this test's only save is row 1.
        Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        Bitmap jpeg = Pictures.read(activity.getContentResolver().openInputStream(saved));
        assertTrue(near(colour(activity, "img_title03"), jpeg.getPixel(20, 20)));

        activity.findViewById(R.id.sendImage).performClick();
        assertEquals(0, openPictures());
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // 3 is FLAG_GRANT_READ_URI_PERMISSION plus FLAG_GRANT_WRITE_URI_PERMISSION.
        assertEquals(3, send.getFlags() & 3);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The clip data repeats the stream URI so the grant flags also reach the receiving app.
        assertEquals(shared, send.getClipData().getItemAt(0).getUri());
        // The provider URI's path is resolved against the files folder to read the shared file.
        Bitmap file = Pictures.read(new FileInputStream(new File(activity.getFilesDir(), shared.getPath())));
        assertTrue(near(colour(activity, "img_title03"), file.getPixel(20, 20)));

        activity.findViewById(R.id.getHome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.icMenu).performClick();
        assertEquals(MenuImages.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutCameraAppNothingStartsAndLoadingStays() {
        CamCapture activity = Robolectric.buildActivity(CamCapture.class).setup().get();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // With no capture activity nothing is started and the loading layout stays visible even
        // after the delay.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
    }
}
