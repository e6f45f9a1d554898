/*
 * Shows a fixed background image with one of five title overlays and the user's typed text along
 * the bottom, and lets the user save that composite to the shared picture collection or share it
 * with another app. After a two-second loading panel, onCreate's timer wires every button to
 * onClick and shows a preview without text. Each paint button picks a title drawable and calls
 * composeImage, which rebuilds canvasBitmap from scratch. canvasBitmap is the state that
 * composing, saving and sharing all use, and the timestamp file name is fixed when the activity
 * object is created, so repeated saves or shares from one screen reuse the same name.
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
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class Image07 extends Activity implements View.OnClickListener {
    /**
     * Decoded again from the same drawable on every compose, so it never carries drawing from an
     * earlier call.
     */
    public Bitmap baseBitmap;
    /**
     * The 500 by 380 composite that both save and send compress; composeImage and the initial
     * preview in onCreate each replace it with a new bitmap, so it always holds what was composed
     * last.
     */
    public Bitmap canvasBitmap;
    public Canvas canvas;
    public File imageFile;
    public ImageView previewView;
    public Paint paint;
    public Bitmap resultBitmap;
    public String text;
    /**
     * The title overlay chosen by the last paint button, or the default set in onCreate;
     * composeImage draws it but never picks it.
     */
    public Bitmap titleBitmap;
    public EditText textInput;
    public File imagesDir;
    public Uri imageUri;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    /**
     * Formatted once when the activity object is built, in the pattern yyyyMMdd_HHmmss, so every
     * save and every share from this instance uses the same stamp.
     */
    public String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    /**
     * Used only in the gallery display name; the shared file builds its own name from timestamp.
     */
    public String fileName = timestamp + ".jpg";

    /**
     * Builds a fresh composite: the background, then the current titleBitmap over it at the
     * origin, then the text from textInput bottom-aligned. It needs titleBitmap and textInput set,
     * which onCreate's timer does before any click can reach here.
     */
    public final void composeImage() {
        baseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img07);
        // A new bitmap each call, so earlier text never shows through; both overlays are drawn at
        // (0, 0), and anything beyond 500 by 380 is cut off.
        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(baseBitmap, 0, 0, paint);
        if (canvas != null) {
            // Drawn after the background so the title sits on top of it.
            canvas.drawBitmap(titleBitmap, 0, 0, paint);
        }

        //Draw text to image
        text = TextInputUtils.readText(textInput);
        canvas = new Canvas(canvasBitmap);
        // Built from the anti-alias flag, 35 and Color.YELLOW; the next lines add a black shadow
        // of radius 1 offset one pixel right and one pixel up, and the default bold face.
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35f,
                Color.YELLOW
        );
        textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Wraps the text into lines at most 480 pixels wide, each centred within that width, with
        // normal line spacing; the block starts at x 0, leaving 20 pixels to its right on the 500
        // pixel canvas.
        StaticLayout myStaticLayout = new StaticLayout(text, textPaint, 480, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        // Moves the origin down so the last line ends on the bottom edge: for a layout 80 pixels
        // tall the text starts at y = 380 - 80 = 300. Text taller than 380 gives a negative
        // offset, and its top lines fall off the image.
        canvas.translate(0, (0 + canvas.getHeight() - myStaticLayout.getHeight()));
        myStaticLayout.draw(canvas);


    }

    @Override
    public void onClick(View v) {
        final ContentValues values;
        Intent chooser;
        Intent intent;
        Toast toaster;
        String path;
        FileOutputStream fileStream;

        // Dispatches on the clicked view's id; any id not listed does nothing.
        switch (v.getId()) {
            case R.id.icMenu:
                intent = new Intent(this, MenuImages.class);
                startActivity(intent);
                break;
            case R.id.getCam:
                intent = new Intent(this, CamCapture.class);
                startActivity(intent);
                break;
            case R.id.saveImage:
                values = new ContentValues();
                ContentResolver contentResolver = this.getContentResolver();

                // Made up front with the success message and replaced in the catch, so exactly one
                // of the two toasts is shown.
                toaster = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage),
                        Toast.LENGTH_SHORT);

                try {
                    // From Android 10 on, RELATIVE_PATH files the entry under Pictures; older
                    // releases do the same insert without that column.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The display name is the savedImage string, an underscore and fileName,
                        // in the form savedImage_yyyyMMdd_HHmmss.jpg.
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // A null uri or stream makes checkNotNull throw; the catch then shows the
                        // failure toast instead of the success one.
                        Intrinsics.checkNotNull(uri);
                        OutputStream imageOutputStream = contentResolver.openOutputStream(uri);
                        Intrinsics.checkNotNull(imageOutputStream);
                        if (canvasBitmap != null) {
                            // JPEG at quality 90 of the whole composite: it includes the typed
                            // text if a paint button was pressed, and is the text-free preview
                            // from onCreate otherwise.
                            canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageOutputStream);
                        }
                        imageOutputStream.close();
                    } else {
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Intrinsics.checkNotNull(uri);
                        OutputStream imageOutputStream = contentResolver.openOutputStream(uri);
                        Intrinsics.checkNotNull(imageOutputStream);
                        if (canvasBitmap != null) {
                            canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageOutputStream);
                        }
                        imageOutputStream.close();
                    }
                    toaster.show();
                } catch (Exception exception) {
                    toaster = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage),
                            Toast.LENGTH_SHORT);
                    toaster.show();
                }
                break;
            case R.id.sendImage:
                // When the images folder can't be created, the last shared uri is sent again
                createImageFile:
                try {
                    // A folder named images inside the app's private files directory; FileProvider
                    // has to be set up to cover this path for getUriForFile to accept files in it.
                    imagesDir = new File(this.getFilesDir(), "images");
                    if (!imagesDir.exists()) {
                        File file = imagesDir;
                        Intrinsics.checkNotNull(file);
                        if (!file.mkdirs()) {
                            break createImageFile;
                        }
                    }
                    // The same stamp on every share from this activity, so each share overwrites
                    // the one file images/yyyyMMdd_HHmmss.jpg.
                    path = "/" + timestamp + ".jpg";
                    // The folder path joined to path, whose leading slash supplies the separator.
                    fileStream = new FileOutputStream(imagesDir + path);
                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileStream);
                    }
                    fileStream.close();
                    // File(parent, child) resolves the slash-prefixed child under imagesDir,
                    // naming the same file just written.
                    this.imageFile = new File(imagesDir, path);
                    // Must equal the authority of a FileProvider declared for this package, or
                    // getUriForFile rejects the file.
                    String authority = getPackageName() + ".fileprovider";
                    File file = imageFile;
                    Intrinsics.checkNotNull(file);
                    imageUri = FileProvider.getUriForFile(this, authority, file);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the uri on an IOException from opening, writing or closing the file
                    // makes the check below stop the share.
                    imageUri = null;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }

                // Reached when no uri was made, such as a first share whose folder could not be
                // created, or a write that failed. Then nothing is sent.
                if (imageUri == null) {
                    return;
                }
                chooser = new Intent(Intent.ACTION_SEND);

                chooser.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                Uri intentUri = imageUri;
                ImageUtils.setIntentData(intentUri, getContentResolver(), imageUri, chooser, intentUri);
                chooser.putExtra(Intent.EXTRA_STREAM, imageUri);
                chooser.setType("image/*");
                chooser.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                // The uri also goes in as ClipData so that the read and write grants below travel
                // with the intent to whichever app is picked, letting it open the private file
                // through the content uri.
                chooser.setClipData(ClipData.newRawUri("", imageUri));
                chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Wrapped in a chooser titled with app_title, so the user picks the target app on
                // each share.
                intent = Intent.createChooser(chooser, getResources().getString(R.string.app_title));
                startActivity(intent);
                break;
            // The five paint cases differ only in the title drawable; composeImage redraws
            // everything with the current text, and the result replaces the preview.
            case R.id.paint1:
                titleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title01);
                composeImage();
                resultBitmap = canvasBitmap;
                previewView.setImageBitmap(resultBitmap);
                break;
            case R.id.paint2:
                titleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title02);
                composeImage();
                resultBitmap = canvasBitmap;
                previewView.setImageBitmap(resultBitmap);
                break;
            case R.id.paint3:
                titleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title03);
                composeImage();
                resultBitmap = canvasBitmap;
                previewView.setImageBitmap(resultBitmap);
                break;
            case R.id.paint4:
                titleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title04);
                composeImage();
                resultBitmap = canvasBitmap;
                previewView.setImageBitmap(resultBitmap);
                break;
            case R.id.paint5:
                titleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title05);
                composeImage();
                resultBitmap = canvasBitmap;
                previewView.setImageBitmap(resultBitmap);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies the loading and content panels; content starts invisible, keeping
        // its space, while the loading panel shows for two seconds.
        this.setContentView(R.layout.image07);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        contentLayout.setVisibility(View.INVISIBLE);

        (new CountDownTimer(2000L, 2000L) {
            @Override
            public void onTick(long l) {
            }

            // Runs once after 2000 ms. Everything onClick relies on (previewView, textInput,
            // canvasBitmap and the listeners) is set in this one call, so no click is handled
            // before the loading panel goes away.
            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                previewView = findViewById(R.id.getDay);
                contentLayout.setVisibility(View.VISIBLE);
                textInput = findViewById(R.id.editText);

                // All five paint buttons and the four image buttons route to onClick; checkNotNull
                // throws if an id is missing from the layout.
                Button button = findViewById(R.id.paint1);
                Intrinsics.checkNotNull(button);
                button.setOnClickListener(Image07.this);
                button = findViewById(R.id.paint2);
                Intrinsics.checkNotNull(button);
                button.setOnClickListener(Image07.this);
                button = findViewById(R.id.paint3);
                Intrinsics.checkNotNull(button);
                button.setOnClickListener(Image07.this);
                button = findViewById(R.id.paint4);
                Intrinsics.checkNotNull(button);
                button.setOnClickListener(Image07.this);
                button = findViewById(R.id.paint5);
                Intrinsics.checkNotNull(button);
                button.setOnClickListener(Image07.this);

                ImageButton imageButton = findViewById(R.id.icMenu);
                Intrinsics.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image07.this);
                imageButton = findViewById(R.id.getCam);
                Intrinsics.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image07.this);
                imageButton = findViewById(R.id.saveImage);
                Intrinsics.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image07.this);
                imageButton = findViewById(R.id.sendImage);
                Intrinsics.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image07.this);

                // Initial preview: the background with the img_title02 overlay, the one the paint2
                // button uses, and no text.
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img07);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);

                // Built like composeImage but without the text step, so a save or send before any
                // paint button writes this text-free image.
                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(canvasBitmap);
                canvas.drawBitmap(baseBitmap, 0, 0, paint);
                if (canvas != null) {
                    Canvas canvas = Image07.this.canvas;
                    canvas.drawBitmap(titleBitmap, 0, 0, paint);
                }

                if (previewView != null) {
                    previewView.setImageBitmap(canvasBitmap);
                }
            }
        }).start();
    }
}
