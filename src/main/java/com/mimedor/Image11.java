/*
 * Builds a 500 by 380 card from the img11 drawable, one of five title overlays and the user's
 * typed text, then shows, saves or shares it. onCreate shows a loading layout for two seconds,
 * then wires the buttons to onClick and draws a first card without text. Each paint button decodes
 * its title into titleBitmap and calls drawPreview, which rebuilds canvasBitmap. The save and send
 * branches read canvasBitmap, so they output the last card drawn. All drawing state lives in
 * public fields shared by these methods.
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
 * One listener, this activity, serves every button, so onClick tells them apart by view id.
 */
public final class Image11 extends Activity implements View.OnClickListener {
    /**
     * Used in the media store display name; set once in the constructor, so every save from one
     * instance of this screen asks for the same name.
     */
    public String fileName;
    /**
     * Also names the file written for sharing, so each send from one instance overwrites the same
     * file in the images folder.
     */
    public String timestamp;
    public Canvas canvas;
    public Bitmap resultBitmap;
    public Bitmap baseBitmap;
    public Bitmap titleBitmap;
    /**
     * The composed card. It is replaced by a fresh bitmap on every drawPreview call and on the
     * first draw in onCreate, and it is the only source for save and send.
     */
    public Bitmap canvasBitmap;
    public Paint paint;
    public EditText textInput;
    public String text;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    /**
     * Content URI of the last file written for sharing; set to null when writing throws an
     * IOException.
     */
    public Uri imageUri;
    public File imagesDir;
    public File imageFile;
    /**
     * Null until the loading timer finishes, because it is only looked up in onFinish.
     */
    public ImageView previewView;

    /**
     * Runs once per activity object, so the timestamp and file name stay fixed while this screen
     * is open.
     */
    public Image11() {
        timestamp = ImageUtils.format(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "SimpleDateFormat(\"yyyyMM…Default()).format(Date())");
        fileName = timestamp + ".jpg";
    }

    // 描画処理
    public final void drawPreview() {
        // 各ボタン選択時に画像作成後、previewViewにセットして表示
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img11);
        // A new bitmap on each call, so text from an earlier preview is not carried over. The base
        // is drawn at its decoded size from the top-left corner, and anything beyond 500 by 380 is
        // clipped.
        canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(baseBitmap, 0.0f, 0.0f, paint);
        if (canvas != null) {
            // The title overlay goes over the base, also from the top-left. titleBitmap must be
            // set before this call, as each paint case in onClick does.
            canvas.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
        }

        // textInput is only assigned in onFinish, so this method relies on the loading timer
        // having finished. Button clicks can't arrive earlier, because the listeners are attached
        // there too.
        text = TextInputUtils.readText(textInput);

        // canvasBitmapをキャンバスに指定
        canvas = new Canvas(canvasBitmap);

        // TextPaintオブジェクトを作成し、テキストのスタイルを設定
        TextPaint textPaint = ImageUtils.textPaint(Paint.ANTI_ALIAS_FLAG, 35f, Color.YELLOW);
        // Black shadow with radius 1, offset one pixel right and one pixel up (negative dy), under
        // the yellow bold text.
        textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // StaticLayoutオブジェクトを作成し、レイアウトを設定
        StaticLayout staticLayout = new StaticLayout(text, textPaint, 480,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // Canvasにテキストを描画
        canvas.save();
        // Moves the origin down so the last line of text sits on the bottom edge. For example, a
        // layout 90 px tall starts at y = 380 - 90 = 290. Lines wrap at 480 px and are centered
        // within that width, starting at x = 0.
        canvas.translate(0, canvas.getHeight() - staticLayout.getHeight() - 0f);
        // Draws into canvasBitmap, the same bitmap the callers show, save and share.
        staticLayout.draw(canvas);
    }

