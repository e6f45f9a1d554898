/*
 * Shows a loading panel for two seconds, then lets the user compose a 500 by 380 picture from a
 * fixed background, one of five title overlays and typed text drawn along the bottom. The timer's
 * onFinish attaches every button and paints a first composite; onClick then swaps the title, calls
 * renderImage to redraw into a fresh imgResult, and displays it. imgResult is the shared state:
 * save writes it to the MediaStore as JPEG, and send writes it to an images folder under the app's
 * files directory and shares it through a FileProvider URI. Both export whatever was last
 * rendered, which is the first composite if no title button was pressed.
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
 * Implements OnClickListener itself, so one onClick dispatches every button by its view id.
 */
public final class Image23 extends Activity implements View.OnClickListener {
    public LinearLayout progressLayout;
    public LinearLayout contentLayout;
    public ImageView imagen;

    public EditText editText;
    public String textImg;
    public String timeStamp;
    /**
     * imageFile, imagesDir and imageUri are set only by the send path, and imageUri keeps its
     * value from one send to the next.
     */
    public File imageFile;
    public File imagesDir;
    public Uri imageUri;
    public String fileName;

    /**
     * baseImage and imgTitle are the two layers drawn under the text; imgResult is the bitmap that
     * every render replaces and that save and send export.
     */
    public Bitmap baseImage;
    public Bitmap imgTitle;
    public Bitmap imgNew;
    public Bitmap imgResult;
    public Canvas canvas;
    public Paint p;

