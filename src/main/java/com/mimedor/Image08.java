/*
 * Composes a fixed background, one of five title overlays and the user's typed text into a 500 by
 * 380 image, then saves it to the shared picture collection or shares it through another app.
 * onCreate shows a loading panel for two seconds; its timer then attaches every button to onClick
 * and previews the background with a default title. The paint buttons swap the title and call
 * composeImage, which rebuilds canvasBitmap, the bitmap that the save and send branches later
 * compress. The timestamp behind both file names is taken once per activity instance, so later
 * saves and shares reuse it.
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

public final class Image08 extends Activity implements View.OnClickListener {
    /**
     * Decoded afresh on each compose, so no earlier drawing survives into the next one.
     */
    public Bitmap baseBitmap;
    /**
     * The composite shared by preview, save and send; composeImage and the onCreate preview each
     * put a new bitmap here, so it holds whatever was composed last.
     */
    public Bitmap canvasBitmap;
    public Canvas canvas;
    public File imageFile;
    public ImageView previewView;
    public Paint paint;
    public Bitmap resultBitmap;
    public String text;
    /**
     * Holds the overlay picked by the last paint button, or the img_title03 default from onCreate.
     */
    public Bitmap titleBitmap;
    public EditText textInput;
    public File imagesDir;
    public Uri imageUri;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    /**
     * Taken once at object creation in the pattern yyyyMMdd_HHmmss; every save and share from this
     * instance reuses it.
     */
    public String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    /**
     * Appears only in the saved image's display name; the shared file forms its name from
     * timestamp directly.
     */
    public String fileName = timestamp + ".jpg";

    /**
     * Redraws the whole image: background, then titleBitmap over it at (0, 0), then the textInput
     * text along the bottom. It depends on titleBitmap and textInput being set, which the onCreate
     * timer does before any listener exists.
     */
    public final void composeImage() {
        baseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img08);
        // A new bitmap per call, so old text cannot show through; anything beyond 500 by 380 in
        // the drawables is clipped.
        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(baseBitmap, 0, 0, paint);
        if (canvas != null) {
            // Drawn after the background so the title overlays it.
            canvas.drawBitmap(titleBitmap, 0, 0, paint);
        }

        //Draw text to image
        text = TextInputUtils.readText(textInput);
        canvas = new Canvas(canvasBitmap);
        // Gets the anti-alias flag, 35 and Color.WHITE; the next lines add a black shadow of
        // radius 1 offset one pixel right and one pixel up, and the default bold face.
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35f,
                Color.WHITE
        );
        textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Breaks the text into lines no wider than 480 pixels, each centred inside that width with
        // normal spacing; the block starts at x 0, so 20 pixels stay free on the right.
        StaticLayout myStaticLayout = new StaticLayout(text, textPaint, 480, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        // Shifts the origin so the block ends flush with the bottom: a 120 pixel tall layout
        // starts at y = 380 - 120 = 260. A layout taller than 380 gives a negative start, and its
        // first lines are cut off.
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

        // Picks the action by clicked view id; other ids fall through with no effect.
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

                // Made ready with the success message; the catch swaps in the failure message, so
                // only one toast appears.
                toaster = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage),
                        Toast.LENGTH_SHORT);

                try {
                    // Android 10 and later take RELATIVE_PATH to place the entry under Pictures;
                    // older releases get the same insert minus that column.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The display name joins the savedImage string, an underscore and
                        // fileName, in the form savedImage_yyyyMMdd_HHmmss.jpg.
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // If insert or openOutputStream returns null, checkNotNull throws and the
                        // catch reports failure.
                        Intrinsics.checkNotNull(uri);
                        OutputStream imageOutputStream = contentResolver.openOutputStream(uri);
                        Intrinsics.checkNotNull(imageOutputStream);
                        if (canvasBitmap != null) {
                            // Quality 90 JPEG of the current composite, which still lacks text if
                            // no paint button has been pressed yet.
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
                    // Subfolder images of the app's private files directory; FileProvider's
                    // configuration must cover it for getUriForFile to succeed.
                    imagesDir = new File(this.getFilesDir(), "images");
                    if (!imagesDir.exists()) {
                        File file = imagesDir;
                        Intrinsics.checkNotNull(file);
                        if (!file.mkdirs()) {
                            break createImageFile;
                        }
                    }
                    // Fixed per activity instance, so every share rewrites the same
                    // images/yyyyMMdd_HHmmss.jpg.
                    path = "/" + timestamp + ".jpg";
                    // Adding path to the folder's path string works because path begins with the
                    // separator.
                    fileStream = new FileOutputStream(imagesDir + path);
                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileStream);
                    }
                    fileStream.close();
                    // The slash-prefixed child is resolved under imagesDir, naming the file just
                    // written.
                    this.imageFile = new File(imagesDir, path);
                    // Has to match a FileProvider authority declared for this package, or
                    // getUriForFile refuses the file.
                    String authority = getPackageName() + ".fileprovider";
                    File file = imageFile;
                    Intrinsics.checkNotNull(file);
                    imageUri = FileProvider.getUriForFile(this, authority, file);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException while opening, writing or closing the file clears the uri,
                    // and the check below then ends the click.
                    imageUri = null;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }

                // Reached when no uri was made, for example a first share whose folder could not
                // be created, or a write that failed. Nothing is sent then.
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
                // The ClipData copy of the uri lets the read and write grant flags below reach
                // whichever app is chosen, so it can open the private file through the content
                // uri.
                chooser.setClipData(ClipData.newRawUri("", imageUri));
                chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // The chooser, titled with app_title, asks the user for a target app every time.
                intent = Intent.createChooser(chooser, getResources().getString(R.string.app_title));
                startActivity(intent);
                break;

            // The paint cases change only the title drawable; composeImage rebuilds the image with
            // the current text, and the preview is updated with it.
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
        // Provides the loading and content panels; content is made invisible, still holding its
        // space, until the timer ends.
        this.setContentView(R.layout.image08);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        contentLayout.setVisibility(View.INVISIBLE);

        (new CountDownTimer(2000L, 2000L) {
            @Override
            public void onTick(long l) {
            }

            // Called once after 2000 ms. previewView, textInput, canvasBitmap and every listener
            // are set in this single call, so a click can only arrive once all of them exist.
            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);
                previewView = findViewById(R.id.getDay);
                contentLayout.setVisibility(View.VISIBLE);
                textInput = findViewById(R.id.editText);

                // Five paint buttons and four image buttons all call onClick; checkNotNull throws
                // if the layout lacks one of the ids.
                Button button = findViewById(R.id.paint1);
                Intrinsics.checkNotNull(button);
                button.setOnClickListener(Image08.this);
                button = findViewById(R.id.paint2);
                Intrinsics.checkNotNull(button);
                button.setOnClickListener(Image08.this);
                button = findViewById(R.id.paint3);
                Intrinsics.checkNotNull(button);
                button.setOnClickListener(Image08.this);
                button = findViewById(R.id.paint4);
                Intrinsics.checkNotNull(button);
                button.setOnClickListener(Image08.this);
                button = findViewById(R.id.paint5);
                Intrinsics.checkNotNull(button);
                button.setOnClickListener(Image08.this);

                ImageButton imageButton = findViewById(R.id.icMenu);
                Intrinsics.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image08.this);
                imageButton = findViewById(R.id.getCam);
                Intrinsics.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image08.this);
                imageButton = findViewById(R.id.saveImage);
                Intrinsics.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image08.this);
                imageButton = findViewById(R.id.sendImage);
                Intrinsics.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image08.this);

                // Starting preview: background plus the img_title03 overlay, the same one the
                // paint3 button uses, with no text.
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img08);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);

                // Same drawing as composeImage minus the text, so saving or sending before any
                // paint button yields this image.
                canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(canvasBitmap);
                canvas.drawBitmap(baseBitmap, 0, 0, paint);
                if (canvas != null) {
                    Canvas canvas = Image08.this.canvas;
                    canvas.drawBitmap(titleBitmap, 0, 0, paint);
                }

                if (previewView != null) {
                    previewView.setImageBitmap(canvasBitmap);
                }
            }
        }).start();
    }
}
