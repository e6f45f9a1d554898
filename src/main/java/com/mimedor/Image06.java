/*
 * Composes a 500×380 image from a fixed background drawable, a title overlay picked by one of five
 * buttons and a white caption from the text field, then exports it. After a two-second loading
 * view, onFinish registers the click handlers and previews the background with the first title.
 * Pressing a title button replaces titleBitmap and calls renderImage, which redraws composedBitmap
 * from a blank bitmap. The save path writes it into MediaStore, and the send path writes it to
 * private storage and shares a FileProvider URI. Rendering and exporting read fields that onFinish
 * fills, so they depend on the timer having fired.
 */
package com.mimedor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import imaging.ImageUtils;

import textinput.TextInputUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Registered as the listener for all nine buttons. onClick tells them apart by view id.
 */
public final class Image06 extends Activity implements View.OnClickListener {

    public ImageView imageView;

    public Bitmap baseBitmap;
    public Bitmap titleBitmap;
    public Bitmap composedBitmap;
    public Bitmap previewBitmap;

    public Paint paint;
    public Canvas canvas;

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    public EditText inputText;
    /**
     * Set once per activity instance. Repeated saves ask for the same display name, and repeated
     * sends rewrite the same private file.
     */
    public String timestamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()),
            "SimpleDateFormat(\"yyyyMM\u2026Default()).format(Date())");
    /**
     * Read only by the save path; sending derives its own name from timestamp.
     */
    public String fileName = timestamp + ".jpg";
    public File imagesDir;
    public File imageFile;
    public Uri imageUri;
    public String captionText;

    // Draws the base image, the selected title and the caption text into composedBitmap.
    public final void renderImage() {
        // A new bitmap and a freshly decoded background on every call mean the previous title and
        // caption are discarded rather than drawn over.
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img06);
        composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(composedBitmap);
        canvas.drawBitmap(baseBitmap, 0f, 0f, paint);

        Canvas titleCanvas = canvas;
        if (titleCanvas != null) {
            // Needs titleBitmap to be non-null. The overlay shares the background's top-left
            // origin and covers it where its pixels are opaque.
            titleCanvas.drawBitmap(titleBitmap, 0f, 0f, paint);
        }

        // inputText only exists after onFinish, which is also where the buttons that call this
        // method get their listeners.
        captionText = TextInputUtils.readText(inputText);

        canvas = new Canvas(composedBitmap);
        // White 35-unit bold text. The shadow layer has radius 1 with dx 1 and dy −1, which places
        // it one pixel right and up.
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35.0f, Color.WHITE);
        textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Lines wrap at 480 px and are centred inside a 480 px band starting at the left edge. The
        // spacing multiplier is 1 with no added spacing, and font padding is excluded.
        StaticLayout staticLayout = new StaticLayout(captionText, textPaint, 480, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        // Caption sits at the bottom of the image.
        canvas.translate(0.0f, (canvas.getHeight() - staticLayout.getHeight()) - 0.0f);
        // The offset is canvas height minus layout height, so the text ends at the bottom edge.
        // With a 120 px tall layout, the first line starts at y = 260. A caption taller than the
        // bitmap starts above it and its top lines are cut off.
        staticLayout.draw(canvas);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image06);

        loadingLayout = findViewById(R.id.linearLayout);
        // This overwrites the previous lookup, so loadingLayout refers to layoutLoading.
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE hides the content while still reserving its space, so nothing reflows when it
        // becomes visible.
        contentLayout.setVisibility(View.INVISIBLE);

        // Shows the loading view for two seconds, then sets up the content.
        new CountDownTimer(2000, 2000) {
            @Override
            public final void onTick(long millisUntilFinished) {
            }

            // Fires once after about 2000 ms. With the interval equal to the duration, onTick has
            // no work. Before this fires, no listeners are set and imageView and inputText are
            // still null.
            @Override
            public final void onFinish() {

                loadingLayout.setVisibility(View.GONE);
                imageView = findViewById(R.id.getDay);
                contentLayout.setVisibility(View.VISIBLE);

                inputText = findViewById(R.id.editText);
                Button button = findViewById(R.id.paint1);
                button.setOnClickListener(Image06.this);

                button = findViewById(R.id.paint2);
                button.setOnClickListener(Image06.this);

                button = findViewById(R.id.paint3);
                button.setOnClickListener(Image06.this);

                button = findViewById(R.id.paint4);
                button.setOnClickListener(Image06.this);

                button = findViewById(R.id.paint5);
                button.setOnClickListener(Image06.this);

                ImageButton imageButton = findViewById(R.id.icMenu);
                imageButton.setOnClickListener(Image06.this);

                imageButton = findViewById(R.id.getCam);
                imageButton.setOnClickListener(Image06.this);

                imageButton = findViewById(R.id.saveImage);
                imageButton.setOnClickListener(Image06.this);

                imageButton = findViewById(R.id.sendImage);
                imageButton.setOnClickListener(Image06.this);

                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img06);
                // The first preview uses the first title, without a caption, since renderImage is
                // not called. Text appears only once a title button triggers a render.
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(composedBitmap);
                canvas.drawBitmap(baseBitmap, 0f, 0f, paint);

                Canvas titleCanvas = canvas;
                if (titleCanvas != null) {
                    titleCanvas.drawBitmap(titleBitmap, 0f, 0f, paint);
                }

                // findViewById gives null if the layout lacks this id, so the preview is skipped
                // rather than throwing.
                if (imageView != null) {
                    imageView.setImageBitmap(composedBitmap);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        Bitmap sourceBitmap;
        Intent intent;

        // Each branch returns or breaks, so one action runs per click. The default branch ignores
        // other ids.
        switch (v.getId()) {
            case R.id.getCam:
                intent = new Intent(this, CamCapture.class);
                startActivity(intent);
                return;

            case R.id.icMenu:
                intent = new Intent(this, MenuImages.class);
                startActivity(intent);
                return;

            case R.id.paint1:
                // Only the drawable changes across the five title cases. previewBitmap is just
                // another reference to the bitmap renderImage produced.
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                renderImage();
                sourceBitmap = composedBitmap;
                previewBitmap = sourceBitmap;
                imageView.setImageBitmap(previewBitmap);
                return;

            case R.id.paint2:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                renderImage();
                sourceBitmap = composedBitmap;
                previewBitmap = sourceBitmap;
                imageView.setImageBitmap(previewBitmap);
                return;

            case R.id.paint3:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                renderImage();
                sourceBitmap = composedBitmap;
                previewBitmap = sourceBitmap;
                imageView.setImageBitmap(previewBitmap);
                return;

            case R.id.paint4:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                renderImage();
                sourceBitmap = composedBitmap;
                previewBitmap = sourceBitmap;
                imageView.setImageBitmap(previewBitmap);
                return;

            case R.id.paint5:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                renderImage();
                sourceBitmap = composedBitmap;
                previewBitmap = sourceBitmap;
                imageView.setImageBitmap(previewBitmap);
                return;

            case R.id.saveImage:
                {
                    ContentValues values = new ContentValues();
                    ContentResolver dbResolver = getContentResolver();

                    // Shown only if the write finishes. Any exception from inserting, opening,
                    // compressing or closing goes to the catch, which shows the nosaveImage
                    // message.
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

                    try {
                        // RELATIVE_PATH is only available from API 29, where it puts the entry
                        // under Pictures. Earlier releases get just the display name and MIME
                        // type.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                            Uri uri = dbResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            OutputStream outStream = dbResolver.openOutputStream(uri);

                            if (composedBitmap != null) {
                                // Compressed at quality 90. JPEG stores no alpha, so transparent
                                // pixels of the ARGB_8888 bitmap are not preserved.
                                composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                            }
                            outStream.close();
                        } else {
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                            Uri uri = dbResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            OutputStream outStream = dbResolver.openOutputStream(uri);

                            if (composedBitmap != null) {
                                composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                            }
                            outStream.close();
                        }
                        toast.show();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                    }
                    // Exits the switch; no code follows, so onClick returns.
                    break;
                }

            case R.id.sendImage:
                // If mkdirs fails, the break skips the write and URI creation. imageUri then still
                // holds what an earlier send stored, or null on a first send.
                createFile: {
                    try {
                        // The images folder lives in app-private storage. Sharing works only
                        // through the content URI produced below, not through this path.
                        imagesDir = new File(getFilesDir(), "images");
                        if (!imagesDir.exists()) {
                            if (!imagesDir.mkdirs()) {
                                break createFile;
                            }
                        }

                        // The slash is required because the name is concatenated onto the
                        // directory path. File(imagesDir, imageName) below resolves to the same
                        // location, so the URI matches the written file.
                        String imageName = "/" + timestamp + ".jpg";
                        FileOutputStream fos = new FileOutputStream(imagesDir + imageName);

                        if (composedBitmap != null) {
                            composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();

                        imageFile = new File(imagesDir, imageName);
                        String authority = getPackageName() + ".fileprovider";
                        // Converts the private file to a content URI. The authority must name a
                        // FileProvider whose configured paths include this folder.
                        imageUri = FileProvider.getUriForFile(this, authority, imageFile);

                    } catch (IOException e) {
                        e.printStackTrace();
                        imageUri = null;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                    }
                }

                // Either the write succeeded, mkdirs failed, or an IOException cleared imageUri.
                // Sharing happens only when a URI is present.
                if (imageUri != null) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    Uri uri2 = imageUri;
                    ContentResolver dbResolver = getContentResolver();

                    ImageUtils.setIntentData(uri2, dbResolver, imageUri, sendIntent, uri2);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    sendIntent.setType("image/*");
                    sendIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                    // Carrying the URI in ClipData makes the read and write grant flags cover it,
                    // so the receiving app can open it through the provider.
                    ClipData clip = ClipData.newRawUri("", imageUri);

                    sendIntent.setClipData(clip);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Wraps the send intent in a chooser titled with app_title, so the user picks
                    // the target app each time.
                    Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.app_title));
                    startActivity(shareIntent);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
