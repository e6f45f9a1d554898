/*
 * Builds 24 thumbnails and shows them in the layout's image views. Each one combines a picture, a
 * title overlay and a caption string in a 500 by 380 bitmap. Clicks on those views are mapped to
 * one of 24 numbered image activities. onCreate first asks for external storage write permission
 * on API 23 and above. It then repeats one step per view: set the shared imageView, pictureBitmap
 * and titleBitmap fields, then call composeImage, which reads them. Because composeImage takes no
 * arguments, those three fields must be set before every call.
 */
package com.mimedor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

/**
 * Acts as its own click listener; onClick routes each image view id to the activity with the same
 * number.
 */
public final class MenuImages extends Activity implements View.OnClickListener {
    /**
     * Loaded again from the same string resource on each composeImage call, so every thumbnail
     * gets the same caption.
     */
    public String imageTitle;
    public Bitmap pictureBitmap;
    public Bitmap titleBitmap;
    /**
     * Replaced on every composeImage call, so after onCreate it holds the bitmap made for img24;
     * earlier bitmaps are kept only by their image views.
     */
    public Bitmap composedBitmap;
    /**
     * Target of the next composeImage call. When it is null, the image is still composed but not
     * shown.
     */
    public ImageView imageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_images);

        // Runtime permission checks exist only from API 23 (M); below that, the manifest grant
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1. The request is asynchronous, so onCreate goes on composing
                // without waiting for the answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        LinearLayout contentLayout = findViewById(R.id.layoutContent);

