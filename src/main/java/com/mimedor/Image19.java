/*
 * Builds a 500 by 380 pixel card from a fixed background drawable, a title overlay picked with one
 * of five buttons and the user's caption, then previews, saves or shares it. onCreate shows a
 * loading layout for two seconds. Only when that timer finishes are the views bound, the listeners
 * attached and a first preview drawn with the fourth title. Each title button calls composeImage,
 * which redraws into a fresh canvasBitmap. Save and share both read that field, so they export
 * whatever was composed last.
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
import android.widget.EditText;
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
import java.util.Objects;

public final class Image19 extends Activity implements View.OnClickListener {

/**
 * Runs before the activity has a context, so it only formats the time; all resource work waits for
 * onCreate.
 */
public Image19() {
    // Inicializamos timestamp y fileName sin acceder a context
    timestamp = ImageUtils.format(
            new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "SimpleDateFormat(\"yyyyMM…Default()).format(Date())");
    // Fixed once per instance, so every save from this activity uses the same name.
    fileName = timestamp + ".jpg";
}

public ImageView previewView;

public EditText textInput;

/**
 * Set by the last successful share, null until then, and reset to null when writing the share file
 * throws.
 */
public Uri imageUri;

/**
 * canvasBitmap is the one image that preview, save and share use; resultBitmap only points at that
 * same object after a title button.
 */
public Bitmap backgroundBitmap, titleBitmap, canvasBitmap, resultBitmap;

public Canvas canvas;

public Paint paint;

/**
 * Used for the share file name, so repeated shares from one instance write over the same file in
 * the images directory.
 */
public String timestamp;

public String fileName;

public String caption;

public File imagesDir, imageFile;

public LinearLayout loadingLayout, contentLayout;

/**
 * Rebuilds the card from scratch: decodes the background again, draws it and the current
 * titleBitmap at the origin, then lays the caption along the bottom. titleBitmap must be set
 * first, and textInput must already be bound, which happens only after the loading timer.
 */
public final void composeImage() {
    backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img19);
    // A new bitmap on every call, so a bitmap already handed to the preview is not drawn over.
    canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    canvas = new Canvas(canvasBitmap);
    canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
    if (canvas != null) {
        canvas.drawBitmap(titleBitmap, 0, 0, paint);
    }

    // Agregar texto a la imagen
    caption = TextInputUtils.readText(textInput);

    // Both names refer to canvasBitmap itself, so the caption lands on the same pixels as the
    // background and title.
    Bitmap workingBitmap = canvasBitmap;
    Bitmap mutableBitmap = workingBitmap;
    canvas = new Canvas(mutableBitmap);

    // Yellow size-35 text with a black shadow offset one pixel right and one up.
    TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35, Color.YELLOW);
    textPaint.setShadowLayer(1.0f, 1, -1, Color.BLACK);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);

    // Wraps to 480 pixels and centres each line in that width; drawn from x 0, lines centre on x
    // 240 rather than the bitmap's midpoint 250.
    Layout textLayout = new StaticLayout(caption, textPaint, 500 - 20, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
    canvas.save();
    float textX = 0f;
    // Bottom-aligns the text block: on 380 rows, a layout 90 pixels tall starts at y 290, so
    // longer captions grow upward.
    float textY = canvas.getHeight() - textLayout.getHeight() - 0f;
    canvas.translate(textX, textY);
    textLayout.draw(canvas);
}

/**
 * Only the two layouts are set up here; everything interactive waits for the timer.
 */
@Override
public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.image19);

    // Obtén el layout principal
    LinearLayout mainLayout = findViewById(R.id.linearLayout);
    // Obtén el elemento del layout XML
    loadingLayout = findViewById(R.id.layoutLoading);
    contentLayout = findViewById(R.id.layoutContent);
    contentLayout.setVisibility(View.INVISIBLE);
    // Crea un nuevo objeto CountDownTimer
    CountDownTimer cuentaAtras = new CountDownTimer(2000, 2000) {
        @Override
        public void onTick(long l) {
        }

        // With a 2000 ms total and equal interval, and an empty onTick, this fires once after two
        // seconds.
        @Override
        public void onFinish() {
            loadingLayout.setVisibility(View.GONE);
            previewView = findViewById(R.id.getDay);

            contentLayout.setVisibility(View.VISIBLE);
            textInput = findViewById(R.id.editText);

            // Attached only after previewView and textInput are found, so onClick never runs with
            // those fields unset.
            findViewById(R.id.paint1).setOnClickListener(Image19.this);
            findViewById(R.id.paint2).setOnClickListener(Image19.this);
            findViewById(R.id.paint3).setOnClickListener(Image19.this);
            findViewById(R.id.paint4).setOnClickListener(Image19.this);
            findViewById(R.id.paint5).setOnClickListener(Image19.this);
            findViewById(R.id.icMenu).setOnClickListener(Image19.this);
            findViewById(R.id.getCam).setOnClickListener(Image19.this);
            findViewById(R.id.saveImage).setOnClickListener(Image19.this);
            findViewById(R.id.sendImage).setOnClickListener(Image19.this);
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img19);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);

            // Initial preview without a caption; same drawing as composeImage minus the text step.
            canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
            if (canvas != null) {
                canvas.drawBitmap(titleBitmap, 0, 0, paint);
            }
            if (previewView != null) {
                previewView.setImageBitmap(canvasBitmap);
            }
        }
    }.start();
}