    /**
     * Fixes the name stem once per activity instance, so every save and send from this screen
     * reuses the same timestamp.
     */
    public Image23() {

        // The pattern uses the device's default locale, and the result feeds both the saved
        // display name and the shared file's path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        this.timeStamp = ImageUtils.format(sdf, "SimpleDateFormat(\"yyyyMM\u2026Default()).format(Date())");
        // fileName is used only for the MediaStore display name; the send path builds its own name
        // from timeStamp.
        this.fileName = timeStamp + ".jpg";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image23);
        LinearLayout imageLayout = this.findViewById(R.id.linearLayout);
        this.progressLayout = this.findViewById(R.id.layoutLoading);
        this.contentLayout = this.findViewById(R.id.layoutContent);
        // INVISIBLE keeps the content laid out but hidden until the timer's onFinish shows it.
        this.contentLayout.setVisibility(View.INVISIBLE);
        // Shows the loading layout for two seconds, then sets up the editor
        final CountDownTimer loadingTimer = new CountDownTimer(2000L, 2000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                progressLayout.setVisibility(View.GONE);
                // Views are looked up and listeners attached only here, so no button responds
                // during the two-second loading period.
                Image23.this.imagen = Image23.this.findViewById(R.id.getDay);
                contentLayout.setVisibility(View.VISIBLE);
                Image23.this.editText = Image23.this.findViewById(R.id.editText);
                Button paint1Button = Image23.this.findViewById(R.id.paint1);
                paint1Button.setOnClickListener(Image23.this);
                Button paint2Button = Image23.this.findViewById(R.id.paint2);
                paint2Button.setOnClickListener(Image23.this);
                Button paint3Button = Image23.this.findViewById(R.id.paint3);
                paint3Button.setOnClickListener(Image23.this);
                Button paint4Button = Image23.this.findViewById(R.id.paint4);
                paint4Button.setOnClickListener(Image23.this);
                Button paint5Button = Image23.this.findViewById(R.id.paint5);
                paint5Button.setOnClickListener(Image23.this);
                ImageButton menuButton = Image23.this.findViewById(R.id.icMenu);
                menuButton.setOnClickListener(Image23.this);
                ImageButton camButton = Image23.this.findViewById(R.id.getCam);
                camButton.setOnClickListener(Image23.this);
                ImageButton saveButton = Image23.this.findViewById(R.id.saveImage);
                saveButton.setOnClickListener(Image23.this);
                ImageButton sendButton = Image23.this.findViewById(R.id.sendImage);
                sendButton.setOnClickListener(Image23.this);
                // The first composite uses background img23 with title 03 and no text; renderImage
                // is not called, so editText content is ignored until a title button is pressed.
                Image23.this.baseImage = BitmapFactory.decodeResource(Image23.this.getResources(), R.drawable.img23);
                Image23.this.imgTitle = BitmapFactory.decodeResource(Image23.this.getResources(), R.drawable.img_title03);
                // The target is a fixed 500 by 380 ARGB_8888 bitmap, and layers are drawn at 0,0
                // without scaling, so anything beyond those bounds is clipped.
                Image23.this.imgResult = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                Image23.this.p = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap bitmap = Image23.this.imgResult;
                Image23.this.canvas = new Canvas(bitmap);
                bitmap = Image23.this.baseImage;
                Image23.this.canvas.drawBitmap(bitmap, 0.0F, 0.0F, Image23.this.p);
                if (Image23.this.canvas != null) {
                    bitmap = Image23.this.imgTitle;
                    Image23.this.canvas.drawBitmap(bitmap, 0.0F, 0.0F, Image23.this.p);
                }

                if (Image23.this.imagen != null) {
                    ImageView imageView = Image23.this.imagen;
                    imageView.setImageBitmap(Image23.this.imgResult);
                }

            }
        };
        loadingTimer.start();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Ids not listed here fall to default and do nothing.
        switch (v.getId()) {
            default:
                break;
            // The menu and camera buttons only start MenuImages or CamCapture, and no extras are
            // passed to them.
            case R.id.icMenu:
                intent = new Intent(this, MenuImages.class);
                this.startActivity(intent);
                break;
            case R.id.getCam:
                intent = new Intent(this, CamCapture.class);
                this.startActivity(intent);
                break;
            // Each paint button loads its own overlay, paint1 img_title01 through paint5
            // img_title05, and re-renders with the current text, so pressing a button again picks
            // up edited text.
            case R.id.paint1:
                this.imgTitle = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title01);
                this.renderImage();
                // imgNew refers to the same bitmap object as imgResult, not a copy.
                this.imgNew = this.imgResult;
                this.imagen.setImageBitmap(this.imgNew);
                break;
            case R.id.paint2:
                this.imgTitle = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title02);
                this.renderImage();
                this.imgNew = this.imgResult;
                this.imagen.setImageBitmap(this.imgNew);
                break;
            case R.id.paint3:
                this.imgTitle = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title03);
                this.renderImage();
                this.imgNew = this.imgResult;
                this.imagen.setImageBitmap(this.imgNew);
                break;
            case R.id.paint4:
                this.imgTitle = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title04);
                this.renderImage();
                this.imgNew = this.imgResult;
                this.imagen.setImageBitmap(this.imgNew);
                break;
            case R.id.paint5:
                this.imgTitle = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_title05);
                this.renderImage();
                this.imgNew = this.imgResult;
                this.imagen.setImageBitmap(this.imgNew);
                break;
            // The save path inserts a MediaStore image row, streams the JPEG into it, and reports
            // the outcome with a toast.
            case R.id.saveImage:
                ContentValues values = new ContentValues();
                ContentResolver resolver = this.getContentResolver();
                Uri imageUri = null;
                String text = this.getResources().getString(R.string.saveImage);
                // The success toast is built up front but shown only after both the write and the
                // close succeed.
                Toast toast = Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_SHORT);

                try {
                    OutputStream fos;
                    // From Android Q on, relative_path places the file under Pictures; the older
                    // branch inserts without it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String savedName = this.getResources().getString(R.string.savedImage);
                        // The display name is the savedImage string, an underscore and fileName,
                        // giving savedName_timeStamp.jpg.
                        values.put("_display_name", savedName + "_" + this.fileName);
                        values.put("mime_type", "image/jpeg");
                        values.put("relative_path", Environment.DIRECTORY_PICTURES);
                        imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        fos = resolver.openOutputStream(imageUri);
                        // The bitmap is compressed as JPEG at quality 90 into the MediaStore
                        // stream, and close then finishes the write.
                        if (imgResult != null) {
                            imgResult.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();
                    } else {
                        String savedName = this.getResources().getString(R.string.savedImage);
                        values.put("_display_name", savedName + "_" + this.fileName);
                        values.put("mime_type", "image/jpeg");
                        imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        fos = resolver.openOutputStream(imageUri);
                        if (this.imgResult != null) {
                            this.imgResult.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();
                    }

                    toast.show();
                } catch (Exception e) {
                    text = this.getResources().getString(R.string.nosaveImage);
                    Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
                break;
            // The send path writes imgResult to a private images folder, turns the file into a
            // content URI, and opens a share chooser.
            case R.id.sendImage:
                // The labeled block lets a failed mkdirs jump past the write straight to the
                // imageUri check.
                writeFile: {
                    FileOutputStream fos;
                    String fileName;
                    try {
                        // The folder is images under getFilesDir(), and the FileProvider
                        // configuration has to cover this folder or getUriForFile throws.
                        this.imagesDir = new File(this.getFilesDir(), "images");
                        if (!this.imagesDir.exists()) {
                            if (!this.imagesDir.mkdirs()) {
                                break writeFile;
                            }
                        }

                        // This local fileName shadows the field: "/" + timeStamp + ".jpg" is
                        // appended to the directory path to give filesDir/images/timeStamp.jpg.
                        StringBuilder pathBuilder = new StringBuilder();
                        pathBuilder = pathBuilder.append("/");
                        pathBuilder = pathBuilder.append(this.timeStamp);
                        pathBuilder = pathBuilder.append(".jpg");
                        fileName = pathBuilder.toString();
                        pathBuilder = new StringBuilder();
                        pathBuilder = pathBuilder.append(String.valueOf(this.imagesDir));
                        pathBuilder = pathBuilder.append(fileName);
                        // The same timeStamp is used on every send, so each send overwrites the
                        // file written before.
                        fos = new FileOutputStream(pathBuilder.toString());
                        if (this.imgResult != null) {
                            this.imgResult.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();

                        // A child with a leading slash still resolves under imagesDir, matching
                        // the path just written.
                        this.imageFile = new File(this.imagesDir, fileName);
                        String npn = this.getPackageName();
                        // The authority is the package name plus .fileprovider and has to match
                        // the provider declared for this app.
                        this.imageUri = FileProvider.getUriForFile(this, npn + ".fileprovider", this.imageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.imageUri = null;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                    }
                }

                // Reached when the block ends normally, after the catch, or after break writeFile;
                // in the last case imageUri still holds whatever an earlier send left, or null if
                // there was none.
                if (this.imageUri != null) {
                    intent = new Intent(Intent.ACTION_SEND);
                    // The URI is attached as the output extra, handed to ImageUtils.setIntentData,
                    // and set again as EXTRA_STREAM.
                    intent.putExtra("output", this.imageUri);
                    Uri destPart = this.imageUri;
                    ContentResolver shareResolver = this.getContentResolver();
                    Uri sourcePart = this.imageUri;
                    ImageUtils.setIntentData(sourcePart, shareResolver, sourcePart, intent, destPart);
                    intent.putExtra("android.intent.extra.STREAM", this.imageUri);
                    intent.setType("image/*");
                    String title = this.getResources().getString(R.string.app_title);
                    intent.putExtra("android.intent.extra.TITLE", title);
                    // ClipData carries the URI so that the grant flags apply to it for the
                    // receiving app.
                    ClipData clip = ClipData.newRawUri("", this.imageUri);
                    intent.setClipData(clip);
                    // Grants read and write access to the shared URI
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    title = this.getResources().getString(R.string.app_title);
                    // Wraps the send intent in a chooser titled with app_title.
                    intent = Intent.createChooser(intent, title);
                    this.startActivity(intent);
                }
        }

    }

    // Draws the background, the chosen title and the entered text into imgResult
    public final void renderImage() {
        // Decodes img23 again on every call and allocates a new imgResult, so text from earlier
        // renders never builds up; imgTitle has to hold the chosen overlay already.
        this.baseImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.img23);
        this.imgResult = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        this.p = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.canvas = new Canvas(this.imgResult);
        this.canvas.drawBitmap(this.baseImage, 0.0F, 0.0F, this.p);
        if (this.canvas != null) {
            this.canvas.drawBitmap(this.imgTitle, 0.0F, 0.0F, this.p);
        }
        // Reads the current text through TextInputUtils and lays it out from scratch on each
        // render.
        this.textImg = TextInputUtils.readText(this.editText);
        // A new Canvas on the same bitmap starts with an identity matrix, so the translate below
        // is measured from the bitmap's top edge.
        this.canvas = new Canvas(this.imgResult);
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35.0F, Color.YELLOW);
        // The shadow has a 1 px radius and is offset one pixel right and one pixel up, in black,
        // under 35 px yellow bold text.
        textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
        Typeface typeface = Typeface.DEFAULT_BOLD;
        textPaint.setTypeface(typeface);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        // Width 480 wraps lines inside the 500 px bitmap, and centring happens within that width,
        // so lines centre on x 240, not 250.
        StaticLayout textLayout = new StaticLayout(this.textImg, textPaint, 480, alignment, 1.0F, 0.0F, false);
        this.canvas.save();
        // Moves the layout so its bottom meets the bitmap's bottom: a 90 px tall layout starts at
        // 380 - 90 = 290, and a layout taller than 380 px starts above the top edge, which cuts
        // off its first lines.
        this.canvas.translate(0.0F, this.canvas.getHeight() - textLayout.getHeight() - 0.0F);
        textLayout.draw(this.canvas);
    }
}
