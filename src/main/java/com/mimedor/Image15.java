/*
 * Lets the user lay a caption over a fixed background with one of five title overlays, then save
 * the 500×380 result to the shared Pictures collection or share it with another app. onCreate
 * shows a loading panel for two seconds, and only then looks up the preview and text field, wires
 * every button to onClick and composes a first image with the fifth title and no caption. Each
 * title button stores its overlay in titleBitmap and calls renderImage, which rebuilds
 * composedBitmap. Save and share both compress whatever composedBitmap holds at that moment as a
 * JPEG at quality 90, named from a timestamp fixed when the activity object is built.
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
 * Acts as its own click listener, so every button in the layout routes through the single switch
 * in onClick, keyed on the view id.
 */
public final class Image15 extends Activity implements View.OnClickListener {

    /**
     * Preview and text field stay null until the startup timer finishes, so renderImage and the
     * title cases in onClick rely on onFinish having run first.
     */
    public ImageView previewView;
    public EditText inputText;
    public String text;
    public String fileName;
    /**
     * Set once in the constructor and never reassigned, so every save and share from one activity
     * instance reuses the same name.
     */
    public String timestamp;
    /**
     * Output image: replaced by a fresh bitmap on every render, and read by both the save path and
     * the share path.
     */
    public Bitmap composedBitmap;
    public Canvas canvas;
    public Bitmap backgroundBitmap;
    /**
     * Overlay currently chosen; renderImage draws whatever this holds, so each title case must
     * assign it before calling renderImage.
     */
    public Bitmap titleBitmap;
    public Bitmap displayBitmap;
    public Paint paint;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public File imagesDir;
    public File imageFile;
    public Uri imageUri;

    /**
     * Runs when the activity object is created, before onCreate, so the timestamp reflects
     * creation time rather than save time; the formatter uses the default locale and the pattern
     * yyyyMMdd_HHmmss.
     */
    public Image15() {
        String formatDate;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        formatDate = ImageUtils.format(simpleDateFormat, "SimpleDateFormat(\"yyyyMM…Default()).format(Date())");
        this.timestamp = formatDate;
        // The save path prefixes this name with the savedImage string and an underscore to form
        // the gallery display name.
        this.fileName = timestamp + ".jpg";
    }

