/*
 * Tests imageConversions under Robolectric. The tests check that BitMapToString gives Base64 PNG
 * text that decodes to identical pixels. They check that calcAspectRatio picks its result size
 * from the longer source side or from the missing target size, and that calculatePixelsFromPercent
 * rounds halves up.
 */
package com.renvenex.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class imageConversionsTest {

    private final imageConversions conversions = new imageConversions();

    @Test
    public void bitmapToStringDecodesBackToTheSamePixels() {
        // Reuses the solid red bitmap helper from canvasItemsTest.
        Bitmap image = canvasItemsTest.red(8, 4);
        byte[] png = Base64.decode(conversions.BitMapToString(image), Base64.DEFAULT);
        // sameAs compares size, config and every pixel, so any loss in the round trip fails.
        assertTrue(image.sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
    }

    @Test
    public void aspectRatioFollowsTheLongerSideOrTheMissingSize() {
        // Landscape source with both targets given: the width of 960 wins, and the height follows
        // as 1920 by 1080 halved to 960 by 540, ignoring the 100.
        assertSize(960, 540, conversions.calcAspectRatio(1920.0, 1080.0, 960.0, 100.0));
        // Portrait source: the height of 960 wins, and the width follows as 540.
        assertSize(540, 960, conversions.calcAspectRatio(1080.0, 1920.0, 100.0, 960.0));
        // A zero width is taken from the height: 540 is half of 1080, so the width is half of
        // 1920.
        assertSize(960, 540, conversions.calcAspectRatio(1920.0, 1080.0, 0.0, 540.0));
        assertSize(50, 50, conversions.calcAspectRatio(100.0, 100.0, 50.0, 0.0));
        assertSize(50, 50, conversions.calcAspectRatio(100.0, 100.0, 0.0, 50.0));
        // A square source with both sizes given keeps 30 by 40 unchanged, unlike the landscape and
        // portrait cases.
        assertSize(30, 40, conversions.calcAspectRatio(100.0, 100.0, 30.0, 40.0));
    }

    @Test
    public void percentOfASizeRoundsHalfUp() {
        assertEquals(192, (int) conversions.calculatePixelsFromPercent(10, 1920));
        // 25 percent of 10 is 2.5, which rounds up to 3; 33 percent of 10 is 3.3, which rounds
        // down to 3.
        assertEquals(3, (int) conversions.calculatePixelsFromPercent(25, 10));
        assertEquals(3, (int) conversions.calculatePixelsFromPercent(33, 10));
    }

    private static void assertSize(double width, double height, HashMap<String, Double> size) {
        assertEquals(width, size.get("width"), 0.001);
        assertEquals(height, size.get("height"), 0.001);
    }
}
