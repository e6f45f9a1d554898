package com.mimedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: the launcher activity that the manifest names, from splash to the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTitleThenEnterOpensMenu() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.mimedor");
        ComponentName launcher = launch.getComponent();
        assertEquals(MainActivity.class.getName(), launcher.getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(View.INVISIBLE, activity.contentLayout.getVisibility());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());

        ImageView day = activity.findViewById(R.id.getDay);
        Bitmap shown = ((BitmapDrawable) day.getDrawable()).getBitmap();
        assertEquals(500, shown.getWidth());
        assertEquals(380, shown.getHeight());
        assertEquals(0, shown.getPixel(50, 50));                  // uncovered: transparent
        assertEquals(0xFFE696FF, shown.getPixel(100, 90));        // img_title04's corner
        assertEquals(0xFFE696FF, shown.getPixel(299, 189));

        activity.findViewById(R.id.butEnter).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuImages.class.getName(), started.getComponent().getClassName());
    }
}