    /** Draws the background, the chosen title and the entered text (bottom, centered) into a new bitmap. */
    public final void renderImage() {
        // The background is decoded again on every call instead of being reused from the field,
        // and a new 500×380 ARGB_8888 bitmap replaces the previous output, so earlier captions
        // never pile up on the image.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img15);
        composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmap = composedBitmap;
        canvas = new Canvas(bitmap);
        Bitmap bitmap2 = backgroundBitmap;
        // Layers go down in order, background then title, both anchored at the top-left corner, so
        // the title covers the background wherever they overlap.
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, paint);
        Canvas canvas2 = canvas;
        if (canvas2 != null) {
            Bitmap bitmap3 = titleBitmap;
            canvas2.drawBitmap(bitmap3, 0.0f, 0.0f, paint);
        }
        // Caption is read from the text field at call time, so the image reflects what was typed
        // when a title button was pressed, not later edits.
        String text = TextInputUtils.readText(inputText);
        this.text = text;
        Bitmap bitmap4 = composedBitmap;
        canvas = new Canvas(bitmap4);
        // Caption style: 35 px yellow bold text with a one-pixel black shadow shifted right and up
        // (negative dy).
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35.0f, Color.YELLOW);
        textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Wraps the caption at 480 px and centres each line within that width starting at x 0, so
        // lines centre on x 240 of the 500-wide image rather than on its middle.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, 480, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        Canvas canvas3 = canvas;
        canvas3.save();
        Canvas canvas4 = canvas;
        Canvas canvas5 = canvas;
        // Moves the origin down so the last line sits on the bottom edge: a layout 84 px tall
        // starts at y 380 − 84 = 296, and a layout taller than 380 px gets a negative offset,
        // pushing its top lines off the image.
        canvas4.translate(0.0f, (canvas5.getHeight() - staticLayout.getHeight()) - 0.0f);
        staticLayout.draw(canvas);
    }

    /**
     * Dispatches on the clicked view's id: the five title buttons re-render and show the result,
     * saveImage writes a gallery copy, sendImage writes a private copy and opens a chooser, and
     * the last two cases start other activities. Ids that are not listed fall through and do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.paint1: {
                // The title cases differ only in the drawable; each assigns titleBitmap first
                // because renderImage reads it, then puts the new composedBitmap into the preview.
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                renderImage();
                displayBitmap = composedBitmap;
                ImageView imageView = previewView;
                imageView.setImageBitmap(displayBitmap);
                return;
            }
            case R.id.paint2: {
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                renderImage();
                displayBitmap = composedBitmap;
                ImageView imageView = previewView;
                imageView.setImageBitmap(displayBitmap);
                return;
            }
            case R.id.paint3: {
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                renderImage();
                displayBitmap = composedBitmap;
                ImageView imageView = previewView;
                imageView.setImageBitmap(displayBitmap);
                return;
            }
            case R.id.paint4: {
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                renderImage();
                displayBitmap = composedBitmap;
                ImageView imageView = previewView;
                imageView.setImageBitmap(displayBitmap);
                return;
            }
            case R.id.paint5: {
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                renderImage();
                displayBitmap = composedBitmap;
                ImageView imageView = previewView;
                imageView.setImageBitmap(displayBitmap);
                return;
            }
            case com.mimedor.R.id.saveImage: {
                ContentValues contentValues = new ContentValues();
                ContentResolver contentResolver = getContentResolver();
                // The success toast is built before the write but shown only after every step of
                // the write has succeeded.
                Toast makeText = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
                try {
                    Uri uri = null;
                    OutputStream openOutputStream = null;
                    // From Android 10 (API 29) the entry gets a relative path under Pictures;
                    // older releases insert it without one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(getResources().getString(R.string.savedImage));
                        sb.append("_");
                        sb.append(this.fileName);
                        contentValues.put("_display_name", sb.toString());
                        contentValues.put("mime_type", "image/jpeg");
                        contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                        // insert returns the new row's URI and openOutputStream writes the image
                        // bytes into it; a failure in either step lands in the catch below.
                        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        openOutputStream = contentResolver.openOutputStream(uri);
                        Bitmap bitmap = composedBitmap;
                        if (bitmap != null) {
                            // JPEG at quality 90; compression is skipped when composedBitmap is
                            // null.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, openOutputStream);
                        }
                        openOutputStream.close();
                    } else {
                        // The branch for older releases sets the same display name and MIME type,
                        // leaving out relative_path.
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(getResources().getString(com.mimedor.R.string.savedImage));
                        sb2.append("_");
                        sb2.append(this.fileName);
                        contentValues.put("_display_name", sb2.toString());
                        contentValues.put("mime_type", "image/jpeg");
                        Uri insert = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        OutputStream openOutputStream2 = contentResolver.openOutputStream(insert);
                        Bitmap bitmap2 = composedBitmap;
                        if (bitmap2 != null) {
                            bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, openOutputStream2);
                        }
                        openOutputStream2.close();
                    }
                    makeText.show();
                } catch (Exception e) {
                    // Any exception from insert, open, compress or close replaces the success
                    // toast with the nosaveImage message.
                    Toast.makeText(getApplicationContext(), getResources().getString(com.mimedor.R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Sharing writes a copy into app-private storage and exposes it through FileProvider
            // as a content URI, because other apps cannot be handed a raw file path.
            case R.id.sendImage:
                try {
                    imagesDir = new File(getFilesDir(), "images");
                    // mkdirs runs only when the folder is missing; if it fails, exists stays
                    // false, nothing is written, and imageUri keeps whatever it held before (null
                    // on first use).
                    boolean exists = imagesDir.exists();
                    if (!exists) {
                        File file = imagesDir;
                        exists = file.mkdirs();
                    }
                    if (exists) {
                        // The leading slash lets the string concatenation below form
                        // imagesDir/<timestamp>.jpg, and the same child name passed to new File
                        // resolves to that same file.
                        String fileName = "/" + timestamp + ".jpg";
                        FileOutputStream fileOutputStream = new FileOutputStream(imagesDir + fileName);
                        Bitmap bitmap = composedBitmap;
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        }
                        fileOutputStream.close();
                        imageFile = new File(imagesDir, fileName);
                        // The authority must match a FileProvider declared for this app whose
                        // shared paths cover the images folder.
                        String string = getPackageName() + ".fileprovider";
                        File file2 = imageFile;
                        String shareImagePath = string;
                        imageUri = FileProvider.getUriForFile(this, shareImagePath, file2);
                    }
                } catch (IOException e2) {
                    // On an I/O failure the URI is cleared so the chooser below does not open, and
                    // the user sees the nosaveImage toast.
                    e2.printStackTrace();
                    imageUri = null;
                    Toast.makeText(getApplicationContext(), getResources().getString(com.mimedor.R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }
                if (imageUri != null) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra("output", imageUri);
                    Uri uri2 = imageUri;
                    ContentResolver contentResolver = getContentResolver();
                    Uri uri3 = imageUri;
                    Intent shareIntent = intent;
                    ImageUtils.setIntentData(uri3, contentResolver, uri3, shareIntent, uri2);
                    intent.putExtra("android.intent.extra.STREAM", imageUri);
                    intent.setType("image/*");
                    String string2 = getResources().getString(R.string.app_title);
                    intent.putExtra("android.intent.extra.TITLE", string2);
                    Intent shareIntent2 = intent;
                    // Putting the URI in ClipData lets the grant flags below cover it, since
                    // Android grants URI permissions for an intent's data and ClipData;
                    // createChooser carries the ClipData and flags on to the app that is picked.
                    ClipData clipData = ClipData.newRawUri("", imageUri);
                    shareIntent2.setClipData(clipData);
                    // FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // startActivity opens the chooser titled with app_title rather than the send
                    // intent itself, so the user always picks the target.
                    intent = Intent.createChooser(intent, getResources().getString(R.string.app_title));
                    startActivity(intent);
                }
                return;
            // Camera and menu buttons start CamCapture and MenuImages without finishing this
            // activity, so back returns here.
            case R.id.getCam:
                startActivity(new Intent(this, CamCapture.class));
                return;
            case R.id.icMenu:
                startActivity(new Intent(this, MenuImages.class));
                return;
        }
    }

    /**
     * Only the layout and the two panels are looked up here; everything else waits for the timer,
     * so no click can reach onClick before onFinish has run.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image15);
        final LinearLayout linearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        LinearLayout linearLayout2 = contentLayout;
        // INVISIBLE rather than GONE keeps the content panel's space in the layout while it is
        // hidden.
        linearLayout2.setVisibility(View.INVISIBLE);
        // Show the loading layout for two seconds, then reveal and wire up the editor.
        new CountDownTimer(2000, 2000) {
            // Swaps the panels, then looks up the preview and text field and registers this
            // activity on all nine buttons.
            @Override
            public final void onFinish() {
                LinearLayout linearLayout = loadingLayout;
                linearLayout.setVisibility(View.GONE);
                previewView = findViewById(R.id.getDay);
                LinearLayout linearLayout2 = contentLayout;
                linearLayout2.setVisibility(View.VISIBLE);
                inputText = findViewById(R.id.editText);

                Button button = findViewById(R.id.paint1);
                button.setOnClickListener(Image15.this);
                Button button2 = findViewById(R.id.paint2);
                button2.setOnClickListener(Image15.this);
                Button button3 = findViewById(R.id.paint3);
                button3.setOnClickListener(Image15.this);
                Button button4 = findViewById(R.id.paint4);
                button4.setOnClickListener(Image15.this);
                Button button5 = findViewById(R.id.paint5);
                button5.setOnClickListener(Image15.this);

                ImageButton imageButton = findViewById(R.id.icMenu);
                imageButton.setOnClickListener(Image15.this);
                ImageButton imageButton2 = findViewById(R.id.getCam);
                imageButton2.setOnClickListener(Image15.this);
                ImageButton imageButton3 = findViewById(R.id.saveImage);
                imageButton3.setOnClickListener(Image15.this);
                ImageButton imageButton4 = findViewById(R.id.sendImage);
                imageButton4.setOnClickListener(Image15.this);

                // Initial image: background plus the fifth title with no caption, built inline
                // rather than through renderImage, so save and share have a bitmap even before any
                // title is chosen.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img15);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap bitmap = composedBitmap;
                canvas = new Canvas(bitmap);
                Bitmap bitmap2 = backgroundBitmap;
                canvas.drawBitmap(bitmap2, 0.0f, 0.0f, paint);
                Canvas canvas2 = canvas;
                if (canvas2 != null) {
                    Bitmap bitmap3 = titleBitmap;
                    canvas2.drawBitmap(bitmap3, 0.0f, 0.0f, paint);
                }
                // findViewById returns null when the layout lacks the getDay view; the guard then
                // leaves the preview empty.
                ImageView imageView = previewView;
                if (imageView != null) {
                    imageView.setImageBitmap(composedBitmap);
                }
            }

            // Interval and total are both 2000 ms, so only onFinish does work and ticks are
            // ignored.
            @Override
            public final void onTick(long millisUntilFinished) {
            }
        }.start();
    }
}
