/*
 * Runs a camera-and-caption screen. onCreate creates an app-private JPEG file, exposes it through
 * a FileProvider content URI, and starts the camera app to write the photo there. When the camera
 * returns RESULT_OK, a two-second timer reveals the content layout, wires every button and decodes
 * the photo downsampled. Each of the five paint buttons composes the clean photo, one overlay
 * drawable and the typed caption into a 1000x760 bitmap. Save inserts that bitmap into MediaStore,
 * and send writes it to the images folder and opens a share chooser. baseBitmap is shared by every
 * step: first a placeholder, then the decoded photo, then the composed result.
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
import android.graphics.RectF;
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
 * One onClick handler serves every button, choosing the action by the clicked view's id.
 */
public final class CamCapture extends Activity implements View.OnClickListener {
    /**
     * Temp file the camera app writes into. photoPath holds its absolute path, and
     * onActivityResult decodes both, which name the same file.
     */
    public File imageFile;
    /**
     * The copy saveCapturedImage writes under the images folder. shareUri is its FileProvider URI,
     * the one the share intent sends.
     */
    public File savedFile;
    public File tempFile;
    public File imagesDir;
    /**
     * FileProvider URI of tempFile, passed to the camera app as its output target.
     */
    public Uri capturedUri;
    public Uri shareUri;

    /**
     * Name part shared by createImageFile and saveCapturedImage. Until createImageFile runs again,
     * every save overwrites the same images/<timestamp>.jpg.
     */
    public String timestamp;
    /**
     * Set once in the constructor, so every MediaStore save from this instance asks for the same
     * display name.
     */
    public String fileName;
    public String photoPath;     // mCurrentPhotoPath

    public Canvas canvas;

    public EditText textInput;
    public String text;

    public ImageView previewView;

    public Paint paint;

    /**
     * Holds the placeholder from onCreate, then the decoded photo, then each composeImage result.
     * Save and send always write whatever it holds at that moment.
     */
    public Bitmap baseBitmap;
    /**
     * Unmodified decoded photo, used by composeImage as the background so overlays never pile up.
     */
    public Bitmap photoBitmap;
    public Bitmap overlayBitmap;
    /**
     * Only an alias of baseBitmap after composing.
     */
    public Bitmap resultBitmap;

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    /**
     * Compared in onActivityResult, whose parameter of the same name shadows this field.
     */
    public final int requestCode = 1;

