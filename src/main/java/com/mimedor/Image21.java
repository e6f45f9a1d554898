/*
 * Builds a captioned picture and lets the user save or share it. A loading panel shows for two
 * seconds. When the timer ends, the content appears, every button is wired to onClick, and a
 * default composite is drawn: a base drawable under the first title overlay, on a 500 by 380
 * bitmap. Each of five paint buttons swaps the overlay and calls renderImage, which redraws base
 * and overlay and writes the input field's text along the bottom edge. The shared canvasBitmap is
 * what the image view shows, what save writes into the device image collection, and what send
 * writes to app storage and offers through a chooser.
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

import kotlin.jvm.internal.Intrinsics;

/**
 * The activity is its own click listener, so every button in the layout routes into the single
 * onClick dispatch. The fields below hold the drawing state that renderImage and the save and send
 * branches share across clicks.
 */
public final class Image21 extends Activity implements View.OnClickListener {
    public File imagesDir;
    public File imageFile;
    public EditText inputField;
    public Uri imageUri;
    public Bitmap baseBitmap;

    /**
     * Overlay drawn on top of the base image. onFinish sets it to the first title, and each paint
     * button replaces it before renderImage reads it.
     */
    public Bitmap titleBitmap;
    /**
     * The 500 by 380 ARGB_8888 composite. renderImage replaces it with a new bitmap on every call,
     * and save and send compress whichever bitmap this field holds at click time.
     */
    public Bitmap canvasBitmap;
    /**
     * Set to canvasBitmap after each paint click; the save and send branches read canvasBitmap,
     * not this field.
     */
    public Bitmap selectedBitmap;
    public Canvas canvas;
    public Paint paint;
    public String text;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public ImageView imageView;

