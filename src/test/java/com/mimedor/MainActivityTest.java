/*
 * Robolectric tests of the launcher activity: the splash that hides the content until the loading
 * delay ends, the title picture, the delayed start of the menu, and the install referrer setup.
 * The Play Store package and its referrer service are registered at a chosen version. Depending on
 * that version, the activity's bind either reaches a test binder or stops early with a log
 * message.
 */
package com.mimedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import logging.ReferrerLog;
import referrer.ReferrerClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The start: the launcher activity that the manifest names, from splash to the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTitleThenEnterOpensMenu() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this checks that MainActivity is the
        // declared launcher.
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
        // Both title corners match, so the title covers at least (100,90) to (299,189) on a 500 by
        // 380 picture that is transparent elsewhere.
        assertEquals(0, shown.getPixel(50, 50));                  // uncovered: transparent
        assertEquals(0xFFE696FF, shown.getPixel(100, 90));        // img_title04's corner
        assertEquals(0xFFE696FF, shown.getPixel(299, 189));

        activity.findViewById(R.id.butEnter).performClick();
        // Enter does not start the menu at once; it starts only after the delay has run.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuImages.class.getName(), started.getComponent().getClassName());
    }

    private static final ComponentName REFERRER = new ComponentName(
            "com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    /** Stands in the Play Store: its referrer service, at the given version. */
    private static void installPlayStore(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = versionCode;
        // The installed package supplies the version the client checks.
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(REFERRER);
        // The bind intent names this action, so the service needs a matching filter to be
        // resolved.
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                REFERRER, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
    }

    @Test
    public void startUpReadsTheReferrerFromTheBoundService() {
        // 80837300 passes the version check; the next test shows that 80837299 is refused.
        installPlayStore(80837300);
        // A one-element array lets the anonymous service record the request it receives.
        Bundle[] asked = new Bundle[1];
        IBinder service = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                asked[0] = request;
                Bundle answer = new Bundle();
                // The referrer echoes the package name it was sent, giving utm_source=com.mimedor
                // here.
                answer.putString("install_referrer", "utm_source=" + request.getString("package_name"));
                return answer;
            }
        };
        // Binding to REFERRER now hands this binder to the client's connection.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(REFERRER, service);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling delivers the posted connection callback, after which the referrer request has
        // been made.
        ShadowLooper.idleMainLooper();
        assertEquals("com.mimedor", asked[0].getString("package_name"));
        assertEquals(2, ((ReferrerClientImpl) activity.referrerClient).state);
    }

    private static boolean logged(String message) {
        // Matches the exact message among every entry logged under the client's tag.
        return ShadowLog.getLogsForTag(ReferrerLog.TAG).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void setUpStopsWithoutServiceOrWithAnOldPlayStore() {
        // With no Play Store installed the service is not found and the client stays at state 0.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(logged("Install Referrer service unavailable on device."));
        assertEquals(0, ((ReferrerClientImpl) activity.referrerClient).state);

        // One below the accepted version: the client logs the message and binds nothing.
        installPlayStore(80837299);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logged("Play Store missing or incompatible. Version 8.3.73 or later required."));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
