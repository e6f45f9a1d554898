/*
 * Robolectric tests of the menu screen: its storage permission request, and the 24 tiles, each
 * built from a picture, a cycling title and a caption band, which open their own editors.
 */
package com.mimedor;

import static com.mimedor.Pictures.colour;
import static com.mimedor.Pictures.shown;
import static com.mimedor.Pictures.unlike;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The menu: 24 composed tiles, the storage permission, and a tap that opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class MenuImagesTest {

    @Test
    public void tilesShowPictureTitleAndCaptionAndOpenTheirEditor() {
        MenuImages menu = Robolectric.buildActivity(MenuImages.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        // The request uses code 1 and asks only for WRITE_EXTERNAL_STORAGE.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        for (int n = 1; n <= 24; n++) {
            // Tile views share their names with the picture drawables, img01 to img24.
            int id = menu.getResources().getIdentifier(String.format("img%02d", n), "id", "com.mimedor");
            Bitmap tile = shown(menu, id);
            String at = "tile " + n;
            assertEquals(at, 380, tile.getHeight());
            // (450,344) lies in the picture, just above the caption band that starts at row 345.
            assertEquals(at, colour(menu, String.format("img%02d", n)), tile.getPixel(450, 344));
            // Titles cycle through five: tile 6 gives (5 % 5) + 1 = 1, so img_title01.
            assertEquals(at, colour(menu, "img_title0" + ((n - 1) % 5 + 1)), tile.getPixel(10, 10));
            assertEquals(at, 0, tile.getPixel(5, 350));                  // the band below the picture
            assertTrue(at, unlike(tile, 0, 345, 380) > 100);         // holds the caption

            menu.findViewById(id).performClick();
            // Tile n opens the editor class with the same two-digit number.
            assertEquals(at, String.format("com.mimedor.Image%02d", n),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void grantedStorageIsNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the permission is already granted the menu requests nothing.
        MenuImages menu = Robolectric.buildActivity(MenuImages.class).setup().get();
        assertNull(shadowOf(menu).getLastRequestedPermission());
    }
}
