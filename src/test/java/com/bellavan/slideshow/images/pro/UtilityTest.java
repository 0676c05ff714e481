/*
 * Checks the two bitmap helpers with worked sizes. One 400 x 200 file is decoded for several
 * requests, plus a missing file, and a four-stripe image is cropped.
 */
package com.bellavan.slideshow.images.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bellavan.slideshow.images.utils.BitmapUtil;
import com.bellavan.slideshow.images.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingBothSidesAtLeastRequested()
            throws Exception {
        String path = Images.write("image.png", 400, 200, Color.RED);
        // 400 x 200 for at least 200 x 50: halved once, as the width allows no more.
        Bitmap sampled = Utility.decodeSampledBitmapFromFile(path, 200, 50);
        assertEquals(200, sampled.getWidth());
        assertEquals(100, sampled.getHeight());
        // A 50 x 50 request allows a factor of 4. At 8 the width 400 / 8 = 50 still fits but the
        // height 200 / 8 = 25 is under 50, so the width is 400 / 4 = 100.
        assertEquals(100, Utility.decodeSampledBitmapFromFile(path, 50, 50).getWidth());
        // A width of 201 fails at once, since 400 / 2 = 200, so the file decodes at full size.
        assertEquals(400, Utility.decodeSampledBitmapFromFile(path, 201, 10).getWidth());
        assertNull(Utility.decodeSampledBitmapFromFile(path + ".missing", 50, 50));
    }

    @Test
    public void centerCropCoversTheSizeAndKeepsTheMiddle() {
        // The stripes are 50 wide: red, green, green, blue. Scale 0.5 keeps source columns 50 to
        // 150, which are both green, so pixels near either edge show no red or blue.
        Bitmap cropped = BitmapUtil.centerCrop(
                Images.stripes(200, 100, Color.RED, Color.GREEN, Color.GREEN, Color.BLUE), 50, 50);
        assertEquals(50, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        assertEquals(Color.GREEN, cropped.getPixel(2, 25));
        assertEquals(Color.GREEN, cropped.getPixel(47, 25));
    }
}