//---ImageButtons---------------------------------------------------------------------
        imageView = findViewById(R.id.img01);
        // decodeResource scales by screen density, but composeImage stretches the picture into a
        // fixed rectangle either way.
        pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img01);
        titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        composeImage();
        this.imageView = findViewById(R.id.img02);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img02);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        composeImage();
        this.imageView = findViewById(R.id.img03);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img03);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        composeImage();
        this.imageView = findViewById(R.id.img04);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img04);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        composeImage();
        this.imageView = findViewById(R.id.img05);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img05);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
        composeImage();

        // Titles cycle through img_title01 to img_title05, so images 6 to 10 reuse the titles of
        // images 1 to 5; img09, for example, gets img_title04.
        this.imageView = findViewById(R.id.img06);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img06);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        composeImage();
        this.imageView = findViewById(R.id.img07);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img07);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        composeImage();
        this.imageView = findViewById(R.id.img08);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img08);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        composeImage();
        this.imageView = findViewById(R.id.img09);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img09);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        composeImage();
        this.imageView = findViewById(R.id.img10);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img10);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
        composeImage();

        // Images 11 to 15 start the title cycle again at img_title01.
        this.imageView = findViewById(R.id.img11);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img11);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        composeImage();
        this.imageView = findViewById(R.id.img12);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img12);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        composeImage();
        this.imageView = findViewById(R.id.img13);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img13);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        composeImage();
        this.imageView = findViewById(R.id.img14);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img14);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        composeImage();
        this.imageView = findViewById(R.id.img15);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img15);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
        composeImage();

        // Images 16 to 20 repeat the same five titles.
        this.imageView = findViewById(R.id.img16);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img16);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        composeImage();
        this.imageView = findViewById(R.id.img17);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img17);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        composeImage();
        this.imageView = findViewById(R.id.img18);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img18);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        composeImage();
        this.imageView = findViewById(R.id.img19);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img19);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        composeImage();
        this.imageView = findViewById(R.id.img20);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img20);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title05);
        composeImage();

        // Images 21 to 24 take img_title01 to img_title04, so the last cycle is one title short.
        this.imageView = findViewById(R.id.img21);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img21);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        composeImage();
        this.imageView = findViewById(R.id.img22);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img22);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        composeImage();
        this.imageView = findViewById(R.id.img23);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img23);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        composeImage();
        this.imageView = findViewById(R.id.img24);
        this.pictureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img24);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        composeImage();
    }

    // Draws the picture, the title overlay and the caption into one bitmap
    // and shows it in the current image view.
    public final void composeImage() {
        this.imageTitle = this.getString(R.string.textEditImg);
        // A new bitmap on each call, so each image view keeps its own bitmap.
        this.composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        assert this.composedBitmap != null;
        Canvas canvas = new Canvas(this.composedBitmap);

        assert this.pictureBitmap != null;
        // The picture is stretched into the top 500 by 345 area whatever its aspect ratio, which
        // leaves a 35 px strip at the bottom for the caption.
        canvas.drawBitmap(this.pictureBitmap, null, new RectF(0, 0, 500, 345), p);

        assert this.titleBitmap != null;
        // The title is drawn unscaled over the picture from the top-left corner; any part beyond
        // 500 by 380 is clipped.
        canvas.drawBitmap(this.titleBitmap, 0, 0, p);

        p.setTextSize(20);
        p.setTextAlign(Paint.Align.CENTER);

        p.setColor(Color.rgb(255, 100, 100));
        // On a 500 px canvas, xPos is 500 / 2 - 2 = 248, and CENTER alignment centers the caption
        // on that x. The baseline at 370 lies inside the 345 to 380 strip, so the 20 px text sits
        // below the picture.
        int xPos = (canvas.getWidth() / 2) - 2;
        int yPos = 370;
        assert this.imageTitle != null;
        canvas.drawText(this.imageTitle, xPos, yPos, p);

        // When the layout has no view with the current id, the bitmap is still composed but shown
        // nowhere.
        if (imageView != null) {
            imageView.setImageBitmap(this.composedBitmap);

        }
    }

    @Override
    public void onClick(View v) {
        // Each image id opens the activity with the same number; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.img01:
                startActivity(new Intent(this, Image01.class));
                return;
            case R.id.img02:
                startActivity(new Intent(this, Image02.class));
                return;
            case R.id.img03:
                startActivity(new Intent(this, Image03.class));
                return;
            case R.id.img04:
                startActivity(new Intent(this, Image04.class));
                return;
            case R.id.img05:
                startActivity(new Intent(this, Image05.class));
                return;
            case R.id.img06:
                startActivity(new Intent(this, Image06.class));
                return;
            case R.id.img07:
                startActivity(new Intent(this, Image07.class));
                return;
            case R.id.img08:
                startActivity(new Intent(this, Image08.class));
                return;
            case R.id.img09:
                startActivity(new Intent(this, Image09.class));
                return;
            case R.id.img10:
                startActivity(new Intent(this, Image10.class));
                return;
            case R.id.img11:
                startActivity(new Intent(this, Image11.class));
                return;
            case R.id.img12:
                startActivity(new Intent(this, Image12.class));
                return;
            case R.id.img13:
                startActivity(new Intent(this, Image13.class));
                return;
            case R.id.img14:
                startActivity(new Intent(this, Image14.class));
                return;
            case R.id.img15:
                startActivity(new Intent(this, Image15.class));
                return;
            case R.id.img16:
                startActivity(new Intent(this, Image16.class));
                return;
            case R.id.img17:
                startActivity(new Intent(this, Image17.class));
                return;
            case R.id.img18:
                startActivity(new Intent(this, Image18.class));
                return;
            case R.id.img19:
                startActivity(new Intent(this, Image19.class));
                return;
            case R.id.img20:
                startActivity(new Intent(this, Image20.class));
                return;
            case R.id.img21:
                startActivity(new Intent(this, Image21.class));
                return;
            case R.id.img22:
                startActivity(new Intent(this, Image22.class));
                return;
            case R.id.img23:
                startActivity(new Intent(this, Image23.class));
                return;
            // The last case has no return because nothing follows the switch.
            case R.id.img24:
                startActivity(new Intent(this, Image24.class));
        }
    }
}
