/*
 * Builds a 500 by 380 picture from the img10 drawable, a chosen title overlay and the text typed
 * into the EditText, drawn in white bold along the bottom. The result can be saved to the shared
 * image collection or shared through a chooser, and other buttons open the camera or menu screens.
 * The content appears only after a two-second loading phase, when onFinish attaches the listeners
 * and draws a first text-free composition with img_title05. renderImage and onClick share the
 * bitmap, canvas and paint fields, and composedBitmap is what save and send encode.
 */
package com.mimedor;

import android.annotation.SuppressLint;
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
 * One onClick serves all nine buttons wired in onFinish, choosing its action by the clicked view's
 * id.
 */
public final class Image10 extends Activity implements View.OnClickListener {
    public Bitmap baseBitmap;
    public Bitmap titleBitmap;
    /**
     * Replaced with a new bitmap on every render and read by both save and send; a null value only
     * skips the compress call.
     */
    public Bitmap composedBitmap;
    public Bitmap resultBitmap;
    public Canvas canvas;
    public ImageView previewView;
    public Paint paint;
    public String text;
    public EditText textInput;
    public File imageFile;
    public Uri imageUri;
    public File imagesDir;
    /**
     * Formatted once per activity instance, so repeated saves reuse one display name and repeated
     * sends overwrite one file in the images folder.
     */
    public String timestamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()),
            "SimpleDateFormat(\"yyyyMM\u2026Default()).format(Date())");
    /**
     * Only the save path uses this name; the send path concatenates timestamp itself.
     */
    public String fileName = timestamp + ".jpg";
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    /**
     * Starts from a fresh bitmap on each call, so earlier text never lingers. It relies on
     * titleBitmap being assigned by the caller and textInput being looked up in onFinish, which
     * happens before any click can arrive.
     */
    public final void renderImage() {
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img10);
        composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(composedBitmap);

        // Drawn at the origin without scaling, so the background and the title share the top-left
        // corner, and any excess beyond 500x380 is cut off.
        canvas.drawBitmap(baseBitmap, 0.0F, 0.0F, paint);
        if (canvas != null) {
            canvas.drawBitmap(titleBitmap, 0.0F, 0.0F, paint);
        }
        // The text is taken only when rendering; typing alone leaves the preview unchanged.
        text = TextInputUtils.readText(textInput);
        // The new Canvas draws into the same pixels, so background and title remain, and its fresh
        // matrix makes the translate below start from the top-left corner.
        canvas = new Canvas(composedBitmap);
        // White 35 px text with a small black shadow, set bold, keeps the text visible over light
        // areas of the picture.
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35.0F, Color.WHITE);
        textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // A 480 px wrap width with centre alignment puts each line's centre at x = 240. Longer
        // text wraps into more lines, which grows the layout height used next.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, 480, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.save();
        // Bottom-aligns the block: for a single line about 42 px high, the origin moves to y = 338
        // on the 380 px canvas. If the wrapped text exceeds 380 px, the offset goes negative and
        // the top lines are lost.
        canvas.translate(0.0F, canvas.getHeight() - staticLayout.getHeight() - 0.0F);
        staticLayout.draw(canvas);
    }

    /**
     * Only the camera, menu and successful send cases reach startActivity at the end. The other
     * branches return first.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bitmap bitmap;
        switch (v.getId()) {
            case R.id.getCam:
                intent = new Intent(this, CamCapture.class);
                break;
            case R.id.icMenu:
                intent = new Intent(this, MenuImages.class);
                break;
            case R.id.saveImage:
                ContentValues values = new ContentValues();
                ContentResolver resolver = getContentResolver();
                // Shown only when no exception occurs before it, after the stream has been closed.
                @SuppressLint("ShowToast") Toast toastS = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

                try {
                    OutputStream fos;
                    // On Android 10 and later the entry is put under Pictures with RELATIVE_PATH.
                    // Earlier versions get only the display name and MIME type.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        fos = resolver.openOutputStream(imageUri);
                        if (composedBitmap != null) {
                            // Encodes at JPEG quality 90. With a null composedBitmap the entry is
                            // still created, but nothing is written to it.
                            composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();
                        toastS.show();

                    } else {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        fos = resolver.openOutputStream(imageUri);
                        if (composedBitmap != null) {
                            composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();

                        toastS.show();
                    }
                } catch (Exception e) {

                    @SuppressLint("ShowToast") Toast toastNS = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                    toastNS.show();
                }
                return;
            case R.id.sendImage:
                writeImage:
                {
                    try {
                        // The file is stored in the app's internal files directory, which other
                        // apps can reach only through the content URI made below.
                        imagesDir = new File(getFilesDir(), "images");
                        if (!imagesDir.exists()) {
                            // Skip writing when the folder can't be created
                            if (!imagesDir.mkdirs()) break writeImage;
                        }
                        // The path starts with a slash because it is appended to the folder by
                        // string concatenation, forming <filesDir>/images/<timestamp>.jpg.
                        String imagePath = "/" + timestamp + ".jpg";
                        FileOutputStream fos = new FileOutputStream(imagesDir + imagePath);
                        if (composedBitmap != null) {
                            composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();
                        imageFile = new File(imagesDir, imagePath);
                        String authority = getPackageName() + ".fileprovider";
                        // The authority is the package name plus .fileprovider, and it must match
                        // a provider whose paths include the images folder, or no URI is produced.
                        imageUri = FileProvider.getUriForFile(this, authority, imageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        imageUri = null;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                    }
                }
                // Being a field, imageUri may keep an earlier send's URI when the folder could not
                // be made. A failed write clears it.
                if (imageUri != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    Uri uri = imageUri;
                    ContentResolver contentResolver = getContentResolver();
                    ImageUtils.setIntentData(imageUri, contentResolver, imageUri, shareIntent, uri);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                    ClipData clipData = ClipData.newRawUri("", imageUri);
                    shareIntent.setClipData(clipData);
                    // Read and write grants ride on the intent, and the ClipData carries the URI
                    // they apply to, so the receiving app can open the private file.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Wrapping in a chooser makes the final startActivity show a picker titled
                    // app_title.
                    intent = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
                    break;
                } else
                    return;
            // A nested switch handles the five paint buttons: it picks the title drawable,
            // rerenders and previews. An unknown id returns silently.
            default:
                switch (v.getId()) {
                    case R.id.paint1:
                        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                        renderImage();
                        bitmap = composedBitmap;
                        break;
                    case R.id.paint2:
                        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                        renderImage();
                        bitmap = composedBitmap;
                        break;
                    case R.id.paint3:
                        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                        renderImage();
                        bitmap = composedBitmap;
                        break;
                    case R.id.paint4:
                        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                        renderImage();
                        bitmap = composedBitmap;
                        break;
                    case R.id.paint5:
                        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                        renderImage();
                        bitmap = composedBitmap;
                        break;
                    default:
                        return;
                }

                // previewView was looked up in onFinish before the listeners were attached, so it
                // is available whenever a paint click runs this.
                resultBitmap = bitmap;
                ImageView imageView = previewView;
                imageView.setImageBitmap(resultBitmap);
                return;

        }
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the timer ends, only the loading layout is visible, and the INVISIBLE content
        // still reserves its layout space.
        setContentView(R.layout.image10);
        LinearLayout mainLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        contentLayout.setVisibility(View.INVISIBLE);
        // With interval and total both 2000 ms, onFinish fires once after two seconds. Because
        // buttons get listeners only there, no click can reach onClick before the views and fields
        // are set.
        new CountDownTimer(2000, 2000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                previewView = findViewById(R.id.getDay);
                contentLayout.setVisibility(View.VISIBLE);
                textInput = findViewById(R.id.editText);
                Button buttonP1 = findViewById(R.id.paint1);
                buttonP1.setOnClickListener(Image10.this);
                Button buttonP2 = findViewById(R.id.paint2);
                buttonP2.setOnClickListener(Image10.this);
                Button buttonP3 = findViewById(R.id.paint3);
                buttonP3.setOnClickListener(Image10.this);
                Button buttonP4 = findViewById(R.id.paint4);
                buttonP4.setOnClickListener(Image10.this);
                Button buttonP5 = findViewById(R.id.paint5);
                buttonP5.setOnClickListener(Image10.this);
                ImageButton imageButton_1 = findViewById(R.id.icMenu);
                imageButton_1.setOnClickListener(Image10.this);
                ImageButton imageButton_0 = findViewById(R.id.getCam);
                imageButton_0.setOnClickListener(Image10.this);
                ImageButton imageButton01 = findViewById(R.id.saveImage);
                imageButton01.setOnClickListener(Image10.this);
                ImageButton imageButton02 = findViewById(R.id.sendImage);
                imageButton02.setOnClickListener(Image10.this);

                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img10);
                // The opening composition pairs img10 with img_title05 and has no text; it is what
                // save or send write if no paint button has been pressed.
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(composedBitmap);

                canvas.drawBitmap(baseBitmap, 0.0F, 0.0F, paint);
                if (canvas != null) {
                    canvas.drawBitmap(titleBitmap, 0.0F, 0.0F, paint);
                }

                if (previewView != null) {
                    previewView.setImageBitmap(composedBitmap);
                }
            }
        }.start();

    }
}
