/*
 * Shows a loading layout for two seconds, then draws a title image into a fixed-size bitmap,
 * reveals the content and enables the enter button, which opens MenuImages after a second
 * two-second wait. Meanwhile onCreate sets up an install referrer client by hand. It reads the
 * client's state field and, when no connection exists, checks that a matching Play Store service
 * is installed and new enough before binding to it. Each failure resets the state to 0 and reports
 * a response code to the local listener. onDestroy unbinds when the state is 2 and marks the
 * client closed.
 */
package com.mimedor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.List;

import logging.ReferrerLog;
import referrer.ReferrerClient;
import referrer.ReferrerClientImpl;

/**
 * Serves as the enter button's click listener, but the listener is attached only when the first
 * timer finishes.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Shown while the activity starts, hidden after two seconds, then shown again on each click of
     * the enter button.
     */
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    /**
     * onCreate and onDestroy cast this to ReferrerClientImpl to reach its state, context and
     * connection fields, so any other ReferrerClient implementation would make those casts throw
     * ClassCastException.
     */
    public ReferrerClient referrerClient;
    /**
     * The listener compares its response code with this value; 0 is the library's value for
     * InstallReferrerResponse.OK, so only an OK result reads the referrer details.
     */
    public static final int defaultCode = 0;

    @Override

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE rather than GONE keeps the content's space in the layout while the loading
        // layout is on screen.
        contentLayout.setVisibility(View.INVISIBLE);
        long durationMillis = 2000L;
        // The interval equals the duration, so the timer acts as a one-shot 2000 ms delay; the
        // real work runs in onFinish on the main thread.
        CountDownTimer countDownTimer = new CountDownTimer(durationMillis, durationMillis) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                Bitmap compositeBitmap;

                ImageView imageView = findViewById(R.id.getDay);
                Bitmap mainBitmap1;
                Resources res = getResources();
                mainBitmap1 = BitmapFactory.decodeResource(res, R.drawable.img_title04);

                // Fixed 500 by 380 canvas. The title is drawn unscaled with its top-left corner at
                // (100, 90), so any part of it wider than 400 px or taller than 290 px falls
                // outside the bitmap and is clipped.
                compositeBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Java assert statements are checked only when assertions are enabled.
                assert compositeBitmap != null;
                Canvas canvas = new Canvas(compositeBitmap);

                assert mainBitmap1 != null;
                canvas.drawBitmap(mainBitmap1, 100, 90, p);

                imageView.setImageBitmap(compositeBitmap);
                // The listener is attached only here, so taps on the button during the first two
                // seconds do nothing.
                ImageButton enterButton = findViewById(R.id.butEnter);
                enterButton.setOnClickListener(MainActivity.this);
            }
        };
        countDownTimer.start();

        // A new client is made on every onCreate. The setup below works on its fields directly
        // instead of calling a start method on the client.
        this.referrerClient = new ReferrerClientImpl(this);

        var stateListener = new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == defaultCode) {
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        // The referrer details are read but not used any further.
                        response.getInstallReferrer();
                        response.getReferrerClickTimestampSeconds();
                        response.getInstallBeginTimestampSeconds();

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        };
        var clientImpl = (ReferrerClientImpl) referrerClient;
        // State 2 with a live service and connection counts as already connected, so OK is
        // reported at once without binding again.
        if (clientImpl.state == 2 && clientImpl.service != null && clientImpl.serviceConnection != null) {
            ReferrerLog.verbose("Service connection is valid. No need to re-initialize.");
            stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        } else if (clientImpl.state == 1) {
            ReferrerLog.warn("Client is already in the process of connecting to the service.");
            // A busy client and a closed client both report DEVELOPER_ERROR, and neither has its
            // state changed.
            stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.DEVELOPER_ERROR);
        } else if (clientImpl.state == 3) {
            ReferrerLog.warn("Client was already closed and can't be reused. Please create another instance.");
            stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.DEVELOPER_ERROR);
        } else {
            // Any state other than 1, 2 or 3 starts a fresh setup.
            ReferrerLog.verbose("Starting install referrer service setup.");
            // The explicit component limits the match to the Play Store's referrer service.
            Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
            ComponentName componentName = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
            intent.setComponent(componentName);
            PackageManager packageManager = clientImpl.context.getPackageManager();

            // A null or empty result means no matching service is installed, which reports
            // FEATURE_NOT_SUPPORTED.
            List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
            if (list != null && !list.isEmpty()) {
                // Only the first match is checked. It must belong to com.android.vending and have
                // a non-null class name, otherwise FEATURE_NOT_SUPPORTED is reported.
                ServiceInfo serviceInfo = list.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String serviceName = serviceInfo.name;
                    if ("com.android.vending".equals(packageName) && serviceName != null) {
                        packageManager = clientImpl.context.getPackageManager();

                        boolean isCompatible = false;
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_META_DATA);
                            int versionCode = packageInfo.versionCode;
                            // A versionCode below 80837300 leaves isCompatible false, just as the
                            // missing-package path does.
                            if (versionCode >= 80837300) {
                                isCompatible = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // A missing Play Store counts as incompatible.
                        }
                        if (!isCompatible) {
                            ReferrerLog.warn("Play Store missing or incompatible. Version 8.3.73 or later required.");
                            clientImpl.state = 0;
                            stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
                        } else {
                            // A copy of the intent, still carrying the component set above, is the
                            // one that gets bound.
                            intent = new Intent(intent);
                            // The connection is stored on the client before binding, because both
                            // the state-2 check and onDestroy read serviceConnection.
                            ReferrerClientImpl.ReferrerServiceConnection connection = clientImpl.new ReferrerServiceConnection(stateListener);
                            clientImpl.serviceConnection = connection;
                            try {
                                Context context = clientImpl.context;
                                // A refused bind reports SERVICE_UNAVAILABLE, and a
                                // SecurityException reports PERMISSION_ERROR.
                                boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                                // A successful bind only logs here; neither the listener nor the
                                // state is touched on this path.
                                if (bound) {
                                    ReferrerLog.verbose("Service was bonded successfully.");
                                } else {
                                    ReferrerLog.warn("Connection to service is blocked.");
                                    clientImpl.state = 0;
                                    stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
                                }
                            } catch (SecurityException e) {
                                ReferrerLog.warn("No permission to connect to service.");
                                clientImpl.state = 0;
                                stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.PERMISSION_ERROR);
                            }
                        }
                    } else {
                        ReferrerLog.warn("Play Store missing or incompatible. Version 8.3.73 or later required.");
                        clientImpl.state = 0;
                        stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
                    }
                } else {
                    clientImpl.state = 0;
                    ReferrerLog.verbose("Install Referrer service unavailable on device.");
                    stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
                }
            } else {
                clientImpl.state = 0;
                ReferrerLog.verbose("Install Referrer service unavailable on device.");
                stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
            }
        }
    }

    /**
     * The constructor runs before onCreate and has no effect beyond the two clock reads.
     */
    public MainActivity() {
        // Timestamps are taken but not kept.
        System.currentTimeMillis();
        System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Ends the connection that a successful setup left bound.
        var clientImpl = (ReferrerClientImpl) referrerClient;
        // Only state 2 is unbound here; in any other state nothing is released. Setting 3 marks
        // the client closed.
        if (clientImpl.state == 2) {
            clientImpl.context.unbindService(clientImpl.serviceConnection);
            clientImpl.state = 3;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The button ignores further clicks until its timer has launched MenuImages, so clicks
        // within the window open one menu. Nothing here hides the loading layout again.
        v.setOnClickListener(null);
        loadingLayout.setVisibility(View.VISIBLE);
        int durationMillis;
        durationMillis = 2000;
        // The same one-shot 2000 ms delay as in onCreate.
        CountDownTimer countDownTimer = new CountDownTimer(durationMillis, durationMillis) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Context context = MainActivity.this;
                // MenuImages is started without finishing this activity, so this one stays on the
                // back stack.
                context.startActivity(new Intent(context, MenuImages.class));
                // Reattaching the listener lets the button open the menu again when the user comes
                // back.
                v.setOnClickListener(MainActivity.this);
            }
        };
        countDownTimer.start();
    }
}