    /**
     * Computed once, when the instance is created, from a formatter with pattern yyyyMMdd_HHmmss.
     * Every save and send during this activity's life therefore reuses the same value in its file
     * name.
     */
    public String timestamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "SimpleDateFormat(\"yyyyMM…Default()).format(Date())");
    /**
     * Read only by the save branch, as the suffix of the display name; the send branch builds its
     * own local name from timestamp.
     */
    public String fileName = timestamp + ".jpg"; // Nome do arquivo com timestamp

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.image21);

        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);

        Intrinsics.checkNotNull(contentLayout);
        // INVISIBLE keeps the panel's space in the layout while the loading panel shows; onFinish
        // makes it visible.
        contentLayout.setVisibility(View.INVISIBLE);
        // Show the content after a short loading delay
        CountDownTimer countDownTimer = new CountDownTimer(2000, 2000) {
            // Interval and duration are both 2000 ms, so no intermediate tick is used; only
            // onFinish does work.
            public final void onTick(long millisUntilFinished) {
            }

            // All view lookups and listener registration happen here. During the first two seconds
            // no button reaches onClick, and imageView and inputField stay null until this runs.
            public final void onFinish() {
                Intrinsics.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                imageView = findViewById(R.id.getDay);
                Intrinsics.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);


                inputField =findViewById(R.id.editText);

                Button paint1 = findViewById(R.id.paint1);
                Intrinsics.checkNotNull(paint1);
                paint1.setOnClickListener(Image21.this);
                Button paint2 = findViewById(R.id.paint2);
                Intrinsics.checkNotNull(paint2);
                paint2.setOnClickListener(Image21.this);
                Button paint3 = findViewById(R.id.paint3);
                Intrinsics.checkNotNull(paint3);
                paint3.setOnClickListener(Image21.this);
                Button paint4 = findViewById(R.id.paint4);
                Intrinsics.checkNotNull(paint4);
                paint4.setOnClickListener(Image21.this);
                Button paint5 = findViewById(R.id.paint5);
                Intrinsics.checkNotNull(paint5);
                paint5.setOnClickListener(Image21.this);

                ImageButton icMenu = findViewById(R.id.icMenu);
                Intrinsics.checkNotNull(icMenu);
                icMenu.setOnClickListener(Image21.this);

                ImageButton getCam = findViewById(R.id.getCam);
                Intrinsics.checkNotNull(getCam);
                getCam.setOnClickListener(Image21.this);

                ImageButton saveImage = findViewById(R.id.saveImage);
                Intrinsics.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image21.this);

                ImageButton sendImage = findViewById(R.id.sendImage);
                Intrinsics.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image21.this);

                // The default composite is the base img21 under the first title, the same picture
                // paint1 produces but without caption text.
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img21);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);

                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                Bitmap bitmap = canvasBitmap;
                Intrinsics.checkNotNull(bitmap);
                canvas = new Canvas(bitmap);

                Bitmap bitmap2 = baseBitmap;
                Intrinsics.checkNotNull(bitmap2);
                // The base is drawn first and the title second at the same origin, so the title's
                // opaque pixels cover the base; reversing the order would hide the overlay.
                canvas.drawBitmap(bitmap2, 0f, 0f, paint);
                Canvas canvas2 = canvas;
                if (canvas2 != null) {
                    Bitmap bitmap3 = titleBitmap;
                    Intrinsics.checkNotNull(bitmap3);
                    canvas2.drawBitmap(bitmap3, 0f, 0f, paint);
                }
                ImageView imageView = Image21.this.imageView;
                if (imageView != null) {
                    imageView.setImageBitmap(canvasBitmap);
                }
            }
        };
        countDownTimer.start();
    }
    /**
     * Rebuilds the composite from scratch on each call: a new 500 by 380 bitmap, then the base,
     * the current titleBitmap, and the caption. Starting from a fresh bitmap keeps an earlier
     * caption from showing under a new one. The caller must set titleBitmap first, and the timer
     * must have finished so that inputField has been looked up.
     */
    public final void renderImage() {
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img21);
        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmap = canvasBitmap;
        Intrinsics.checkNotNull(bitmap);
        canvas = new Canvas(bitmap);

        Bitmap bitmap2 = baseBitmap;
        Intrinsics.checkNotNull(bitmap2);
        canvas.drawBitmap(bitmap2, 0, 0, paint);
        if (canvas != null) {
            Bitmap bitmap3 = titleBitmap;
            Intrinsics.checkNotNull(bitmap3);
            canvas.drawBitmap(bitmap3, 0, 0, paint);
        }

        // The caption is read from the field at click time, so edited text appears only on the
        // next paint click.
        text = TextInputUtils.readText(inputField);
        Bitmap bitmap6 = canvasBitmap;
        Intrinsics.checkNotNull(bitmap6);
        // A second Canvas on the same bitmap replaces the field, so the translation below starts
        // from an untransformed canvas.
        Canvas canvas2 = (new Canvas(bitmap6));
        canvas = canvas2;

        // Caption style: 35 px, anti-aliased, yellow and bold, with a black shadow of radius 1
        // offset one pixel right and one pixel up (negative dy).
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35f, Color.YELLOW);
        textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        // Wraps the caption to a 480 px width, centred within that width, with normal line spacing
        // and no extra spacing; longer text wraps into more lines and makes the layout taller.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, 480, alignment, 1.0F, 0.0F, false);
        Canvas canvas3 = canvas;
        Intrinsics.checkNotNull(canvas3);

        canvas3.save();
        Intrinsics.checkNotNull(canvas3);
        Intrinsics.checkNotNull(canvas);
        // Moves the origin down so the last line meets the bottom edge: y = 380 minus the layout
        // height. For example, an 82 px tall layout starts at y = 298. Because the layout spans x
        // = 0 to 480, lines centre on x = 240.
        canvas3.translate(0f, 0f + canvas.getHeight() - staticLayout.getHeight());
        staticLayout.draw(canvas);
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intent intent = null;

        int viewId = view.getId();
        // The paint buttons differ only in the overlay they load (img_title01 to img_title05).
        // Each rebuilds and shows the composite, then returns without starting an activity.
        if (viewId == R.id.paint1) {
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
            renderImage();
            selectedBitmap = canvasBitmap;
            Intrinsics.checkNotNull(imageView);
            imageView.setImageBitmap(selectedBitmap);
            return;
        }
        if (viewId == R.id.paint2) {
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
            renderImage();
            selectedBitmap = canvasBitmap;
            Intrinsics.checkNotNull(imageView);
            imageView.setImageBitmap(selectedBitmap);
            return;
        }
        if (viewId == R.id.paint3) {
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
            renderImage();
            selectedBitmap = canvasBitmap;
            Intrinsics.checkNotNull(imageView);
            imageView.setImageBitmap(selectedBitmap);
            return;
        }
        if (viewId == R.id.paint4) {
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
            renderImage();
            selectedBitmap = canvasBitmap;
            Intrinsics.checkNotNull(imageView);
            imageView.setImageBitmap(selectedBitmap);
            return;
        }
        if (viewId == R.id.paint5) {
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
            renderImage();
            selectedBitmap = canvasBitmap;
            Intrinsics.checkNotNull(imageView);
            imageView.setImageBitmap(selectedBitmap);
            return;
        }
        // Writes canvasBitmap into the shared image collection through MediaStore. Success shows
        // the saveImage toast; an exception from insert, open, compress or close shows nosaveImage
        // instead. Either way the branch returns without starting an activity.
        if (viewId == R.id.saveImage) {

           ContentValues contentValues = new ContentValues();
           ContentResolver contentResolver = this.getContentResolver();
           Intrinsics.checkNotNullExpressionValue(contentResolver, "this.contentResolver");

            Toast toast1 = Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
           try {
               OutputStream outputStream;

               // On API level Q and above, the relative_path column places the entry under the
               // Pictures directory; below Q, only the display name and MIME type are set.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                   contentValues.put("_display_name",  this.getResources().getString(R.string.savedImage ) + "_" + this.fileName);
                   contentValues.put("mime_type", "image/jpeg");
                   contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);

                   // insert returns the new entry's URI. checkNotNull turns a null result into an
                   // exception, which the catch reports as a failed save.
                   Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                   Intrinsics.checkNotNull(uri);

                   outputStream = contentResolver.openOutputStream(uri);
                   Intrinsics.checkNotNull(outputStream);
                   Bitmap bitmap = canvasBitmap;
                   if (bitmap != null) {
                       // JPEG at quality 90; when canvasBitmap is null, the stream is closed
                       // without image data.
                       bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                   }
                   outputStream.close();
               } else {
                   contentValues.put("_display_name",  this.getResources().getString(R.string.savedImage ) + "_" + this.fileName);
                   contentValues.put("mime_type", "image/jpeg");
                   Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                   Intrinsics.checkNotNull(uri);

                   outputStream = contentResolver.openOutputStream(uri);
                   Intrinsics.checkNotNull(outputStream);
                   Bitmap bitmap = canvasBitmap;
                   if (bitmap != null) {
                       bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                   }
                   outputStream.close();
               }
               toast1.show();
           } catch (Exception e) {
               Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
           }
            return;
        }
        else if(viewId == R.id.sendImage) {
            try {
                // The composite goes into an images folder under the app's private files directory
                // and is exposed through a FileProvider content URI, because another app cannot
                // read a private file path.
                imagesDir = new File(getFilesDir(), "images");
                boolean dirReady = true;
                // mkdirs runs only when the folder is missing. If it fails, no file is written and
                // imageUri keeps whatever value it held before.
                if (!imagesDir.exists()) {
                    Intrinsics.checkNotNull(imagesDir);
                    if (!imagesDir.mkdirs()) {
                        dirReady = false;
                    }
                }
                if (dirReady) {
                    // This local name shadows the field and has a leading slash. If timestamp is
                    // T, the name is "/T.jpg", and concatenating it with imagesDir gives
                    // imagesDir/T.jpg. new File(imagesDir, "/T.jpg") resolves to that same path,
                    // and each later send overwrites that one file.
                    String fileName = "/"+ timestamp+".jpg";
                    FileOutputStream outputStream = new FileOutputStream(imagesDir+fileName);

                    Bitmap bitmap = canvasBitmap;
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();

                    imageFile = new File(imagesDir, fileName);

                    // getUriForFile can map the file only when this authority matches a
                    // FileProvider declared by the app.
                    String authority = getPackageName() + ".fileprovider";
                    File file = imageFile;
                    Intrinsics.checkNotNull(file);
                    imageUri = FileProvider.getUriForFile(this, authority, file);
                }
            } catch (IOException exception) {
                // On an I/O failure the URI is cleared, so the check below returns instead of
                // sharing.
                exception.printStackTrace();
                imageUri = null;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
            if (imageUri != null) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra("output", imageUri);

                // The ClipData carries the same URI so that the grant flags below reach the
                // receiving app.
                ClipData clipData = ClipData.newRawUri("", imageUri);
                ContentResolver contentResolver1 = getContentResolver();
                ImageUtils.setIntentData(imageUri, contentResolver1, imageUri, shareIntent, imageUri);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                shareIntent.setClipData(clipData);
                // Lets the chosen app read and write the content URI without holding a storage
                // permission itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Wraps the send intent in a chooser titled with app_title; execution then falls
                // through to startActivity.
                intent = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
            } else {
                return;
            }
        }
        // Final dispatch: the menu and camera buttons open their activities, send reaches
        // startActivity with the chooser built above, and any other id returns.
        if(viewId == R.id.icMenu) {
            intent = new Intent(this,MenuImages.class);}
        else if(viewId == R.id.getCam) {
            intent = new Intent(this, CamCapture.class);
        }
        else if (viewId != R.id.sendImage) {
            return;
        }

        // Reached only with a non-null intent, since every other path has already returned.
        startActivity(intent);

    }

}
