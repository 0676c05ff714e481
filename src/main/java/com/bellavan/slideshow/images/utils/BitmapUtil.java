/*
 * Turns any bitmap into a new one of exactly the given size by scaling it until it covers both
 * sides and trimming the overflow evenly from each edge.
 */
package com.bellavan.slideshow.images.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapUtil {

    /**
     * Scales the bitmap to cover width x height, keeping its aspect ratio, and returns the middle
     * part at exactly that size.
     */
    public static Bitmap centerCrop(Bitmap source, int width, int height) {
        // The larger ratio makes the image cover both sides. For example, 200 x 100 into 50 x 50
        // gives max(0.25, 0.5) = 0.5, which is 100 x 50 with left = (50 - 100) / 2 = -25 and top =
        // 0, so source columns 50 to 150 show.
        float scale = Math.max((float) width / source.getWidth(),
                (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rectangle draws the whole source, and whatever falls outside the new
        // canvas is clipped.
        new Canvas(cropped).drawBitmap(source, null,
                new RectF(left, top, left + scaledWidth, top + scaledHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }
}
