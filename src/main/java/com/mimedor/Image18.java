/*
 * Shows a loading view for two seconds, then reveals the editing screen and makes this activity
 * the click handler for all nine buttons. The picture is a 500x380 bitmap: a fixed background with
 * a title overlay drawn on top. The paint buttons choose the overlay and call renderImage, which
 * adds the typed text in white at the bottom. Save puts newBitmap into MediaStore as a JPEG, and
 * send writes it to the app's files folder and shares it through FileProvider. Both rely on the
 * shared newBitmap field, so they output whatever was rendered most recently.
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
import java.util.Objects;

public final class Image18 extends Activity implements View.OnClickListener {
	public String text, timestamp, filename;
	public LinearLayout loadingLayout, contentLayout;
	/**
	 * newBitmap is the composed result read by save and send; newtxt is the overlay layer picked
	 * by the paint buttons; bitmapImg is the background.
	 */
	public Bitmap newBitmap, newtxt, bitmapImg;
	public ImageView imageView;
	public EditText text_input;
	public Uri uri;
	public File dir, file;
	/**
	 * Only ever assigned the same object as newBitmap after rendering.
	 */
	public Bitmap paintBitmap;
	public Canvas canvas;
	public Paint paint;

	{
		// Evaluated once when the instance is constructed, so every save and send from this screen
		// reuses one name. Sends overwrite the same file, and saves request the same display name
		// each time.
		timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		filename = timestamp + ".jpg";
	}


	public final void renderImage() {
		bitmapImg = BitmapFactory.decodeResource(getResources(), R.drawable.img18);

		// A new bitmap per call means earlier text is not carried over. Layers are drawn from the
		// top-left corner and cropped to 500x380.
		newBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas = new Canvas(newBitmap);
		canvas.drawBitmap(bitmapImg, 0, 0, paint);
		if (canvas != null) {
			// Relies on newtxt having been assigned, which each paint case does before calling.
			canvas.drawBitmap(newtxt, 0, 0, paint);
		}

		// Safe to dereference only because the buttons that trigger this are wired in onFinish,
		// the same place text_input is assigned.
		text = String.valueOf(text_input.getText());

		canvas = new Canvas(newBitmap);

		TextPaint textpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textpaint.setTextSize(35);
		textpaint.setColor(Color.WHITE);
		textpaint.setShadowLayer(1, 1, -1, Color.BLACK);
		textpaint.setTypeface(Typeface.DEFAULT_BOLD);

		// Text wraps at 480 px and is centred within that width, around x = 240, with the default
		// line height.
		StaticLayout staticLayout = new StaticLayout(text, textpaint, 500 - 20, Layout.Alignment.ALIGN_CENTER, 1, 0f, false);

		canvas.save();
		// Puts the layout's bottom on the bitmap's bottom edge: a 45 px single line on the 380 px
		// bitmap starts at y = 335. If the text grows past 380 px, the offset turns negative and
		// the first lines are cut off.
		canvas.translate(0 + 0, canvas.getHeight() - staticLayout.getHeight() - 0 - 0);
		staticLayout.draw(canvas);
	}

	@Override
	public void onClick(View v) {
		Uri uriToImage;
		Intent intent;
		int id = v.getId();
		switch (id) {
			case R.id.paint1:
				newtxt = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
				renderImage();
				paintBitmap = newBitmap;
				imageView.setImageBitmap(paintBitmap);
				break;
			case R.id.paint2:
				newtxt = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
				renderImage();
				paintBitmap = newBitmap;
				imageView.setImageBitmap(paintBitmap);
				break;
			case R.id.paint3:
				newtxt = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
				renderImage();
				paintBitmap = newBitmap;
				imageView.setImageBitmap(paintBitmap);
				break;
			case R.id.paint4:
				newtxt = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
				renderImage();
				paintBitmap = newBitmap;
				imageView.setImageBitmap(paintBitmap);
				break;
			case R.id.paint5:
				newtxt = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
				renderImage();
				paintBitmap = newBitmap;
				imageView.setImageBitmap(paintBitmap);
				break;
			case R.id.icMenu:
				intent = new Intent(Image18.this, MenuImages.class);
				startActivity(intent);
				break;
			case R.id.getCam:
				intent = new Intent(Image18.this, CamCapture.class);
				startActivity(intent);
				break;
			case R.id.saveImage:
				ContentValues values = new ContentValues();
				ContentResolver resolver = getContentResolver();
				// Created before writing; shown only once the write has finished.
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
				try {
					OutputStream fos;
					// On Android 10 and later, RELATIVE_PATH files the image under Pictures;
					// earlier releases take MediaStore's default location.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + filename);
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
						Uri nUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						// A null from insert makes requireNonNull throw, and the general catch
						// then shows the failure toast.
						fos = resolver.openOutputStream(Objects.requireNonNull(nUri));
						if (newBitmap != null) {
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}
						fos.close();
					} else {
						values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + filename);
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						Uri nUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						fos = resolver.openOutputStream(Objects.requireNonNull(nUri));
						if (newBitmap != null) {
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						}
						fos.close();
					}
					toast.show();
				} catch (Exception e) {
					// Any exception from insert, opening, compress or close ends here.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.sendImage:
				try {
					// Private app storage, exposed to other apps only via the content URI made
					// below.
					dir = new File(getFilesDir(), "images");
					// Nothing is written when the images folder can't be created
					if (dir.exists() || dir.mkdirs()) {
						String imageName = "/" + timestamp + ".jpg";
						// Writes to the folder path plus "/<timestamp>.jpg" at JPEG quality 90.
						FileOutputStream stream = new FileOutputStream(dir + imageName);
						if (newBitmap != null) {
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
						}
						stream.close();

						file = new File(dir, imageName);
						String authorities = getPackageName() + ".fileprovider";
						// getUriForFile throws unless a FileProvider with this authority is
						// registered and its paths include files/images.
						uri = FileProvider.getUriForFile(Image18.this, authorities, file);
					}
				} catch (IOException e) {
					e.printStackTrace();
					uri = null;
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
				}
			// Because uri is a field, a failed mkdirs leaves the value from an earlier send in
			// place, or null if there was none.
			if (uri != null) {
				uriToImage = uri;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				shareIntent.setDataAndType(uriToImage, getContentResolver().getType(uriToImage));
				shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
				// ClipData lets the read and write permission grant pass through the chooser to
				// the chosen app.
				shareIntent.setClipData(ClipData.newRawUri("", uriToImage));
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				intent = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
				startActivity(intent);
			}
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image18);

		LinearLayout linearLayout = findViewById(R.id.linearLayout);

		loadingLayout = findViewById(R.id.layoutLoading);
		contentLayout = findViewById(R.id.layoutContent);
		// INVISIBLE rather than GONE, so the content keeps its layout space during the delay.
		contentLayout.setVisibility(View.INVISIBLE);
		// Interval and total are both 2000 ms, so onFinish runs once after roughly two seconds and
		// onTick is empty.
		new CountDownTimer(2000, 2000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				loadingLayout.setVisibility(View.GONE);
				// All views and listeners are bound here, so clicks can't reach onClick until the
				// delay ends.
				imageView = findViewById(R.id.getDay);
				contentLayout.setVisibility(View.VISIBLE);
				text_input = findViewById(R.id.editText);

				Button paint1 = findViewById(R.id.paint1);
				paint1.setOnClickListener(Image18.this);
				Button paint2 = findViewById(R.id.paint2);
				paint2.setOnClickListener(Image18.this);
				Button paint3 = findViewById(R.id.paint3);
				paint3.setOnClickListener(Image18.this);
				Button paint4 = findViewById(R.id.paint4);
				paint4.setOnClickListener(Image18.this);
				Button paint5 = findViewById(R.id.paint5);
				paint5.setOnClickListener(Image18.this);

				ImageButton icmenu = findViewById(R.id.icMenu);
				icmenu.setOnClickListener(Image18.this);
				ImageButton getCam = findViewById(R.id.getCam);
				getCam.setOnClickListener(Image18.this);
				ImageButton saveImage = findViewById(R.id.saveImage);
				saveImage.setOnClickListener(Image18.this);
				ImageButton sendImage = findViewById(R.id.sendImage);
				sendImage.setOnClickListener(Image18.this);

				bitmapImg = BitmapFactory.decodeResource(getResources(), R.drawable.img18);
				// Starting picture uses the third overlay with no text, mirroring renderImage
				// without the text step.
				newtxt = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);

				newBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				canvas = new Canvas(newBitmap);
				canvas.drawBitmap(bitmapImg, 0, 0, paint);
				if (canvas != null) {
					canvas.drawBitmap(newtxt, 0, 0, paint);
				}

				if (imageView != null) {
					imageView.setImageBitmap(newBitmap);
				}
			}
		}.start();
	}
}
