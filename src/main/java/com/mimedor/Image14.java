/*
 * Shows a picture editor screen that, after a two-second loading pause, lays one of five title
 * overlays and the user's typed text over a fixed base drawable in a 500 by 380 bitmap. onCreate
 * just sets the layout and starts a timer. The timer's onFinish binds the buttons and draws a
 * first preview with the fourth title. Pressing a paint button replaces titleBitmap and calls
 * composeImage, which rebuilds the shared bitmap field. onClick's save branch then stores that
 * bitmap in the media store as JPEG, and its send branch writes it to a private file and shares it
 * through a FileProvider chooser.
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
 * Registers itself as the listener for all nine buttons and tells them apart by view id in
 * onClick.
 */
public final class Image14 extends Activity implements View.OnClickListener {

    public LinearLayout loadingLayout, contentLayout;
    /**
     * bitmap is the current composed result read by save and send; baseBitmap and titleBitmap are
     * the layers it is drawn from, and previewBitmap aliases bitmap for display.
     */
    public Bitmap bitmap, baseBitmap, previewBitmap, titleBitmap;
    public ImageView imageView;
    public Paint paint;
    public Canvas canvas;
    public EditText editText;
    /**
     * timestamp is fixed once when the activity is created, from the pattern yyyyMMdd_HHmmss given
     * to ImageUtils.format, so each file saved or sent during one visit carries the same name;
     * fileName adds ".jpg".
     */
    public String text, timestamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "SimpleDateFormat(\"yyyyMM\u2026Default()).format(Date())"), fileName = timestamp + ".jpg";
    public File imagesDir, imageFile;
    /**
     * Holds the Uri of the last shared file across clicks; the save branch shadows it with a
     * local, so only send updates this field.
     */
    public Uri imageUri;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.image14);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE keeps the content laid out but hidden, so nothing shifts when it appears after
        // the delay.
        contentLayout.setVisibility(View.INVISIBLE);
        // Shows the content once the loading delay has passed
        CountDownTimer cTimer = new CountDownTimer(2000L, 2000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            loadingLayout.setVisibility(View.GONE);
            // All lookups and listener bindings wait for the delay, so button presses before it
            // ends have no effect and imageView is null until now.
            imageView = findViewById(R.id.getDay);
            contentLayout.setVisibility(View.VISIBLE);
            editText = findViewById(R.id.editText);
            Button paint1 = findViewById(R.id.paint1);
            paint1.setOnClickListener(Image14.this);
            Button paint2 = findViewById(R.id.paint2);
            paint2.setOnClickListener(Image14.this);
            Button paint3 = findViewById(R.id.paint3);
            paint3.setOnClickListener(Image14.this);
            Button paint4 = findViewById(R.id.paint4);
            paint4.setOnClickListener(Image14.this);
            Button paint5 = findViewById(R.id.paint5);
            paint5.setOnClickListener(Image14.this);
            ImageButton icMenu = findViewById(R.id.icMenu);
            icMenu.setOnClickListener(Image14.this);
            ImageButton getCam = findViewById(R.id.getCam);
            getCam.setOnClickListener(Image14.this);
            ImageButton saveImage = findViewById(R.id.saveImage);
            saveImage.setOnClickListener(Image14.this);
            ImageButton sendImage = findViewById(R.id.sendImage);
            sendImage.setOnClickListener(Image14.this);
            // The starting preview pairs the base with the fourth title and no text, and is what
            // save or send writes if no paint button is pressed.
            baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img14);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
            // 500 x 380 at 4 bytes per pixel is 760,000 bytes; both layers are drawn unscaled from
            // the top-left, so anything larger is cropped.
            bitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas = new Canvas(bitmap);
            canvas.drawBitmap(baseBitmap, 0, 0, paint);
            if (canvas != null) canvas.drawBitmap(titleBitmap, 0, 0, paint);
            if (imageView != null) {imageView.setImageBitmap(bitmap);}
            }
        };
        cTimer.start();
    }

    // Draws the base image, the chosen title and the entered text into bitmap
    public final void composeImage() {
        // Recreating the bitmap on each call discards the previous title and text; titleBitmap has
        // to be assigned before this runs, which each paint case does.
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img14);
        bitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(baseBitmap, 0, 0, paint);
        if (canvas != null) canvas.drawBitmap(titleBitmap, 0, 0, paint);
        // The text field is read here only, so typed changes appear in the image after the next
        // paint button press.
        text = TextInputUtils.readText(editText);
        canvas = new Canvas(bitmap);
        // White 35 px bold text with a one-pixel black shadow offset right and up keeps it legible
        // over bright parts of the base.
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35f, Color.WHITE);
        textPaint.setShadowLayer(1f, 1f, -1f, 0xFF000000);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Wraps at 480 px and centres each line within that width, around x 240 of the 500 px
        // bitmap; multiplier 1.0 and extra 0 keep the font's normal line height.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, 480, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
        canvas.save();
        // Shifts the origin so the text block's bottom meets the bitmap's bottom: a layout 120 px
        // tall starts at y 260 and ends at 380, and a block taller than 380 px loses its top
        // lines.
        canvas.translate(0, canvas.getHeight() - staticLayout.getHeight() - 0);
        staticLayout.draw(canvas);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Only branches that set intent lead to startActivity at the end; paint, save and a send
        // without a Uri leave it null.
        switch (v.getId()) {
            case R.id.icMenu:
                intent = new Intent(this, MenuImages.class);
                break;
            // The five paint cases are identical except for the title drawable they decode.
            case R.id.paint1:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                composeImage();
                // The preview shows the very object that save and send compress.
                previewBitmap = bitmap;
                imageView.setImageBitmap(previewBitmap);
                break;
            case R.id.paint2:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                composeImage();
                previewBitmap = bitmap;
                imageView.setImageBitmap(previewBitmap);
                break;
            case R.id.paint3:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                composeImage();
                previewBitmap = bitmap;
                imageView.setImageBitmap(previewBitmap);
                break;
            case R.id.paint4:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                composeImage();
                previewBitmap = bitmap;
                imageView.setImageBitmap(previewBitmap);
                break;
            case R.id.paint5:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                composeImage();
                previewBitmap = bitmap;
                imageView.setImageBitmap(previewBitmap);
                break;
            case R.id.getCam:
                intent = new Intent(this, CamCapture.class);
                break;
            case R.id.saveImage:
                ContentValues contentValues = new ContentValues();
                ContentResolver resolver = this.getContentResolver();
                // The success toast is shown only after the stream closes without throwing.
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage).toString(), Toast.LENGTH_SHORT);
                try {
                    // On Android 10 and later, RELATIVE_PATH files the image under Pictures in
                    // shared storage; earlier versions insert with name and type only and use the
                    // store's default place.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Name is <savedImage>_<timestamp>.jpg, so saving twice in one visit adds
                        // a second entry with the same display name.
                        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage).toString() + "_" + fileName);
                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        OutputStream fos = resolver.openOutputStream(imageUri);
                        // Compresses the current composed image to JPEG at quality 90.
                        if (bitmap != null)
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                        toast.show();
                    } else {
                        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage).toString() + "_" + fileName);
                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        OutputStream fos = resolver.openOutputStream(imageUri);
                        if (bitmap != null)
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                        toast.show();
                    }
                }
                catch (Exception e) {
                    // Any exception in the insert, open, compress or close steps shows the
                    // nosaveImage message instead of the success toast.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage).toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sendImage:
                try {
                    // The images folder is in app-private internal storage; other apps get at the
                    // file only through the content Uri made below.
                    imagesDir = new File(getFilesDir(), "images");
                    if (imagesDir.exists() || imagesDir.mkdirs()) {
                        // imagesDir plus "/<timestamp>.jpg" gives images/<timestamp>.jpg, the same
                        // path imageFile resolves to below, so each send in one visit overwrites
                        // one file.
                        File fileExt = new File("/" + timestamp + ".jpg");
                        FileOutputStream fos = new FileOutputStream(imagesDir + fileExt.toString());
                        if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG,90, fos);
                        fos.close();
                        imageFile = new File(imagesDir, fileExt.toString());
                        // The package name plus ".fileprovider" must match a provider declared for
                        // the app, otherwise getUriForFile fails.
                        String authority = getPackageName() + ".fileprovider";
                        imageUri = FileProvider.getUriForFile(this, authority, imageFile);
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    imageUri = null;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }
                // imageUri is a field. If the folder can't be made, it still holds an earlier
                // send's Uri; a failed write clears it. On a first send it stays null and no
                // chooser opens.
                if (imageUri != null) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    ImageUtils.setIntentData(imageUri, getContentResolver(), imageUri, intent, imageUri);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                    // ClipData carries the Uri so the grant flags reach it when the chooser
                    // forwards the intent.
                    intent.setClipData(ClipData.newRawUri("", imageUri));
                    int flags = 0;
                    // The read and write grants allow the picked app to open the private file via
                    // the Uri.
                    flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    intent.addFlags(flags);
                    // The chooser asks for a target app on every send, with app_title as its
                    // heading.
                    intent = Intent.createChooser(intent, getResources().getString(R.string.app_title));
                }
                break;
        }
        // A non-null intent here comes only from the menu, the camera, or a send that produced a
        // Uri.
        if (intent != null) startActivity(intent);
    }
}