    public CamCapture() {
        this.timestamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()), "SimpleDateFormat(\"yyyyMM\u2026Default()).format(Date())");
        // Display-name suffix for MediaStore saves, for example "<timestamp>.jpg".
        this.fileName = this.timestamp + ".jpg";
    }

    public final File createImageFile() throws IOException {
        this.timestamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()), "SimpleDateFormat(\"yyyyMM\u2026Default()).format(Date())");
        // Runs first so imagesDir is assigned and the folder created. It also writes the current
        // baseBitmap, the onCreate placeholder, under the timestamp name.
        saveCapturedImage();
        // createTempFile inserts random characters between prefix and suffix, so this file differs
        // from the one saveCapturedImage wrote. It throws IOException when imagesDir does not
        // exist, for example after mkdirs failed.
        this.imageFile = File.createTempFile(this.timestamp, ".jpg", this.imagesDir);

        File file = this.imageFile;
        String absolutePath = file.getAbsolutePath();
        this.photoPath = absolutePath;
        return this.imageFile;
    }

    public final void composeImage() {
        String inputText = TextInputUtils.readText(this.textInput);
        this.text = inputText;
        // Fixed output size. Every later rectangle and the caption width assume these 1000x760
        // bounds.
        this.baseBitmap = Bitmap.createBitmap(1000, 760, Bitmap.Config.ARGB_8888);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap bitmap = this.baseBitmap;
        this.canvas = new Canvas(bitmap);

        bitmap = this.photoBitmap;
        // A null source rectangle draws the whole photo stretched to 1000x760, ignoring aspect
        // ratio. A 2000x1500 photo is squeezed slightly, since 1000/760 is about 1.32 against
        // 1.33.
        this.canvas.drawBitmap(bitmap, null, new RectF(0.0F, 0.0F, 1000.0F, 760.0F), this.paint);
        Canvas overlayCanvas = this.canvas;
        if (overlayCanvas != null) {
            bitmap = this.overlayBitmap;
            // The overlay is scaled into a 550x490 box inset 10 px from the top-left corner, on
            // top of the photo.
            overlayCanvas.drawBitmap(bitmap, null, new RectF(10.0F, 10.0F, 560.0F, 500.0F), this.paint);
        }
        inputText = TextInputUtils.readText(this.textInput);
        this.text = inputText;

        bitmap = this.baseBitmap;
        // The new canvas wraps the same baseBitmap, so the caption is drawn over the photo and
        // overlay already there.
        this.canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(55.0F);
        // The shadow is offset one pixel right and one pixel up.
        textPaint.setColor(Color.YELLOW);
        textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1.0F);
        // The text wraps at 980 px, starting at x 0, and each line is centered within that width.
        // Line spacing multiplier is 1.0 with no extra spacing, and an empty string gives a
        // one-line layout.
        Layout textLayout = new StaticLayout(this.text, textPaint, 980, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        Canvas textCanvas = this.canvas;
        textCanvas.save();
        textCanvas = this.canvas;
        // Place the caption along the bottom edge of the image
        float offsetY = this.canvas.getHeight() - textLayout.getHeight() - 0.0F;
        // Example: canvas height 760 and a layout 130 px tall give an offset of 630, so the last
        // line ends at the bottom edge. A layout taller than 760 gives a negative offset, so its
        // top lines fall off the bitmap.
        textCanvas.translate(0.0F, offsetY);
        textLayout.draw(this.canvas);
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap;
        Intent intent = null;
        switch(v.getId()) {
            case R.id.getHome:
                intent = new Intent(this, MainActivity.class);
                this.startActivity(intent);
                break;
            case R.id.sendImage:
                // Writes the current baseBitmap, the composed image if a paint button was used,
                // and refreshes shareUri before the intent is built.
                this.saveCapturedImage();
                Intent shareIntent;
                // Stays null if the images folder could not be created or the write failed, and
                // then nothing is shared.
                if (this.shareUri != null) {
                    shareIntent = new Intent("android.intent.action.SEND");
                    // "output" is the string value of MediaStore.EXTRA_OUTPUT. The file URI is
                    // also sent as EXTRA_STREAM below, which share targets read.
                    shareIntent.putExtra("output", this.shareUri);
                    Uri sourceUri = this.shareUri;

                    Uri targetUri = this.shareUri;
                    ContentResolver resolver = this.getContentResolver();
                    Uri grantUri = this.shareUri;
                    ImageUtils.setIntentData(sourceUri, resolver, grantUri, shareIntent, targetUri);
                    shareIntent.putExtra("android.intent.extra.STREAM", this.shareUri);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra("android.intent.extra.TITLE", this.getResources().getString(R.string.app_title));
                    // Grant flags act on the data and ClipData URIs, for whichever app the user
                    // picks.
                    ClipData clipData = ClipData.newRawUri("", this.shareUri);
                    shareIntent.setClipData(clipData);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The chooser wraps the send intent, so the user picks the receiving app each
                    // time.
                    intent = Intent.createChooser(shareIntent, this.getResources().getString(R.string.app_title));
                    this.startActivity(intent);
                }
                break;

            case R.id.saveImage:
                ContentValues values = new ContentValues();
                ContentResolver contentResolver = this.getContentResolver();

                // Built up front but shown only after compress and close complete. Any exception
                // skips it and shows the nosaveImage toast instead.
                Toast toastSaveResult = Toast.makeText(this.getApplicationContext(),
                        this.getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

                try {
                    Uri imageUri;
                    OutputStream outputStream;
                    // From Android Q, relative_path places the entry under Pictures. The older
                    // branch omits that column and otherwise matches.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put("_display_name", this.getResources().getString(R.string.savedImage) + "_cam_" + this.fileName);
                        values.put("mime_type", "image/jpeg");
                        values.put("relative_path", Environment.DIRECTORY_PICTURES);
                        // Any exception from insert, openOutputStream or writing goes to the catch
                        // below.
                        imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        outputStream = contentResolver.openOutputStream(imageUri);

                        bitmap = baseBitmap;
                        if (bitmap != null)
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.close();
                        toastSaveResult.show();

                    } else {
                        values.put("_display_name", this.getResources().getString(R.string.savedImage) + "_cam_" + this.fileName);
                        values.put("mime_type", "image/jpeg");
                        imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        outputStream = contentResolver.openOutputStream(imageUri);

                        bitmap = baseBitmap;
                        if (bitmap != null)
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.close();
                        toastSaveResult.show();
                    }

                } catch (Exception e) {
                    Toast toastDeniedPermission = Toast.makeText(this.getApplicationContext(),
                            this.getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                    toastDeniedPermission.show();
                }
                break;

            case R.id.icMenu:
                intent = new Intent(this, MenuImages.class);
                this.startActivity(intent);
                break;

            // The five paint cases differ only in the overlay drawable. composeImage redraws from
            // photoBitmap, so switching overlays replaces the earlier one and does not stack.
            case R.id.paint1:
                this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.overlayBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title01);
                this.composeImage();

                // After this, save and send write the overlay-and-caption version.
                this.resultBitmap = baseBitmap;
                previewView.setImageBitmap(this.resultBitmap);
                break;

            case R.id.paint2:
                this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.overlayBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title02);
                this.composeImage();

                this.resultBitmap = baseBitmap;
                previewView.setImageBitmap(this.resultBitmap);
                break;

            case R.id.paint3:
                this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.overlayBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title03);
                this.composeImage();

                this.resultBitmap = baseBitmap;
                previewView.setImageBitmap(this.resultBitmap);
                break;

            case R.id.paint4:
                this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.overlayBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title04);
                this.composeImage();

                this.resultBitmap = baseBitmap;
                previewView.setImageBitmap(this.resultBitmap);
                break;

            case R.id.paint5:
                this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.overlayBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title05);
                this.composeImage();

                this.resultBitmap = baseBitmap;
                previewView.setImageBitmap(this.resultBitmap);
                break;
        }
    }

    /**
     * Writes baseBitmap as a JPEG into the internal files/images folder and publishes a
     * FileProvider URI for it in shareUri.
     */
    public final void saveCapturedImage() {
        FileOutputStream fos;
        String relativeName;

        try {
            this.imagesDir = new File(this.getFilesDir(), "images");
            File dir = this.imagesDir;
            // exists() is checked first because mkdirs() returns false for a folder that already
            // exists.
            if (!dir.exists()) {
                dir = this.imagesDir;
                if (!dir.mkdirs()) {
                    // This early return leaves shareUri and savedFile holding whatever the last
                    // successful call set.
                    return;
                }
            }
            // The name depends only on timestamp, so repeated sends overwrite one file.
            relativeName = "/" + this.timestamp + ".jpg";
            fos = new FileOutputStream(this.imagesDir + relativeName);

            // Write baseBitmap as a JPEG into the images folder
            if (baseBitmap != null)
                baseBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();

            this.savedFile = new File(this.imagesDir, relativeName);
            // The authority must match a FileProvider declared for this package. getUriForFile
            // rejects files outside that provider's configured paths.
            String authority = this.getPackageName() + ".fileprovider";
            File file = this.savedFile;
            // shareUri is only assigned after the write. An IOException clears it, so no
            // earlier, partly overwritten file is shared.
            this.shareUri = FileProvider.getUriForFile(this, authority, file);
        } catch (IOException e) {
            e.printStackTrace();
            this.shareUri = null;
            Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture or any other request code leaves the loading view showing and the
        // buttons unwired.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // With the interval equal to the total time, the timer only delays. onFinish runs
            // about two seconds later, and onTick does nothing.
            new CountDownTimer( 2000L,2000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public final void onFinish() {
                    View layout = CamCapture.this.loadingLayout;
                    // GONE, so the loading view no longer takes up space.
                    layout.setVisibility(View.GONE);
                    layout = CamCapture.this.contentLayout;
                    layout.setVisibility(View.VISIBLE);

                    // Listeners are attached only here, so no button responds until a photo has
                    // come back.
                    CamCapture.this.previewView = CamCapture.this.findViewById(R.id.getDay);
                    ImageView preview = CamCapture.this.previewView;
                    preview.setOnClickListener(CamCapture.this);
                    CamCapture.this.textInput = CamCapture.this.findViewById(R.id.editText);
                    Button button = CamCapture.this.findViewById(R.id.paint1);
                    button.setOnClickListener(CamCapture.this);
                    button = CamCapture.this.findViewById(R.id.paint2);
                    button.setOnClickListener(CamCapture.this);
                    button = CamCapture.this.findViewById(R.id.paint3);
                    button.setOnClickListener(CamCapture.this);
                    button = CamCapture.this.findViewById(R.id.paint4);
                    button.setOnClickListener(CamCapture.this);
                    button = CamCapture.this.findViewById(R.id.paint5);
                    button.setOnClickListener(CamCapture.this);

                    ImageButton imageButton = CamCapture.this.findViewById(R.id.getHome);
                    imageButton.setOnClickListener(CamCapture.this);
                    imageButton = CamCapture.this.findViewById(R.id.icMenu);
                    imageButton.setOnClickListener(CamCapture.this);

                    imageButton = CamCapture.this.findViewById(R.id.saveImage);
                    imageButton.setOnClickListener(CamCapture.this);
                    imageButton = CamCapture.this.findViewById(R.id.sendImage);
                    imageButton.setOnClickListener(CamCapture.this);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode returns no bitmap. It only fills outWidth and outHeight
                    // for the scale calculation.
                    options.inJustDecodeBounds = true;
                    options.inScaled = true;
                    String path = CamCapture.this.photoPath;
                    BitmapFactory.decodeFile(path, options);
                    // Downsample so the photo roughly fits the 1000x760 canvas
                    int width = options.outWidth;
                    int height = options.outHeight;
                    int widthScale = width / 1000;
                    int heightScale = height / 760;
                    // The smaller integer ratio wins. A 4000x3000 photo gives 4 and 3, so scale 3.
                    // The decoder rounds that down to a power of two, 2, giving 2000x1500. Photos
                    // narrower than 1000 or shorter than 760 give 0, which decodes at full size.
                    int scale = widthScale <= heightScale ? widthScale : heightScale;
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = scale;

                    path = CamCapture.this.photoPath;
                    // Replaces the placeholder with the photo itself.
                    CamCapture.this.baseBitmap = BitmapFactory.decodeFile(path, options);

                    // String form of the same file as photoPath. The second decode yields a
                    // separate bitmap that composeImage never draws onto.
                    path = "" + CamCapture.this.imageFile + "";

                    CamCapture.this.photoBitmap = BitmapFactory.decodeFile(path, options);
                    if (CamCapture.this.previewView != null)
                        CamCapture.this.previewView.setImageBitmap(CamCapture.this.baseBitmap);
                }
            }.start();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // INVISIBLE, unlike GONE in onFinish, keeps the content's size while only the loading view
        // shows.
        this.setContentView(R.layout.cam_capture);
        LinearLayout linearLayout = this.findViewById(R.id.linearLayout);
        this.loadingLayout = this.findViewById(R.id.layoutLoading);
        this.contentLayout = this.findViewById(R.id.layoutContent);
        LinearLayout content = this.contentLayout;
        // INVISIBLE, so the content keeps its layout space while hidden behind the loading
        // view.
        content.setVisibility(View.INVISIBLE);
        // Placeholder until the photo is decoded. This is what createImageFile's save call writes.
        this.baseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_alpha);
        this.previewView = this.findViewById(R.id.getDay);

        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Without an app that handles image capture, nothing is launched and the loading view
        // stays.
        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            this.tempFile = null;
            try {
                // An IOException leaves tempFile null, and the camera is then not started.
                this.tempFile = this.createImageFile();

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (this.tempFile != null) {
                String authority = this.getPackageName() + ".fileprovider";
                File file = this.tempFile;
                this.capturedUri = FileProvider.getUriForFile(this, authority, file);
                // ClipData carries the URI so the grant flags apply to it, letting the camera app
                // write through the content URI named in "output".
                ClipData clipData = ClipData.newRawUri("", this.capturedUri);
                takePictureIntent.setClipData(clipData);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePictureIntent.putExtra("output", this.capturedUri);
                // The result returns to onActivityResult under requestCode 1.
                this.startActivityForResult(takePictureIntent, this.requestCode);
            }
        }

    }
}
