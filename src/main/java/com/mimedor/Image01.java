/*
 * Lets the user layer one of five title images and some typed text over a fixed background
 * picture, then preview, save or share the result. onCreate only shows a loading layout. After two
 * seconds the timer's onFinish looks up the views, registers this activity as click listener and
 * draws the first preview, so onClick cannot run before textInput and imageView are set. Each
 * title button stores a new titleBitmap and calls composeImage, which rebuilds canvasBitmap from
 * scratch. The save and send buttons then encode whatever canvasBitmap currently holds as a JPEG.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Image01 extends Activity
  implements View.OnClickListener
{
  public Bitmap backgroundBitmap;
  /**
   * The 500 by 380 ARGB_8888 image that all drawing targets; each compose replaces it with a fresh
   * bitmap, and it is the only bitmap that save and send write out.
   */
  public Bitmap canvasBitmap;
  public Canvas canvas;
  public Paint paint;
  public ImageView imageView;
  public EditText textInput;
  public Bitmap displayBitmap;
  public File imageFile, imagesDir;
  public Uri imageUri;
  /**
   * Formatted once, when the activity instance is constructed, so every save and send from one
   * instance reuses the same stamp and therefore the same file and display names.
   */
  public String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
  public String fileName = timestamp + ".jpg";
  public LinearLayout loadingLayout, contentLayout;
  public String overlayText;
  /**
   * Title artwork drawn over the background; the title buttons set it before composeImage reads
   * it.
   */
  public Bitmap titleBitmap;

  /**
   * Redraws the whole picture. It decodes the background, creates a new blank canvasBitmap, and
   * draws the background and then titleBitmap at the top-left corner without scaling, so anything
   * beyond 500 by 380 is cut off. Last it lays the current text over the bottom. titleBitmap must
   * already be set and textInput must already exist, which onFinish ensures before any click can
   * arrive.
   */
  public final void composeImage()
  {
    this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img01);
    this.canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.canvas = new Canvas(this.canvasBitmap);

    Bitmap localBitmap = this.backgroundBitmap;
    this.canvas.drawBitmap(localBitmap, 0.0F, 0.0F, this.paint);

    if (this.canvas != null)
    {
      localBitmap = this.titleBitmap;
      this.canvas.drawBitmap(localBitmap, 0.0F, 0.0F, this.paint);
    }

    // Read on every compose, so the preview shows the text as it was when a title button was
    // pressed; editing the text alone does not redraw anything.
    this.overlayText = String.valueOf(this.textInput.getText());

    // A second Canvas over the same bitmap, so the text lands on top of the background and title
    // already drawn into it.
    this.canvas = new Canvas(this.canvasBitmap);
    TextPaint localTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    localTextPaint.setTextSize(35.0F);
    localTextPaint.setColor(Color.YELLOW);

    // A black shadow with 1 px blur, offset one pixel right and one pixel up, keeps the yellow
    // text readable over light areas of the artwork.
    localTextPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
    localTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

    // Draw the entered text centred along the bottom edge of the image
    StaticLayout localStaticLayout = new StaticLayout(this.overlayText, localTextPaint, 480, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
    Canvas localCanvas = this.canvas;
    localCanvas.save();
    localCanvas = this.canvas;

    Canvas localCanvas2 = this.canvas;

    // Moves the origin down so the layout's last line sits on the bottom edge. For a layout 80 px
    // tall, the text starts at y = 380 - 80 = 300. The layout is 480 px wide and drawn from x = 0,
    // so each line is centred on x = 240. Longer text wraps onto extra lines that push the block
    // upward.
    localCanvas.translate(0.0F, localCanvas2.getHeight() - localStaticLayout.getHeight() - 0.0F);
    localStaticLayout.draw(this.canvas);
  }

  /**
   * Dispatches on the clicked view's id. Only the five title cases break out of the switch and
   * reach the preview update below it. The menu, camera, save and send cases return after their
   * own work and leave the preview as it was, and any other id does nothing.
   */
  @Override
  public void onClick(View paramView)
  {
    Bitmap preview;
    Intent localIntent;
    switch (paramView.getId())
    {
      // The title cases differ only in which title drawable they load; the background and text are
      // rebuilt the same way each time.
      case R.id.paint2:
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        composeImage();
        preview = this.canvasBitmap;
        break;
      case R.id.paint1:
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        composeImage();
        preview = this.canvasBitmap;
        break;
      case R.id.paint3:
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        composeImage();
        preview = this.canvasBitmap;
        break;
      case R.id.paint4:
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        composeImage();
        preview = this.canvasBitmap;
        break;
      case R.id.paint5:
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
        composeImage();
        preview = this.canvasBitmap;
        break;
      case R.id.icMenu:
        startActivity(new Intent(this, MenuImages.class));
        return;
      case R.id.getCam:
        startActivity(new Intent(this, CamCapture.class));
        return;
      case R.id.saveImage:
        // Writes canvasBitmap into the shared image collection through MediaStore, as a JPEG at
        // quality 90. The toast starts as the success message and is replaced by the failure
        // message if either branch throws, so each press shows exactly one toast.
        ContentValues values = new ContentValues();
        ContentResolver localContentResolver = getContentResolver();
        Toast localToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
        try
        {
          OutputStream localOutputStream;
          // From Android 10 the relative_path column puts the entry under the Pictures directory;
          // older versions leave out that column and take MediaStore's default location.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
          {
            // The display name is the saved-image string resource, an underscore and fileName,
            // giving something like <saved-image text>_<timestamp>.jpg.
            values.put("_display_name", getResources().getString(R.string.savedImage) + "_" + this.fileName);
            values.put("mime_type", "image/jpeg");
            values.put("relative_path", Environment.DIRECTORY_PICTURES);
            Uri localUri1 = localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            localOutputStream = localContentResolver.openOutputStream(localUri1);
            if (this.canvasBitmap != null)
              this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, localOutputStream);
            localOutputStream.close();
          }
          else
          {
            values.put("_display_name", getResources().getString(R.string.savedImage) + "_" + this.fileName);
            values.put("mime_type", "image/jpeg");
            Uri localUri2 = localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            localOutputStream = localContentResolver.openOutputStream(localUri2);
            if (this.canvasBitmap != null)
              this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, localOutputStream);
            localOutputStream.close();
          }
        }
        catch (Exception localException)
        {
          localToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
        }
        localToast.show();
        return;
      // Sharing writes a private copy into an images folder under the app's internal files
      // directory and hands other apps a FileProvider content URI instead of a file path.
      case R.id.sendImage:
        try
        {
          imagesDir = new File(getFilesDir(), "images");
          if (imagesDir.exists() || imagesDir.mkdirs())
          {
            // Because the stamp is fixed per instance, every send from this activity rewrites the
            // same file and overwrites the previous copy.
            String name = "/" + timestamp + ".jpg";
            FileOutputStream localFileOutputStream = new FileOutputStream(imagesDir + name);
            if (this.canvasBitmap != null)
              this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, localFileOutputStream);
            localFileOutputStream.close();
            imageFile = new File(imagesDir, name);
            // The authority is the package name plus .fileprovider; getUriForFile only resolves it
            // if a provider is declared with that authority and covers this directory.
            String str = getPackageName() + ".fileprovider";
            imageUri = FileProvider.getUriForFile(this, str, imageFile);
          }
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
          imageUri = null;
          Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
        }

        // Stays null until a send in this instance has produced a URI, and after a failed send.
        if (imageUri != null)
        {
          localIntent = new Intent("android.intent.action.SEND");
          localIntent.putExtra("output", imageUri);
          localIntent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
          localIntent.putExtra("android.intent.extra.STREAM", imageUri);
          localIntent.setType("image/*");
          localIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
          localIntent.setClipData(ClipData.newRawUri("", imageUri));
          // The ClipData carries these grants through the chooser to the app the user picks.
          localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          // The chooser makes the system ask for a target app on every send instead of using a
          // remembered default.
          localIntent = Intent.createChooser(localIntent, getResources().getString(R.string.app_title));
          startActivity(localIntent);
        }
        return;
      default:
        return;
    }
    this.displayBitmap = preview;
    ImageView localImageView = this.imageView;
    localImageView.setImageBitmap(this.displayBitmap);
  }

  /**
   * Inflates the layout and hides the content until the timer below fires. Nothing that onClick
   * uses is set up here.
   */
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.image01);
    LinearLayout localLinearLayout = findViewById(R.id.linearLayout);
    this.loadingLayout = findViewById(R.id.layoutLoading);
    this.contentLayout = findViewById(R.id.layoutContent);

    // INVISIBLE, so the content keeps its space while hidden. onFinish later sets the loading
    // layout to GONE and the content to VISIBLE.
    this.contentLayout.setVisibility(View.INVISIBLE);

    // Show the loading layout for two seconds before revealing the content
    new CountDownTimer(2000L, 2000L)
    {
      // Runs once, two seconds after start. It swaps the loading layout for the content, wires
      // nine clickable views to this activity, then draws the first preview using the first title
      // and no text.
      @Override
      public void onFinish()
      {
        LinearLayout localLinearLayout = Image01.this.loadingLayout;
        Button localButton;
        ImageButton localImageButton;

        localLinearLayout.setVisibility(View.GONE);
        Image01.this.imageView = findViewById(R.id.getDay);

        LinearLayout localContentLayout = Image01.this.contentLayout;
        localContentLayout.setVisibility(View.VISIBLE);
        Image01.this.textInput = findViewById(R.id.editText);
        localButton = findViewById(R.id.paint1);
        localButton.setOnClickListener(Image01.this);
        localButton = findViewById(R.id.paint2);
        localButton.setOnClickListener(Image01.this);
        localButton = findViewById(R.id.paint3);
        localButton.setOnClickListener(Image01.this);
        localButton = findViewById(R.id.paint4);
        localButton.setOnClickListener(Image01.this);
        localButton = findViewById(R.id.paint5);
        localButton.setOnClickListener(Image01.this);
        localImageButton = findViewById(R.id.icMenu);
        localImageButton.setOnClickListener(Image01.this);
        localImageButton = findViewById(R.id.getCam);
        localImageButton.setOnClickListener(Image01.this);
        localImageButton = findViewById(R.id.saveImage);
        localImageButton.setOnClickListener(Image01.this);
        localImageButton = findViewById(R.id.sendImage);
        localImageButton.setOnClickListener(Image01.this);
        // Same drawing as the start of composeImage but without the text layer, giving the preview
        // shown before any title button is pressed.
        Image01.this.backgroundBitmap = BitmapFactory.decodeResource(Image01.this.getResources(), R.drawable.img01);
        Image01.this.titleBitmap = BitmapFactory.decodeResource(Image01.this.getResources(), R.drawable.img_title01);
        Image01.this.canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        Image01.this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Image01.this.canvas = new Canvas(Image01.this.canvasBitmap);

        Bitmap localBitmap = Image01.this.backgroundBitmap;
        Canvas localCanvas = Image01.this.canvas;
        localCanvas.drawBitmap(localBitmap, 0.0F, 0.0F, Image01.this.paint);

        if (Image01.this.canvas != null)
        {
          localBitmap = Image01.this.titleBitmap;
          localCanvas = Image01.this.canvas;
          localCanvas.drawBitmap(localBitmap, 0.0F, 0.0F, Image01.this.paint);
        }

        ImageView localImageView = Image01.this.imageView;
        // If the layout has no view with that id, the preview is still built but not displayed.
        if (localImageView == null)
          return;

        localImageView.setImageBitmap(Image01.this.canvasBitmap);
      }

      // Left empty because the tick interval equals the whole countdown; only the finish callback
      // does work.
      @Override
      public void onTick(long paramLong)
      {
      }
    }
    .start();
  }

}