    // ボタン処理
    @Override
    public void onClick(View v) {
        File path1;

        // Save and send export the current card, camera and menu open other screens, and the five
        // paint ids each redraw the preview with their own title.
        switch (v.getId()) {
            case R.id.saveImage:
                ContentValues values = new ContentValues();
                ContentResolver resolver = getContentResolver();
                Toast toast = Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
                try {
                    OutputStream fos;
                    Uri uri;
                    // From Android 10 (API 29) on, RELATIVE_PATH is set to place the file under
                    // Pictures. The older branch inserts without it and leaves placement to the
                    // media store.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The display name is the savedImage string, an underscore and fileName,
                        // so it ends in the timestamp and .jpg.
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                        // insert creates the media entry first, and the JPEG is then streamed into
                        // the returned URI.
                        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        fos = resolver.openOutputStream(uri);
                        if (canvasBitmap != null) {
                            // JPEG at quality 90 of the current card. If canvasBitmap is null the
                            // entry is still created, but nothing is written to it.
                            canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();
                    } else {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        fos = resolver.openOutputStream(uri);
                        if (canvasBitmap != null) {
                            canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        }
                        fos.close();
                    }
                    // Reached only when insert, open, compress and close all returned without
                    // throwing.
                    toast.show();
                } catch (Exception e) {
                    // Any exception from the steps above lands here and shows the failure message
                    // instead of the success toast.
                    toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case R.id.sendImage:
                // Label for the break below. If the images folder can't be created, control leaves
                // the try block without writing, and the share check then runs with imageUri as
                // left by any earlier send, which is null on the first.
                writeImage:
                try {
                    // 画像ディレクトリ
                    imagesDir = new File(getFilesDir(), "images");
                    // ディレクトリがない場合は、作る
                    if (!imagesDir.exists()) {
                        if (!imagesDir.mkdirs()) {
                            break writeImage;
                        }
                    }

                    // Built from the same timestamp as imageFile below, so the URI points at the
                    // file just written.
                    path1 = new File(imagesDir + "/" + timestamp + ".jpg");
                    FileOutputStream fileOutputStream = new FileOutputStream(path1);
                    if (canvasBitmap != null) {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    }
                    fileOutputStream.close();

                    // 画像のURIを取得
                    imageFile = new File(imagesDir, "/" + timestamp + ".jpg");
                    // The authority must match a FileProvider declared for this package, and the
                    // images folder must be within its configured paths, or getUriForFile throws.
                    String authority = getPackageName() + ".fileprovider";
                    imageUri = FileProvider.getUriForFile(this, authority, imageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the URI keeps the share step below from offering an earlier or
                    // partly written file.
                    imageUri = null;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }
                // インテントを作成し、画像を共有する
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra("output", imageUri);
                    Uri lastUri = imageUri;
                    ContentResolver contentResolver = getContentResolver();
                    Uri uri1 = imageUri;
                    ImageUtils.setIntentData(uri1, contentResolver, uri1, intent, lastUri);
                    // 画像のURIをExtra.STREAMに設定
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // The MIME type is set after the helper call and the extras, and the stream
                    // extra carries the file to the receiving app.
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                    // ClipDataに画像のURIをセットする
                    intent.setClipData(ClipData.newRawUri("", imageUri));
                    // The grant flags cover the intent's data and ClipData URIs, so the URI is
                    // also placed in ClipData. This lets the chosen app open the file from
                    // app-private storage.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The chooser is titled with app_title and asks the user to pick the receiving
                    // app on each send.
                    Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.app_title));
                    startActivity(chooser);
                }
                break;
            case R.id.getCam:
                // Starts CamCapture on top of this screen without asking for a result.
                Intent camImage = new Intent(this, CamCapture.class);
                startActivity(camImage);
                break;
            case R.id.icMenu:
                Intent gotoMenuImage = new Intent(this, MenuImages.class);
                startActivity(gotoMenuImage);
                break;
            case R.id.paint1:
                // The five paint cases differ only in the title drawable. It is decoded before
                // drawPreview because drawPreview reads titleBitmap.
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                drawPreview();
                // drawPreview replaced canvasBitmap with a new object, so the preview must be
                // handed the new one each time.
                resultBitmap = canvasBitmap;
                previewView.setImageBitmap(resultBitmap);
                break;
            case R.id.paint2:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                drawPreview();
                resultBitmap = canvasBitmap;
                previewView.setImageBitmap(resultBitmap);
                break;
            case R.id.paint3:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                drawPreview();
                resultBitmap = canvasBitmap;
                previewView.setImageBitmap(resultBitmap);
                break;
            case R.id.paint4:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                drawPreview();
                resultBitmap = canvasBitmap;
                previewView.setImageBitmap(resultBitmap);
                break;
            case R.id.paint5:
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
                drawPreview();
                resultBitmap = canvasBitmap;
                previewView.setImageBitmap(resultBitmap);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image11);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE hides the content but keeps its space in the layout until the timer finishes.
        contentLayout.setVisibility(View.INVISIBLE);

