/*
 * Lets the user put one of five title images and some typed text over a fixed background, then
 * preview, save to the gallery or share the picture. onCreate only shows a loading layout. The
 * CountDownTimer's onFinish later finds the views, registers this activity for clicks and draws a
 * first preview, so onClick never sees textInput or imageView unset. Each title button swaps
 * titleBitmap and calls composeImage to rebuild canvasBitmap. Saving and sending both compress the
 * current canvasBitmap to JPEG.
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

public final class Image02 extends Activity
  implements View.OnClickListener
{
  public Bitmap backgroundBitmap;
  /**
   * The 500 by 380 ARGB_8888 drawing surface. Each compose replaces it with a new bitmap, and it
   * is the bitmap that save and send encode.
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
   * Computed once per activity instance, so all saves and sends from that instance share one stamp
   * and hence one file name.
   */
  public String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
  public String fileName = timestamp + ".jpg";
  public LinearLayout loadingLayout, contentLayout;
  public String overlayText;
  /**
   * Title artwork drawn over the background; the title buttons assign it before calling
   * composeImage.
   */
  public Bitmap titleBitmap;

  /**
   * Rebuilds the picture from nothing. It decodes the background, makes a blank canvasBitmap, and
   * draws the background and titleBitmap unscaled at the top-left, so pixels past 500 by 380 are
   * clipped. Then it draws the current text over the bottom. It relies on titleBitmap and
   * textInput already being set, which holds because clicks are wired only in onFinish.
   */
  public final void composeImage()
  {
    this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img02);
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

    // Taken at compose time, so typing alone does not change the preview; a title button must be
    // pressed again.
    this.overlayText = String.valueOf(this.textInput.getText());

    // A fresh Canvas on the same bitmap keeps the text on top of the background and title already
    // drawn.
    this.canvas = new Canvas(this.canvasBitmap);
    TextPaint localTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    localTextPaint.setTextSize(35.0F);
    localTextPaint.setColor(Color.WHITE);

    // A black 1 px shadow, shifted one pixel right and one pixel up, separates the white text from
    // bright parts of the picture.
    localTextPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
    localTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

    // Draw the entered text centred along the bottom edge of the image
    StaticLayout localStaticLayout = new StaticLayout(this.overlayText, localTextPaint, 480, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
    Canvas localCanvas = this.canvas;
    localCanvas.save();
    localCanvas = this.canvas;

    Canvas localCanvas2 = this.canvas;

    // Pushes the origin down by the canvas height minus the layout height, so the block ends at
    // the bottom edge. A one-line layout 40 px tall starts at y = 380 - 40 = 340. With width 480
    // drawn from x = 0, lines centre on x = 240, and wrapped text grows upward.
    localCanvas.translate(0.0F, localCanvas2.getHeight() - localStaticLayout.getHeight() - 0.0F);
    localStaticLayout.draw(this.canvas);
  }

  /**
   * Picks an action by view id. The five title cases break to the preview update after the switch.
   * The menu, camera, save and send cases return directly, so they never touch the preview, and
   * other ids are ignored.
   */
  @Override
  public void onClick(View paramView)
  {
    Bitmap preview;
    Intent localIntent;
    switch (paramView.getId())
    {
      // Title cases only choose a different title drawable; everything else comes from
      // composeImage.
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
        // Stores canvasBitmap as a JPEG at quality 90 in the shared image collection via
        // MediaStore. The success toast is prepared first and replaced by the failure toast on any
        // exception, then shown once.
        ContentValues values = new ContentValues();
        ContentResolver localContentResolver = getContentResolver();
        Toast localToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
        try
        {
          OutputStream localOutputStream;
          // Android 10 and later get a relative_path under Pictures; earlier versions omit it and
          // use MediaStore's default location.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
          {
            // The display name is the saved-image string, an underscore and fileName, for example
            // <saved-image text>_<timestamp>.jpg.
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
      // Sharing writes a copy into an images folder inside internal storage and exposes it through
      // a FileProvider content URI that other apps can open.
      case R.id.sendImage:
        try
        {
          imagesDir = new File(getFilesDir(), "images");
          if (imagesDir.exists() || imagesDir.mkdirs())
          {
            // The fixed per-instance stamp means repeated sends overwrite the same file.
            String name = "/" + timestamp + ".jpg";
            FileOutputStream localFileOutputStream = new FileOutputStream(imagesDir + name);
            if (this.canvasBitmap != null)
              this.canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, localFileOutputStream);
            localFileOutputStream.close();
            imageFile = new File(imagesDir, name);
            // getUriForFile needs a provider declared with this package-plus-.fileprovider
            // authority whose paths include this directory.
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

        // Null until some send in this instance has produced a URI, and after a failed send.
        if (imageUri != null)
        {
          localIntent = new Intent("android.intent.action.SEND");
          localIntent.putExtra("output", imageUri);
          localIntent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
          localIntent.putExtra("android.intent.extra.STREAM", imageUri);
          // setType drops the data URI set just above, so the image reaches the target only
          // through the stream extra and the ClipData.
          localIntent.setType("image/*");
          localIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
          localIntent.setClipData(ClipData.newRawUri("", imageUri));
          // The ClipData lets the read and write grants survive the chooser.
          localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          // The chooser asks the user for a target app on every send.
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
   * Inflates the layout and hides the content. The views and bitmaps that onClick needs are set up
   * later, in the timer's onFinish.
   */
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.image02);
    LinearLayout localLinearLayout = findViewById(R.id.linearLayout);
    this.loadingLayout = findViewById(R.id.layoutLoading);
    this.contentLayout = findViewById(R.id.layoutContent);

    // INVISIBLE, so the content keeps its space while hidden. onFinish uses GONE for the
    // loading layout and VISIBLE for the content.
    this.contentLayout.setVisibility(View.INVISIBLE);

    // Show the loading layout for two seconds before revealing the content
    new CountDownTimer(2000L, 2000L)
    {
      // Fires once after two seconds. It shows the content, connects nine clickable views to this
      // activity and renders an initial preview with the second title and no text.
      @Override
      public void onFinish()
      {
        LinearLayout localLinearLayout = Image02.this.loadingLayout;
        Button localButton;
        ImageButton localImageButton;

        localLinearLayout.setVisibility(View.GONE);
        Image02.this.imageView = findViewById(R.id.getDay);

        LinearLayout localContentLayout = Image02.this.contentLayout;
        localContentLayout.setVisibility(View.VISIBLE);
        Image02.this.textInput = findViewById(R.id.editText);
        localButton = findViewById(R.id.paint1);
        localButton.setOnClickListener(Image02.this);
        localButton = findViewById(R.id.paint2);
        localButton.setOnClickListener(Image02.this);
        localButton = findViewById(R.id.paint3);
        localButton.setOnClickListener(Image02.this);
        localButton = findViewById(R.id.paint4);
        localButton.setOnClickListener(Image02.this);
        localButton = findViewById(R.id.paint5);
        localButton.setOnClickListener(Image02.this);
        localImageButton = findViewById(R.id.icMenu);
        localImageButton.setOnClickListener(Image02.this);
        localImageButton = findViewById(R.id.getCam);
        localImageButton.setOnClickListener(Image02.this);
        localImageButton = findViewById(R.id.saveImage);
        localImageButton.setOnClickListener(Image02.this);
        localImageButton = findViewById(R.id.sendImage);
        localImageButton.setOnClickListener(Image02.this);
        // Repeats the background and title steps of composeImage without the text, producing the
        // preview seen before any button press.
        Image02.this.backgroundBitmap = BitmapFactory.decodeResource(Image02.this.getResources(), R.drawable.img02);
        Image02.this.titleBitmap = BitmapFactory.decodeResource(Image02.this.getResources(), R.drawable.img_title02);
        Image02.this.canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        Image02.this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Image02.this.canvas = new Canvas(Image02.this.canvasBitmap);

        Bitmap localBitmap = Image02.this.backgroundBitmap;
        Canvas localCanvas = Image02.this.canvas;
        localCanvas.drawBitmap(localBitmap, 0.0F, 0.0F, Image02.this.paint);

        if (Image02.this.canvas != null)
        {
          localBitmap = Image02.this.titleBitmap;
          localCanvas = Image02.this.canvas;
          localCanvas.drawBitmap(localBitmap, 0.0F, 0.0F, Image02.this.paint);
        }

        ImageView localImageView = Image02.this.imageView;
        // When the layout lacks that view, the preview is drawn but not shown.
        if (localImageView == null)
          return;

        localImageView.setImageBitmap(Image02.this.canvasBitmap);
      }

      // Unused, since the single tick interval matches the total duration.
      @Override
      public void onTick(long paramLong)
      {
      }
    }
    .start();
  }

}
