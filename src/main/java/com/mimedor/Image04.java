/*
 * Composes a 500 by 380 pixel picture from a fixed background, a selectable title image and the
 * user's text, which is drawn bold and white along the bottom edge. From there the picture can be
 * saved to the device's images or shared with another app. The screen waits two seconds behind a
 * loading panel, then finds its views, attaches the click handler and shows the first picture,
 * which has no caption. Title buttons replace titleBitmap and call composeImage to redraw
 * mainBitmap, which is the bitmap that save and share encode. The file name comes from a timestamp
 * taken once per screen object.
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

public final class Image04 extends Activity implements View.OnClickListener {

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public ImageView imageView;
    public EditText editText;
    /**
     * Background layer, decoded again on every composeImage call.
     */
    public Bitmap baseBitmap;
    /**
     * Title layer drawn at the top-left corner; title buttons set it before composeImage reads it.
     */
    public Bitmap titleBitmap;
    /**
     * Current picture; each compose replaces it with a new 500 by 380 bitmap, and both save and
     * share compress it.
     */
    public Bitmap mainBitmap;

    /**
     * Assigned mainBitmap after each compose and put into imageView, so it names the same bitmap.
     */
    public Bitmap resultBitmap;
    public File imageDir;
    public File imageFile;
    public Uri imageUri;
    public Canvas canvas;
    public Paint paint;
    public String caption;
    /**
     * Computed once, before the constructor body, from a formatter with the pattern
     * yyyyMMdd_HHmmss; both the saved display name and the shared file name are built from it.
     */
    public String timeStamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "SimpleDateFormat(\"yyyyMM…Default()).format(Date())");
    public String fileName;

    /**
     * The field initialiser has already set timeStamp, so the saved name is timeStamp followed by
     * .jpg.
     */
    public Image04() {
        fileName = timeStamp + ".jpg";
    }

    /**
     * Hides the content panel and defers the rest of setup to a timer, so view fields, bitmaps and
     * listeners remain null until it finishes.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image04);

        LinearLayout rootLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        //hide content
        contentLayout.setVisibility(View.INVISIBLE);
        // Total time and interval are both 2000 ms, so onFinish fires once after about two seconds
        // and onTick has nothing to do.
        new CountDownTimer(2000, 2000) {
            public final void onFinish() {
                //initialize layout
                loadingLayout.setVisibility(View.GONE);
                imageView = findViewById(R.id.getDay);
                contentLayout.setVisibility(View.VISIBLE);
                editText = findViewById(R.id.editText);
                // Clicks can only reach onClick after this point, when imageView and editText are
                // already assigned.
                findViewById(R.id.paint1).setOnClickListener(Image04.this);
                findViewById(R.id.paint2).setOnClickListener(Image04.this);
                findViewById(R.id.paint3).setOnClickListener(Image04.this);
                findViewById(R.id.paint4).setOnClickListener(Image04.this);
                findViewById(R.id.paint5).setOnClickListener(Image04.this);

                findViewById(R.id.icMenu).setOnClickListener(Image04.this);
                findViewById(R.id.getCam).setOnClickListener(Image04.this);
                findViewById(R.id.saveImage).setOnClickListener(Image04.this);
                findViewById(R.id.sendImage).setOnClickListener(Image04.this);
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img04);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);

                // The starting picture combines the background with the default title only; the
                // caption is first added when a title button is pressed.
                mainBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas = new Canvas(mainBitmap);
                canvas.drawBitmap(baseBitmap, 0.0f, 0.0f, paint);
                Canvas canvas2 = canvas;
                if (canvas2 != null) {
                    canvas2.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
                }
                //Draw the first image
                if (imageView != null) {
                    imageView.setImageBitmap(mainBitmap);
                }
            }

            public final void onTick(long j) {
            }

        }.start();
    }

    /**
     * Chooses an action by the clicked view's id; each listed case returns, and other ids fall
     * through doing nothing. Only the save case uses contentValues and contentResolver.
     */
    @Override
    public void onClick(View view) {
        ContentValues contentValues = new ContentValues();
        ContentResolver contentResolver = getContentResolver();

        Toast toast;
        Intent intent;
        switch (view.getId()) {
            // Every title button loads its title image into titleBitmap and then recomposes;
            // choosing the current title again redraws it with whatever caption is typed now.
            case R.id.paint1:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                //re-create the image
                composeImage();
                resultBitmap = mainBitmap;
                imageView.setImageBitmap(resultBitmap);
                return;
            case R.id.paint2:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                //re-create the image
                composeImage();
                resultBitmap = mainBitmap;
                imageView.setImageBitmap(resultBitmap);
                return;
            case R.id.paint3:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                //re-create the image
                composeImage();
                resultBitmap = mainBitmap;
                imageView.setImageBitmap(resultBitmap);
                return;
            case R.id.paint4:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                //re-create the image
                composeImage();
                resultBitmap = mainBitmap;
                imageView.setImageBitmap(resultBitmap);
                return;
            case R.id.paint5:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                //re-create the image
                composeImage();
                resultBitmap = mainBitmap;
                imageView.setImageBitmap(resultBitmap);

                return;

            // Starts the menu or camera screen on top of this one without finishing it.
            case R.id.icMenu:
                Intent intent1 = new Intent(this, MenuImages.class);
                startActivity(intent1);
                return;

            case R.id.getCam:
                Intent intent2 = new Intent(this, CamCapture.class);
                startActivity(intent2);
                return;
            // The success toast is created up front but shown only once the write completes; any
            // exception shows the failure toast instead.
            case R.id.saveImage:
                toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
                try {
                    // On Android 10 and later the image goes to the Pictures folder by relative
                    // path; on older versions only the name and MIME type are given.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Name is the savedImage text, an underscore and fileName; since fileName
                        // never changes for this screen object, each save inserts a new row asking
                        // for the same name.
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                        // Insert returns the new entry's content URI, which is opened as an output
                        // stream for the JPEG bytes.
                        Uri uri2 = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        OutputStream openOutputStream = contentResolver.openOutputStream(uri2);
                        Bitmap bitmap = mainBitmap;

                        if (bitmap != null) {
                            // Compresses at quality 90 of 100 straight into the media entry's
                            // stream.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, openOutputStream);
                        }
                        openOutputStream.close();
                    } else {
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        Uri uri3 = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        OutputStream openOutputStream2 = contentResolver.openOutputStream(uri3);
                        Bitmap bitmap = mainBitmap;
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, openOutputStream2);
                        }
                        openOutputStream2.close();
                    }
                    toast.show();
                    return;

                } catch (Exception unused) {
                    Toast.makeText(getApplicationContext(), getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                    return;
                }


            // Share writes a separate copy into the app's private files/images folder and exposes
            // it through FileProvider, because other apps cannot open that folder themselves.
            case R.id.sendImage:
                try {
                    File file = new File(getFilesDir(), "images");
                    imageDir = file;
                    File file3 = imageDir;
                    //only write the image when the folder exists or could be created
                    if (file3.exists() || file3.mkdirs()) {
                        // With the leading slash, string concatenation with imageDir yields
                        // files/images/<timeStamp>.jpg; repeated shares overwrite that one file.
                        String str = "/" + timeStamp + ".jpg";
                        FileOutputStream fileOutputStream = new FileOutputStream(imageDir + str);
                        Bitmap bitmap = mainBitmap;

                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        }
                        fileOutputStream.close();
                        imageFile = new File(imageDir, str);
                        // If the package name is com.mimedor, this gives
                        // "com.mimedor.fileprovider".
                        String str2 = getPackageName() + ".fileprovider";
                        File file4 = imageFile;

                        // Converts the private file into a content URI under the package-based
                        // authority, which has to match a declared provider.
                        imageUri = FileProvider.getUriForFile(this, str2, file4);
                    }
                } catch (IOException e) {
                    // A failed write clears imageUri so the share step below is skipped.
                    e.printStackTrace();
                    imageUri = null;
                    Toast.makeText(getApplicationContext(), getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }
                // When the folder cannot be created but nothing is thrown, imageUri still holds an
                // earlier share's URI, or null on the first try, in which case no share starts.
                if (imageUri != null) {

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    shareIntent.putExtra("output", imageUri);
                    Uri imageUri = this.imageUri;

                    ImageUtils.setIntentData(imageUri, getContentResolver(), imageUri, shareIntent, imageUri);

                    // The URI is passed as the stream extra and also as clip data below, so the
                    // read and write grant flags apply to the receiving app.
                    shareIntent.putExtra("android.intent.extra.STREAM", this.imageUri);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
                    shareIntent.setClipData(ClipData.newRawUri("", this.imageUri));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Presents a chooser titled with app_title, so the user picks where the
                    // picture goes.
                    intent = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
                    startActivity(intent);
                    return;
                }
                return;

        }

    }

    /**
     * Redraws mainBitmap as background, then titleBitmap, then the caption from editText. It must
     * run after the timer has found editText, with titleBitmap already set.
     */
    public final void composeImage() {
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img04);
        mainBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(mainBitmap);
        Bitmap bitmap = baseBitmap;
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        Canvas canvas2 = canvas;
        if (canvas2 != null) {
            Bitmap bitmap2 = titleBitmap;
            canvas2.drawBitmap(bitmap2, 0.0f, 0.0f, paint);
        }
        //get text
        caption = TextInputUtils.readText(editText);

        Bitmap bitmap3 = mainBitmap;
        // A new canvas over the same bitmap gives the caption step an untranslated origin.
        canvas = new Canvas(bitmap3);
        //draw the caption centred along the bottom edge
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35.0f, Color.WHITE);
        // A one-pixel black shadow, offset right and up, is drawn behind each letter of the white
        // text.
        textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Lays the caption out in lines at most 480 pixels wide, each centred in that width, with
        // single spacing and no added padding.
        StaticLayout staticLayout = new StaticLayout(caption, textPaint, 480, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        Canvas canvas3 = canvas;
        canvas3.save();
        Canvas canvas4 = canvas;
        Canvas canvas5 = canvas;
        // Shifts the origin so the text block sits flush with the bottom edge. For example, in the
        // 380-pixel-high bitmap a 40-pixel-high single-line layout starts at y = 340. A block
        // taller than 380 gives a negative shift and clips its top lines.
        canvas4.translate(0.0f, canvas5.getHeight() - staticLayout.getHeight() - 0.0f);
        staticLayout.draw(canvas);
    }
}