        // A single 2000 ms interval. Only onFinish does work, and since listeners are attached
        // there, taps in the first two seconds have no effect.
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Do nothing
            }

            @Override
            public void onFinish() {
                // GONE removes the loading view from the layout, so the content takes its space.
                View loadingView = Image11.this.loadingLayout;
                loadingView.setVisibility(View.GONE);

                // previewView and textInput are first assigned in this callback, and drawPreview
                // depends on both.
                previewView = findViewById(R.id.getDay);

                View contentView = Image11.this.contentLayout;
                contentView.setVisibility(View.VISIBLE);

                textInput = Image11.this.findViewById(R.id.editText);

                Button paint1Button = findViewById(R.id.paint1);
                paint1Button.setOnClickListener(Image11.this);

                Button paint2Button = findViewById(R.id.paint2);
                paint2Button.setOnClickListener(Image11.this);

                Button paint3Button = findViewById(R.id.paint3);
                paint3Button.setOnClickListener(Image11.this);

                Button paint4Button = findViewById(R.id.paint4);
                paint4Button.setOnClickListener(Image11.this);

                Button paint5Button = findViewById(R.id.paint5);
                paint5Button.setOnClickListener(Image11.this);

                ImageButton icMenuButton = findViewById(R.id.icMenu);
                icMenuButton.setOnClickListener(Image11.this);

                ImageButton getCamButton = findViewById(R.id.getCam);
                getCamButton.setOnClickListener(Image11.this);

                ImageButton saveImageButton = findViewById(R.id.saveImage);
                saveImageButton.setOnClickListener(Image11.this);

                ImageButton sendImageButton = findViewById(R.id.sendImage);
                sendImageButton.setOnClickListener(Image11.this);

                // 最初から描画する部分
                Image11.this.baseBitmap = BitmapFactory.decodeResource(Image11.this.getResources(), R.drawable.img11);
                // The first card uses title 01 and draws no text, so typed text appears only after
                // a paint button is pressed.
                Image11.this.titleBitmap = BitmapFactory.decodeResource(Image11.this.getResources(), R.drawable.img_title01);
                // Same 500 by 380 size as drawPreview, so saving before any paint click still
                // gives a card of that size.
                Image11.this.canvasBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                Image11.this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Image11.this.canvas = new Canvas(Image11.this.canvasBitmap);
                Image11.this.canvas.drawBitmap(Image11.this.baseBitmap, 0.0f, 0.0f, Image11.this.paint);
                if (Image11.this.canvas != null) {
                    Image11.this.canvas.drawBitmap(Image11.this.titleBitmap, 0.0f, 0.0f, Image11.this.paint);
                }

                // If getDay isn't found, the card is still built in canvasBitmap but not shown.
                if (Image11.this.previewView != null) {
                    previewView.setImageBitmap(Image11.this.canvasBitmap);
                }
            }
        }.start();
    }
}
