/*
 * Builds a captioned picture over the img22 base and lets the user save it to the device image
 * collection or share it. A loading panel shows for two seconds; the timer's finish reveals the
 * content, registers every button with onClick, and draws the default composite with the second
 * title overlay. Five paint buttons each pick an overlay and call renderImage, which redraws base,
 * overlay and the input field's text on a fresh 500 by 380 bitmap. That bitmap, held in
 * canvasBitmap, is what the view shows, what save compresses into MediaStore, and what send writes
 * to private storage and hands to a chooser.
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
 * The activity handles every click itself through one onClick dispatch; its fields carry the
 * drawing state between the timer, renderImage and the save and send branches.
 */
public final class Image22 extends Activity implements View.OnClickListener {
    public File imagesDir;
    public File imageFile;
    public EditText inputField;
    public Uri imageUri;
    public Bitmap baseBitmap;

    /**
     * Overlay drawn over the base image. The timer sets it to the second title, and each paint
     * button replaces it before calling renderImage.
     */
    public Bitmap titleBitmap;
    /**
     * The 500 by 380 ARGB_8888 composite, replaced by renderImage on every call. Save and send
     * compress whatever this field holds when they run.
     */
    public Bitmap canvasBitmap;
    /**
     * Assigned after each paint click; save and send read canvasBitmap rather than this field.
     */
    public Bitmap selectedBitmap;
    public Canvas canvas;
    public Paint paint;
    public String text;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public ImageView imageView;

