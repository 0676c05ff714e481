/*
 * Loads image files at a reduced size and turns the stored comma-joined image list back into
 * paths.
 */
package com.bellavan.slideshow.images.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utility {

    /**
     * Decodes the image file sampled down by the largest power of two that keeps both sides at
     * least the requested size.
     *
     * @return the bitmap, or null if the file can't be decoded
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This decode only fills outWidth and outHeight, without allocating pixels. For a file
        // that can't be read both are -1, so the loop below never runs and the second decode
        // returns null.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubling stops before either side would drop below the request. For example, 400 x 200
        // for 200 x 50 stops at 2, giving 200 x 100, because 4 would leave a width of 100.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Splits the stored image list, the comma-joined paths that the folder list returns.
     */
    public static List<String> convertStringToList(String images) {
        // Copying into an ArrayList makes the list resizable. An empty string gives one empty
        // entry.
        return new ArrayList<String>(Arrays.asList(images.split(",")));
    }
}