/**
 * Buttons that open another screen set intent and break to startActivity; title, save and unshared
 * paths return early.
 */
@Override
public void onClick(View v) {
    Intent intent = null;
    switch(v.getId()) {
        case R.id.getCam:
            intent = new Intent(this,CamCapture.class);
            break;
        case R.id.icMenu:
            intent = new Intent(this, MenuImages.class);
            break;
        // Each title button swaps only the overlay and recomposes, re-reading the caption from the
        // text field.
        case R.id.paint1:
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
            composeImage();
            resultBitmap = canvasBitmap;
            previewView.setImageBitmap(resultBitmap);
            return;
        case R.id.paint2:
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
            composeImage();
            resultBitmap = canvasBitmap;
            previewView.setImageBitmap(resultBitmap);
            return;
        case R.id.paint3:
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
            composeImage();
            resultBitmap = canvasBitmap;
            previewView.setImageBitmap(resultBitmap);
            return;
        case R.id.paint4:
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
            composeImage();
            resultBitmap = canvasBitmap;
            previewView.setImageBitmap(resultBitmap);
            return;
        case R.id.paint5:
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
            composeImage();
            resultBitmap = canvasBitmap;
            previewView.setImageBitmap(resultBitmap);
            return;
        // Inserts a new MediaStore image row named from the savedImage string and fileName, then
        // streams the JPEG into it.
        case R.id.saveImage:
            ContentValues values = new ContentValues();
            ContentResolver resolver = this.getContentResolver();

            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                // RELATIVE_PATH exists from Android 10 (Q) and puts the file under Pictures; older
                // versions get only name and type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // If insert returns null, requireNonNull throws and the catch shows the
                    // failure toast instead.
                    OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));

                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                } else {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));

                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                }
                // Built before the try, the success toast shows only when no exception occurred.
                toast.show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
            return;

        // Writes the image into the app's private images directory and shares it through a
        // FileProvider content URI.
        case R.id.sendImage:
            imagesDir = new File(getFilesDir(), "images");
            // mkdirs runs only when the directory is missing; if it fails, nothing is written and
            // imageUri keeps its earlier value.
            if (imagesDir.exists() || imagesDir.mkdirs()) {
                try {
                    File imageFile2 = imagesDir;
                    // The leading slash makes string concatenation give the same path as
                    // File(imagesDir, name) below.
                    String name = "/" + timestamp + ".jpg";
                    FileOutputStream fos = new FileOutputStream(imageFile2 + name);
                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    fos.close();

                    imageFile = new File(imagesDir, name);
                    // Must match the provider authority declared for the app, or getUriForFile
                    // cannot map the file.
                    String authority = getPackageName() + ".fileprovider";
                    imageUri = FileProvider.getUriForFile(this, authority, imageFile);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    imageUri = null;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }
            }

            // Compartir la imagen con otras aplicaciones
            if (imageUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                Uri contentUri = imageUri;
                ContentResolver resolver2 = this.getContentResolver();
                ImageUtils.setIntentData(imageUri, resolver2, imageUri, shareIntent, contentUri);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                // Putting the URI in ClipData as well as EXTRA_STREAM lets the grant flags below
                // reach the app the user picks.
                ClipData clip = ClipData.newRawUri("", imageUri);
                shareIntent.setClipData(clip);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Wraps the send intent in a chooser titled with the app name; break leads to
                // startActivity.
                intent = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
                break;
            }
            // Reached only when there is no URI to share.
            return;
        default:
            return;
    }

    startActivity(intent);
}
}