    /**
     * Formatted once, at instance creation, with pattern yyyyMMdd_HHmmss, so every save and send
     * from this activity reuses one value in its file name.
     */
    public String timestamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "SimpleDateFormat(\"yyyyMM…Default()).format(Date())");
    /**
     * Only the save branch reads this, as the display name suffix; send derives a separate local
     * name from timestamp.
     */
    public String fileName = timestamp + ".jpg"; // Nome do arquivo com timestamp

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.image22);

        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);

        Intrinsics.checkNotNull(contentLayout);
        // The content panel stays hidden, but keeps its layout space, until onFinish; only the
        // loading panel is visible meanwhile.
        contentLayout.setVisibility(View.INVISIBLE);
        // Show the content after a short loading delay
        CountDownTimer countDownTimer = new CountDownTimer(2000, 2000) {
            // The tick interval equals the 2000 ms duration, so this callback needs no work.
            public final void onTick(long millisUntilFinished) {
            }

            // Views are looked up and listeners attached only here. Buttons do nothing for the
            // first two seconds, and imageView and inputField are null until this callback runs.
            public final void onFinish() {
                Intrinsics.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                imageView = findViewById(R.id.getDay);
                Intrinsics.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);


                // renderImage reads this field on every paint click, and it is assigned nowhere
                // else.
                inputField =findViewById(R.id.editText);

                Button paint1 = findViewById(R.id.paint1);
                Intrinsics.checkNotNull(paint1);
                paint1.setOnClickListener(Image22.this);
                Button paint2 = findViewById(R.id.paint2);
                Intrinsics.checkNotNull(paint2);
                paint2.setOnClickListener(Image22.this);
                Button paint3 = findViewById(R.id.paint3);
                Intrinsics.checkNotNull(paint3);
                paint3.setOnClickListener(Image22.this);
                Button paint4 = findViewById(R.id.paint4);
                Intrinsics.checkNotNull(paint4);
                paint4.setOnClickListener(Image22.this);
                Button paint5 = findViewById(R.id.paint5);
                Intrinsics.checkNotNull(paint5);
                paint5.setOnClickListener(Image22.this);

                ImageButton icMenu = findViewById(R.id.icMenu);
                Intrinsics.checkNotNull(icMenu);
                icMenu.setOnClickListener(Image22.this);

                ImageButton getCam = findViewById(R.id.getCam);
                Intrinsics.checkNotNull(getCam);
                getCam.setOnClickListener(Image22.this);

                ImageButton saveImage = findViewById(R.id.saveImage);
                Intrinsics.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image22.this);

                ImageButton sendImage = findViewById(R.id.sendImage);
                Intrinsics.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image22.this);

                // The default picture combines the base img22 with the second title, the same
                // overlay that paint2 selects, but without a caption.
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img22);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);

                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                Bitmap bitmap = canvasBitmap;
                Intrinsics.checkNotNull(bitmap);
                canvas = new Canvas(bitmap);

                Bitmap bitmap2 = baseBitmap;
                Intrinsics.checkNotNull(bitmap2);
                // Drawing the base before the title at the same origin lets the overlay's opaque
                // pixels cover the base; swapping the order would bury the overlay.
                canvas.drawBitmap(bitmap2, 0f, 0f, paint);
                Canvas canvas2 = canvas;
                if (canvas2 != null) {
                    Bitmap bitmap3 = titleBitmap;
                    Intrinsics.checkNotNull(bitmap3);
                    canvas2.drawBitmap(bitmap3, 0f, 0f, paint);
                }
                ImageView imageView = Image22.this.imageView;
                if (imageView != null) {
                    // Shows the default composite; later paint clicks set a new bitmap here
                    // through onClick.
                    imageView.setImageBitmap(canvasBitmap);
                }
            }
        };
        countDownTimer.start();
    }
    /**
     * Draws the composite anew on each call: a new bitmap, then base, the current titleBitmap, and
     * the caption. Because the bitmap is new, a previous caption never shows through. titleBitmap
     * must be set beforehand, and inputField exists only after the timer has finished.
     */
    public final void renderImage() {
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img22);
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

        // The caption is the field's text at click time; edits take effect only with the next
        // paint click.
        text = TextInputUtils.readText(inputField);
        Bitmap bitmap6 = canvasBitmap;
        Intrinsics.checkNotNull(bitmap6);
        // A fresh Canvas on the same bitmap replaces the field, so the translate below applies to
        // an untransformed canvas.
        Canvas canvas2 = (new Canvas(bitmap6));
        canvas = canvas2;

        // White 35 px anti-aliased bold text with a one-pixel black shadow shifted right and up
        // (dy is -1), so the caption stands out on light and dark areas.
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35f, Color.WHITE);
        textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        // Lays the caption out at 480 px wide, centred, with line spacing multiplier 1 and no
        // added spacing; text longer than one line wraps and increases the layout height.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, 480, alignment, 1.0F, 0.0F, false);
        Canvas canvas3 = canvas;
        Intrinsics.checkNotNull(canvas3);

        canvas3.save();
        Intrinsics.checkNotNull(canvas3);
        Intrinsics.checkNotNull(canvas);
        // Pushes the origin down by 380 minus the layout height, so the text sits on the bottom
        // edge. For example, a 41 px single line starts at y = 339. The 480 px width from x = 0
        // centres the text on x = 240.
        canvas3.translate(0f, 0f + canvas.getHeight() - staticLayout.getHeight());
        staticLayout.draw(canvas);
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intent intent = null;

        int viewId = view.getId();
        // Each paint button loads one of img_title01 to img_title05, redraws the composite, shows
        // it, and returns without opening any activity.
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
        // Saves canvasBitmap as a new MediaStore image entry. The saveImage toast confirms
        // success, and any exception along the insert, open, compress and close steps triggers the
        // nosaveImage toast. The branch always returns afterwards.
        if (viewId == R.id.saveImage) {

           ContentValues contentValues = new ContentValues();
           ContentResolver contentResolver = this.getContentResolver();
           Intrinsics.checkNotNullExpressionValue(contentResolver, "this.contentResolver");

            Toast toast1 = Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
           try {
               OutputStream outputStream;

               // relative_path is set only on API level Q and above, placing the entry in the
               // Pictures directory; older levels rely on the display name and MIME type alone.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                   // The display name joins the savedImage string, an underscore and fileName.
                   contentValues.put("_display_name",  this.getResources().getString(R.string.savedImage ) + "_" + this.fileName);
                   contentValues.put("mime_type", "image/jpeg");
                   contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);

                   // A null URI from insert becomes an exception through checkNotNull and is
                   // reported as a failed save.
                   Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                   Intrinsics.checkNotNull(uri);

                   outputStream = contentResolver.openOutputStream(uri);
                   Intrinsics.checkNotNull(outputStream);
                   Bitmap bitmap = canvasBitmap;
                   if (bitmap != null) {
                       // Quality 90 JPEG. If canvasBitmap is null, the stream is closed with
                       // nothing written.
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
                // The share copy lives in an images folder inside the app's private files
                // directory; other apps reach it only through the FileProvider URI built below.
                imagesDir = new File(getFilesDir(), "images");
                boolean dirReady = true;
                // The folder is created only if absent. A failed mkdirs skips writing, leaving
                // imageUri with its earlier value.
                if (!imagesDir.exists()) {
                    Intrinsics.checkNotNull(imagesDir);
                    if (!imagesDir.mkdirs()) {
                        dirReady = false;
                    }
                }
                if (dirReady) {
                    // This local name shadows the field. With timestamp T, the name "/T.jpg" is
                    // appended to imagesDir to give imagesDir/T.jpg, and new File(imagesDir,
                    // "/T.jpg") resolves to the same path. Repeated sends rewrite this file.
                    String fileName = "/"+ timestamp+".jpg";
                    FileOutputStream outputStream = new FileOutputStream(imagesDir+fileName);

                    Bitmap bitmap = canvasBitmap;
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();

                    imageFile = new File(imagesDir, fileName);

                    // getUriForFile maps the file only if this authority names a FileProvider
                    // declared by the app.
                    String authority = getPackageName() + ".fileprovider";
                    File file = imageFile;
                    Intrinsics.checkNotNull(file);
                    imageUri = FileProvider.getUriForFile(this, authority, file);
                }
            } catch (IOException exception) {
                // Clearing the URI on an I/O error makes the null check below return without
                // sharing.
                exception.printStackTrace();
                imageUri = null;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
            if (imageUri != null) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra("output", imageUri);

                // Attaching the URI as ClipData lets the grant flags below cover the receiving
                // app.
                ClipData clipData = ClipData.newRawUri("", imageUri);
                ContentResolver contentResolver1 = getContentResolver();
                ImageUtils.setIntentData(imageUri, contentResolver1, imageUri, shareIntent, imageUri);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                shareIntent.setClipData(clipData);
                // Grants the selected app read and write access to this one content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The chooser carries the app_title string as its title; control continues to the
                // shared startActivity call.
                intent = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
            } else {
                return;
            }
        }
        // The menu and camera buttons build their intents here, send keeps its chooser, and every
        // other id returns.
        if(viewId == R.id.icMenu) {
            intent = new Intent(this,MenuImages.class);}
        else if(viewId == R.id.getCam) {
            intent = new Intent(this, CamCapture.class);
        }
        else if (viewId != R.id.sendImage) {
            return;
        }

        // Runs for the menu, camera and send buttons, each of which has set a non-null intent by
        // this point.
        startActivity(intent);

    }

}
