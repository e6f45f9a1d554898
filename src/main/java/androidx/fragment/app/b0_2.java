package androidx.fragment.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.widget.ImageView;

/** Paint and picture helpers for the menu and the editors. */
public final class b0_2 {

    /** A text paint with the given flags, text size and colour. */
    public static TextPaint h(int flags, float textSize, int color) {
        TextPaint textPaint = new TextPaint(flags);
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        return textPaint;
    }

    /** The drawable decoded as a bitmap, for the tile that imageView shows (which may be null). */
    public static Bitmap g(ImageView imageView, Context context, int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }
}
