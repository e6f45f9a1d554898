/*
 * Shows a loading view for two seconds, then reveals the editing screen and wires every button to
 * this activity's onClick. The picture is a 500x380 bitmap: a fixed background with a title
 * overlay drawn on top. The paint buttons swap the overlay and call renderImage, which adds the
 * typed text in yellow along the bottom edge. Save writes newBitmap as a JPEG into MediaStore, and
 * send writes it into the app's files folder and offers it through a share chooser. Both read the
 * shared newBitmap field, so they act on whatever was rendered last.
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

public final class Image17 extends Activity implements View.OnClickListener {
	public String text, timestamp, filename;
	public LinearLayout loadingLayout, contentLayout;
	public ImageView imageView;
	public EditText text_input;
	public Uri uri;
	public File dir, file;
	/**
	 * Only ever set to the same object as newBitmap after a render.
	 */
	public Bitmap paintBitmap;
	/**
	 * newBitmap is the composed picture that save and send write out; newtxt is the overlay drawn
	 * over bitmapImg and is chosen by the paint buttons.
	 */
	public Bitmap newBitmap, newtxt, bitmapImg;
	public Canvas canvas;
	public Paint paint;

	{
		// Runs when the activity object is built, before onCreate, so the stamp is fixed for this
		// instance. Repeated sends overwrite the same file in the images folder, and repeated
		// saves ask for the same display name.
		timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		filename = timestamp + ".jpg";
	}

	public final void renderImage() {
		bitmapImg = BitmapFactory.decodeResource(getResources(), R.drawable.img17);

		// A fresh bitmap on each call drops the text from an earlier render, so only the current
		// input appears. Both layers are drawn at the origin, and anything beyond 500x380 is
		// clipped.
		newBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas = new Canvas(newBitmap);
		canvas.drawBitmap(bitmapImg, 0, 0, paint);
		if (canvas != null) {
			// newtxt must be set before this call; every paint case assigns it first.
			canvas.drawBitmap(newtxt, 0, 0, paint);
		}

		// text_input is only assigned in onFinish, and the buttons that lead here are wired there
		// too, so it is non-null by the time this runs.
		text = String.valueOf(text_input.getText());

		canvas = new Canvas(newBitmap);

		TextPaint textpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textpaint.setTextSize(35);
		textpaint.setColor(Color.YELLOW);
		textpaint.setShadowLayer(1, 1, -1, Color.BLACK);
		textpaint.setTypeface(Typeface.DEFAULT_BOLD);

		// Lines wrap at 480 px and are centred in that width, so they centre on x = 240. A spacing
		// multiplier of 1 and extra spacing of 0 keep the default line height.
		StaticLayout staticLayout = new StaticLayout(text, textpaint, 500 - 20, Layout.Alignment.ALIGN_CENTER, 1, 0f, false);

		canvas.save();
		// Moves the origin down so the layout's bottom meets the bitmap's bottom. With a 380 px
		// bitmap and a layout 90 px tall, drawing starts at y = 290. Text taller than 380 px gives
		// a negative offset, and its top lines fall outside the bitmap.
		canvas.translate(0 + 0, canvas.getHeight() - staticLayout.getHeight() - 0 - 0);
		staticLayout.draw(canvas);
	}

	@Override
	public void onClick(View v) {
		Uri uriToImage;
		Intent intent;
		int id = v.getId();
		switch (id) {
			case R.id.icMenu:
				intent = new Intent(Image17.this, MenuImages.class);
				startActivity(intent);
				break;
			case R.id.sendImage:
				try {
					// The app's private files folder, which other apps reach only through the
					// FileProvider URI built below.
					dir = new File(getFilesDir(), "images");
					// Nothing is written when the images folder can't be created
					if (dir.exists() || dir.mkdirs()) {
						String imageName = "/" + timestamp + ".jpg";
						// dir + imageName joins the folder path and "/<timestamp>.jpg"; the JPEG
						// is written at quality 90.
						FileOutputStream stream = new FileOutputStream(dir + imageName);
						if (newBitmap != null) {
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
						}
						stream.close();

						file = new File(dir, imageName);
						String authorities = getPackageName() + ".fileprovider";
						// The authority must match a FileProvider registered under this name whose
						// paths cover files/images; otherwise getUriForFile throws.
						uri = FileProvider.getUriForFile(Image17.this, authorities, file);
					}
				} catch (IOException e) {
					e.printStackTrace();
					uri = null;
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
				}
				// uri is a field, so if the folder couldn't be made it still holds an earlier
				// send's value, or null on the first send.
				if (uri != null) {
					uriToImage = uri;
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					shareIntent.setDataAndType(uriToImage, getContentResolver().getType(uriToImage));
					shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
					// Putting the URI in ClipData carries the read and write grant through the
					// chooser to whichever app the user picks.
					shareIntent.setClipData(ClipData.newRawUri("", uriToImage));
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					intent = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
					startActivity(intent);
				}
				break;
			case R.id.saveImage:
				ContentValues values = new ContentValues();
				ContentResolver resolver = getContentResolver();
				// Built up front but shown only after the write completes.
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
				try {
					OutputStream fos;
					// From Android 10 on, RELATIVE_PATH puts the image under Pictures; older
					// releases leave placement to MediaStore's default for the collection.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + filename);
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
						Uri nUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						// If insert returns null, requireNonNull throws a NullPointerException,
						// which the catch below turns into the failure toast.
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
					// Covers failures from insert, opening the stream, compress or close alike.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.getCam:
				intent = new Intent(Image17.this, CamCapture.class);
				startActivity(intent);
				break;
			case R.id.paint1:
				// Each paint case loads a different overlay, re-renders with the current text and
				// displays the result.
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
		}
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image17);

		LinearLayout linearLayout = findViewById(R.id.linearLayout);

		loadingLayout = findViewById(R.id.layoutLoading);
		contentLayout = findViewById(R.id.layoutContent);
		// INVISIBLE keeps the content's space in the layout while the loading view is showing.
		contentLayout.setVisibility(View.INVISIBLE);
		// The interval equals the total time, so onFinish fires once after about two seconds and
		// onTick has nothing to do.
		new CountDownTimer(2000, 2000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				loadingLayout.setVisibility(View.GONE);
				// Views and click listeners are bound only here, so no click reaches onClick
				// during the loading delay.
				imageView = findViewById(R.id.getDay);
				contentLayout.setVisibility(View.VISIBLE);
				text_input = findViewById(R.id.editText);

				Button paint1 = findViewById(R.id.paint1);
				paint1.setOnClickListener(Image17.this);
				Button paint2 = findViewById(R.id.paint2);
				paint2.setOnClickListener(Image17.this);
				Button paint3 = findViewById(R.id.paint3);
				paint3.setOnClickListener(Image17.this);
				Button paint4 = findViewById(R.id.paint4);
				paint4.setOnClickListener(Image17.this);
				Button paint5 = findViewById(R.id.paint5);
				paint5.setOnClickListener(Image17.this);

				ImageButton icmenu = findViewById(R.id.icMenu);
				icmenu.setOnClickListener(Image17.this);
				ImageButton getCam = findViewById(R.id.getCam);
				getCam.setOnClickListener(Image17.this);
				ImageButton saveImage = findViewById(R.id.saveImage);
				saveImage.setOnClickListener(Image17.this);
				ImageButton sendImage = findViewById(R.id.sendImage);
				sendImage.setOnClickListener(Image17.this);

				bitmapImg = BitmapFactory.decodeResource(getResources(), R.drawable.img17);
				// Initial picture is the background with the second overlay and no text:
				// renderImage's steps without the text pass.
				newtxt = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);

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
