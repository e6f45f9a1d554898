/*
 * Builds a 500×380 picture from a fixed background drawable, one of five title overlays and a
 * caption typed by the user, then saves it to the shared image collection or shares it through
 * another app. A two-second loading screen runs first; its onFinish wires every button to onClick
 * and shows the background with the fifth title. Each title button stores its overlay in
 * titleBitmap and calls renderImage, which rebuilds composedBitmap from scratch. Save and send
 * both compress whatever composedBitmap holds at that moment to JPEG. The public fields are shared
 * state between these steps, so rendering and both export paths need onFinish to have run first.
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
 * Serves as its own click listener: onClick switches on the view id of the nine buttons registered
 * in onFinish.
 */
public final class Image05 extends Activity implements View.OnClickListener {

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
     * Computed once when the activity object is constructed, so every save and send during this
     * instance reuses the same name, and a later send overwrites the file written by an earlier
     * one.
     */
    public String timestamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()),
            "SimpleDateFormat(\"yyyyMM\u2026Default()).format(Date())");
    /**
     * Only the save path uses this; the send path builds its own name from timestamp with a
     * leading slash.
     */
    public String fileName = timestamp + ".jpg";
    public File imagesDir;
    public File imageFile;
    public Uri imageUri;
    public String captionText;

    // Draws the base image, the selected title and the caption text into composedBitmap.
    public final void renderImage() {
        // Decoding the background and allocating a fresh bitmap on each call keeps captions from
        // piling up, because every render starts from a clean 500×380 ARGB_8888 bitmap rather than
        // drawing over the previous result.
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img05);
        composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(composedBitmap);
        canvas.drawBitmap(baseBitmap, 0f, 0f, paint);

        Canvas titleCanvas = canvas;
        if (titleCanvas != null) {
            // titleBitmap must already be set. It is drawn at the same top-left origin as the
            // background, so it covers it wherever its pixels are opaque.
            titleCanvas.drawBitmap(titleBitmap, 0f, 0f, paint);
        }

        // inputText is assigned only in onFinish. That is also where the title buttons get their
        // listeners, so this line cannot run before the timer has finished.
        captionText = TextInputUtils.readText(inputText);

        canvas = new Canvas(composedBitmap);
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35.0f, Color.YELLOW);
        // The shadow has radius 1 and is offset 1 px right and 1 px up, because the dy is
        // negative.
        textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Wraps the caption into lines at most 480 px wide and centres each line within that band,
        // which starts at x = 0. No extra line spacing and no font padding are added.
        StaticLayout staticLayout = new StaticLayout(captionText, textPaint, 480, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        // Caption sits at the bottom of the image.
        canvas.translate(0.0f, (canvas.getHeight() - staticLayout.getHeight()) - 0.0f);
        // The shift is 380 minus the layout height, so the last line touches the bottom edge. For
        // example, a caption laid out 80 px tall starts at y = 300. A layout taller than 380 px
        // gets a negative offset and its first lines fall above the bitmap.
        staticLayout.draw(canvas);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image05);
        loadingLayout = findViewById(R.id.linearLayout);
        // Only this second lookup is kept, so loadingLayout ends up as the layoutLoading view.
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE rather than GONE keeps the content's layout space reserved while the loading
        // view is shown.
        contentLayout.setVisibility(View.INVISIBLE);

        // Shows the loading view for two seconds, then sets up the content.
        new CountDownTimer(2000, 2000) {
            @Override
            public final void onTick(long millisUntilFinished) {
            }

            // Runs once, about 2000 ms after start(). onTick has nothing to do because the
            // interval equals the whole duration. Until this runs, no click listeners exist and
            // imageView and inputText are null.
            @Override
            public final void onFinish() {

                loadingLayout.setVisibility(View.GONE);
                imageView = findViewById(R.id.getDay);
                contentLayout.setVisibility(View.VISIBLE);

                inputText = findViewById(R.id.editText);
                Button button = findViewById(R.id.paint1);
                button.setOnClickListener(Image05.this);

                button = findViewById(R.id.paint2);
                button.setOnClickListener(Image05.this);

                button = findViewById(R.id.paint3);
                button.setOnClickListener(Image05.this);

                button = findViewById(R.id.paint4);
                button.setOnClickListener(Image05.this);

                button = findViewById(R.id.paint5);
                button.setOnClickListener(Image05.this);

                ImageButton imageButton = findViewById(R.id.icMenu);
                imageButton.setOnClickListener(Image05.this);

                imageButton = findViewById(R.id.getCam);
                imageButton.setOnClickListener(Image05.this);

                imageButton = findViewById(R.id.saveImage);
                imageButton.setOnClickListener(Image05.this);

                imageButton = findViewById(R.id.sendImage);
                imageButton.setOnClickListener(Image05.this);

                // Initial preview is the background plus the fifth title with no caption, because
                // renderImage is not called here. The caption only appears after a title button is
                // pressed.
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img05);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(composedBitmap);
                canvas.drawBitmap(baseBitmap, 0f, 0f, paint);

                Canvas titleCanvas = canvas;
                if (titleCanvas != null) {
                    titleCanvas.drawBitmap(titleBitmap, 0f, 0f, paint);
                }

                // Guarded because findViewById returns null when the layout holds no view with
                // that id.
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

        // Every case returns or breaks, so one action runs per click. Unlisted ids reach default
        // and do nothing.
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
                // The five title cases differ only in the drawable. previewBitmap ends up
                // referring to the same bitmap that renderImage just produced, not a copy.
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

                    // Built before the write but shown only after it completes. An exception from
                    // insert, openOutputStream, compress or close skips it and shows the
                    // nosaveImage message instead.
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

                    try {
                        // From API 29, RELATIVE_PATH files the entry under Pictures. Older
                        // releases lack that column, so the else branch sends only the name and
                        // MIME type.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                            Uri uri = dbResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            OutputStream outStream = dbResolver.openOutputStream(uri);

                            if (composedBitmap != null) {
                                // Quality 90 out of 100. JPEG has no alpha channel, so any
                                // transparency in the ARGB_8888 bitmap is not kept.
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
                    // Leaves the switch, and nothing follows it, so the method returns.
                    break;
                }

            case R.id.sendImage:
                // The labelled block lets a failed mkdirs skip straight to the share check without
                // writing anything. In that case imageUri keeps the value from an earlier send, or
                // null if there was none.
                createFile: {
                    try {
                        // The file goes into an images folder under app-private storage. Other
                        // apps reach it only through the FileProvider URI built below.
                        imagesDir = new File(getFilesDir(), "images");
                        if (!imagesDir.exists()) {
                            if (!imagesDir.mkdirs()) {
                                break createFile;
                            }
                        }

                        // The leading slash is needed because this string is appended directly to
                        // the directory path. new File(imagesDir, imageName) below resolves to the
                        // same file, so the URI points at what was just written.
                        String imageName = "/" + timestamp + ".jpg";
                        FileOutputStream fos = new FileOutputStream(imagesDir + imageName);

                        if (composedBitmap != null) {
                            composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();

                        imageFile = new File(imagesDir, imageName);
                        String authority = getPackageName() + ".fileprovider";
                        // getUriForFile turns the private file into a content URI. It needs a
                        // FileProvider registered under this authority whose paths cover the
                        // images folder.
                        imageUri = FileProvider.getUriForFile(this, authority, imageFile);

                    } catch (IOException e) {
                        e.printStackTrace();
                        imageUri = null;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                    }
                }

                // Reached after a successful write, after a failed mkdirs, or after an IOException
                // reset imageUri to null. Only a non-null URI is shared.
                if (imageUri != null) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    Uri uri2 = imageUri;
                    ContentResolver dbResolver = getContentResolver();

                    ImageUtils.setIntentData(uri2, dbResolver, imageUri, sendIntent, uri2);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    sendIntent.setType("image/*");
                    sendIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                    // Placing the URI in ClipData lets the grant flags below apply to it, so the
                    // chosen app can open the provider URI.
                    ClipData clip = ClipData.newRawUri("", imageUri);

                    sendIntent.setClipData(clip);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // The chooser lists the matching apps under the app_title string, instead of
                    // sending straight to a default handler.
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
