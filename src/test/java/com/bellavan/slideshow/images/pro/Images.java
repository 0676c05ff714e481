/*
 * Gives the tests images with known colours in known places and writes them where the folder walk
 * and the wallpapers look. It also reads a private engine field by reflection, so a drawn frame
 * can be checked pixel by pixel.
 */
package com.bellavan.slideshow.images.pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Test helpers: striped images, image files in external storage, and an engine's frame. */
final class Images {

    /** A bitmap of equal vertical stripes, left to right in the given colours. */
    static Bitmap stripes(int width, int height, int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Integer division leaves any leftover columns on the right transparent. For example, 50
        // wide in 4 colours gives stripes of 12 and leaves columns 48 and 49 empty.
        int stripe = width / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * stripe, 0, (i + 1) * stripe, height, paint);
        }
        return bitmap;
    }

    /** Writes stripes as a PNG at the path under external storage; returns its absolute path. */
    static String write(String path, int width, int height, int... colors) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates folders such as Pictures/Trip as needed; its result is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always writes PNG, whatever the name's extension says. The quality value is ignored
            // for PNG.
            stripes(width, height, colors).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the object's own class, so the field must be declared on the
        // engine's concrete class and not on a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The colour at (x, y) of the frame the engine drew into its off-screen bitmap. */
    static int framePixel(Object engine, int x, int y) throws Exception {
        // Reads whatever bitmap the engine holds in mBitmap at the moment of the call.
        return ((Bitmap) field(engine, "mBitmap")).getPixel(x, y);
    }
}
