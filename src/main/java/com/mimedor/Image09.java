/*
 * Builds a 500 by 380 picture from a drawable background, a chosen title overlay and the text
 * typed in the EditText. The user can save it to the shared image collection, share it, or open
 * the camera or menu screens. onCreate hides the content for two seconds, then wires every button
 * to onClick and draws a first composition without text. The five paint buttons pick a title
 * drawable and call renderImage, which rebuilds composedBitmap. Save and send both encode whatever
 * composedBitmap holds at that moment as JPEG at quality 90.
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
 * The activity is its own click listener, so one onClick dispatches on the view id for all nine
 * buttons registered in onFinish.
 */
public final class Image09 extends Activity implements View.OnClickListener {
    public Bitmap baseBitmap;
    public Bitmap titleBitmap;
    /**
     * Holds the latest composition. renderImage and onFinish replace it with a new 500x380
     * ARGB_8888 bitmap, and save and send read it, skipping only the compress step when it is
     * null.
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
     * Computed once when the activity object is built, so every save and send from this instance
     * reuses the same timestamp, and a repeated send writes to the same file in the images folder
     * again.
     */
    public String timestamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()),
            "SimpleDateFormat(\"yyyyMM\u2026Default()).format(Date())");
    /**
     * Used only for the display name on save; send builds its own path from timestamp.
     */
    public String fileName = timestamp + ".jpg";
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    /**
     * Rebuilds composedBitmap from scratch: background at the origin, then titleBitmap over it,
     * then the EditText text along the bottom. titleBitmap and textInput must already be set. The
     * click handler assigns the title just before each call, and onFinish looks up the EditText
     * before any button gets its listener.
     */
    public final void renderImage() {
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img09);
        composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(composedBitmap);

        // Both bitmaps are drawn unscaled at (0,0), so anything beyond 500x380 is clipped, and a
        // smaller image leaves the rest of the new bitmap transparent.
        canvas.drawBitmap(baseBitmap, 0.0F, 0.0F, paint);
        if (canvas != null) {
            canvas.drawBitmap(titleBitmap, 0.0F, 0.0F, paint);
        }
        // The text is read at render time, so editing the field changes nothing until a paint
        // button is pressed again.
        text = TextInputUtils.readText(textInput);
        // A second Canvas on the same bitmap keeps the pixels drawn above but starts with an
        // untransformed matrix for the text placement.
        canvas = new Canvas(composedBitmap);
        // The TextPaint is given a one-pixel black shadow and a bold face, so the 35 px yellow
        // lettering stays readable over light parts of the background.
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35.0F, Color.YELLOW);
        textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Wraps the text to 480 px and centres each line in that width, so lines centre on x = 240
        // inside the 500 px image. A spacing multiplier of 1 and an extra of 0 keep the font's own
        // line height.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, 480,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.save();
        // Moves the origin down so the last line sits on the bottom edge. With the 380 px canvas
        // and a two-line layout of, say, 84 px, drawing starts at y = 296. A layout taller than
        // 380 px gives a negative offset and its top lines fall outside the bitmap.
        canvas.translate(0.0F, canvas.getHeight() - staticLayout.getHeight() - 0.0F);
        staticLayout.draw(canvas);
    }

    /**
     * Cases that break fall through to the single startActivity at the end with the intent they
     * built. Save, a send with no URI and the paint buttons return instead, so they never start an
     * activity.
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
                // Created before the attempt but shown only after the stream has closed without an
                // exception.
                @SuppressLint("ShowToast") Toast toastS = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

                try {
                    OutputStream fos;
                    // From Android 10 the RELATIVE_PATH column places the entry under Pictures.
                    // The older branch inserts with only the name and MIME type.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The display name is the savedImage string, an underscore and fileName,
                        // giving a name of the form <savedImage>_<timestamp>.jpg.
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        fos = resolver.openOutputStream(imageUri);
                        if (composedBitmap != null) {
                            // Quality 90 on a 0 to 100 scale. If composedBitmap is null, the media
                            // entry is still inserted and its stream opened and closed, with no
                            // image data written.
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
                        // The image goes to an images folder inside the app's internal files
                        // directory, which other apps can reach only through the content URI made
                        // below.
                        imagesDir = new File(getFilesDir(), "images");
                        if (!imagesDir.exists()) {
                            // Skip writing when the folder can't be created
                            if (!imagesDir.mkdirs()) break writeImage;
                        }
                        // The leading slash matters because the next line joins the folder and
                        // this string by plain concatenation, giving
                        // <filesDir>/images/<timestamp>.jpg.
                        String imagePath = "/" + timestamp + ".jpg";
                        FileOutputStream fos = new FileOutputStream(imagesDir + imagePath);
                        if (composedBitmap != null) {
                            composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();
                        imageFile = new File(imagesDir, imagePath);
                        String authority = getPackageName() + ".fileprovider";
                        // getUriForFile turns the file into a content URI through the provider
                        // registered under the package name plus .fileprovider. That provider's
                        // configured paths must cover the images folder.
                        imageUri = FileProvider.getUriForFile(this, authority, imageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        imageUri = null;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                    }
                }
                // imageUri is a field, so if the folder could not be made it may still hold the
                // URI from an earlier send. A failed write clears it.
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
                    // The grant flags, together with the URI set as ClipData, let the app chosen
                    // by the user open the file in this app's private storage.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The chooser wraps the send intent, so the startActivity below shows an app
                    // picker titled app_title instead of sending to a default app.
                    intent = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
                    break;
                } else
                    return;
            // Ids outside the four fixed buttons go to a second switch on the paint buttons. Each
            // paint button picks its title drawable and rerenders, and any other id returns
            // without effect.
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

                // previewView is found in onFinish before any listener is attached, so it is set
                // whenever a paint click reaches this line.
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
        setContentView(R.layout.image09);
        LinearLayout mainLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        contentLayout.setVisibility(View.INVISIBLE);
        // The interval equals the total time, so onTick does nothing and onFinish runs once after
        // two seconds. All view lookup and listener setup happens there, so no button responds
        // earlier.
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
                buttonP1.setOnClickListener(Image09.this);
                Button buttonP2 = findViewById(R.id.paint2);
                buttonP2.setOnClickListener(Image09.this);
                Button buttonP3 = findViewById(R.id.paint3);
                buttonP3.setOnClickListener(Image09.this);
                Button buttonP4 = findViewById(R.id.paint4);
                buttonP4.setOnClickListener(Image09.this);
                Button buttonP5 = findViewById(R.id.paint5);
                buttonP5.setOnClickListener(Image09.this);
                ImageButton imageButton_1 = findViewById(R.id.icMenu);
                imageButton_1.setOnClickListener(Image09.this);
                ImageButton imageButton_0 = findViewById(R.id.getCam);
                imageButton_0.setOnClickListener(Image09.this);
                ImageButton imageButton01 = findViewById(R.id.saveImage);
                imageButton01.setOnClickListener(Image09.this);
                ImageButton imageButton02 = findViewById(R.id.sendImage);
                imageButton02.setOnClickListener(Image09.this);

                // The first composition uses img_title04 and no text, so saving or sending before
                // any paint button is pressed writes this image.
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img09);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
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
