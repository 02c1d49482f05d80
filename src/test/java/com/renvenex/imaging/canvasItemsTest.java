/*
 * Tests canvasItems under Robolectric by drawing into 200 by 100 ARGB bitmaps and reading their
 * pixels back. The tests cover lines, rectangles, text, images, bitmap transforms, decoding and
 * the clocks. Every test starts from fully transparent bitmaps, so a pixel with any alpha was
 * drawn by the call under test. The static helpers build solid red bitmaps and their PNG bytes,
 * find the bounds of the drawn pixels, count those pixels and find the strongest alpha.
 * imageConversionsTest reuses the red-bitmap helper.
 */
package com.renvenex.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class canvasItemsTest {

    /**
     * JUnit makes a new test instance for each method, so every test gets fresh fields and an
     * empty, fully transparent bitmap.
     */
    private final canvasItems items = new canvasItems();
    private final Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);

    @Test
    public void drawsLinesAndRectangles() {
        // The line must cover x 30 on row 20 and stop before x 60.
        items.drawHR(canvas, 10, 20, 50, Color.RED);
        // ORing with Color.BLACK sets the alpha byte to full, so only the RGB channels are
        // compared.
        assertEquals(Color.RED, bitmap.getPixel(30, 20) | Color.BLACK);
        assertEquals(0, bitmap.getPixel(60, 20));
        // The vertical line at x 100 must cover row 30 and stop before row 50.
        items.drawVerticalLine(canvas, 100, 10, 40, Color.GREEN);
        assertEquals(Color.GREEN, bitmap.getPixel(100, 30) | Color.BLACK);
        assertEquals(0, bitmap.getPixel(100, 50));

        // With a non-null last color, pixel (25, 70) becomes exactly blue even though it lies
        // outside the given coordinates, so that color reaches beyond the rectangle.
        items.drawRectangle(canvas, 50, 10, 90, 40, Color.WHITE, Color.BLUE);
        assertEquals(Color.BLUE, bitmap.getPixel(25, 70));
        // With null as the last color, this call leaves (60, 70) white and (80, 70) fully
        // transparent.
        items.drawRectangle(canvas, 50, 60, 90, 100, Color.WHITE, null);
        assertEquals(Color.WHITE, bitmap.getPixel(60, 70) | Color.BLACK);
        assertEquals(0, bitmap.getPixel(80, 70));
        // The Rect form draws only the outline: the left edge at x 120 is yellow while the inside
        // point (140, 70) stays transparent.
        items.drawRectangle(canvas, new Rect(120, 50, 160, 90), Color.YELLOW);
        assertEquals(Color.YELLOW, bitmap.getPixel(120, 70) | Color.BLACK);
        assertEquals(0, bitmap.getPixel(140, 70));
    }

    @Test
    public void textSitsOnItsBaselineOrWrapsDownFromTheTop() {
        // Unwrapped, y 40 acts as the baseline: at size 20 every glyph pixel must lie between row
        // 20 and row 40.
        items.addTextItem(canvas, "Hello", 10, 40, 20, false, Color.WHITE, false, 255, false);
        Rect single = drawn(bitmap);
        // The bottom from drawn is exclusive, so 41 still allows glyphs on row 40.
        assertTrue(single.top >= 20 && single.bottom <= 41);

        Bitmap wrapped = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // With wrapping on, y 40 becomes the top of the text block, and the long sentence breaks
        // into lines more than 40 pixels tall in total.
        items.addTextItem(new Canvas(wrapped), "Hello there, this line wraps on a narrow canvas", 10, 40, 20, true, Color.WHITE, false, 255, false);
        Rect multi = drawn(wrapped);
        assertTrue(multi.top >= 40 && multi.height() > 40);
    }

    @Test
    public void textOptionsBoldAlphaAndDropShadow() {
        items.addTextItem(canvas, "Hello", 10, 40, 20, false, Color.WHITE, false, 255, false);
        Bitmap bold = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        items.addTextItem(new Canvas(bold), "Hello", 10, 40, 20, false, Color.WHITE, true, 255, false);
        // Bold must cover more pixels than the same text drawn plain.
        assertTrue(count(bold) > count(bitmap));

        Bitmap faint = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        items.addTextItem(new Canvas(faint), "Hello", 10, 40, 20, false, Color.WHITE, false, 100, false);
        // At alpha 100 no pixel may exceed 100, while solid glyph cores must come close to it;
        // antialiased edges may be fainter.
        assertTrue(maxAlpha(faint) <= 100 && maxAlpha(faint) > 80);

        Bitmap shadow = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        items.addTextItem(new Canvas(shadow), "Hello", 10, 40, 20, false, Color.WHITE, false, 255, true);
        // Plain text ends by row 40, so pixels below row 44 must come from a shadow drawn lower
        // than the text.
        assertTrue(drawn(shadow).bottom > 44);
    }

    @Test
    public void addsImagesFromStreamsAndBitmaps() {
        byte[] png = png(40, 20);
        // The seven-argument form with 90, 10 and 30 turns the 40 by 20 PNG into exactly a 10 by
        // 30 area at the origin.
        items.addImage(canvas, new ByteArrayInputStream(png), 0, 0, 90, 10, 30);
        assertEquals(new Rect(0, 0, 10, 30), drawn(bitmap));

        Bitmap own = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The five-argument form with 90 keeps the image's size but swaps its sides: a 20 by 40
        // area starting at (100, 0).
        items.addImage(new Canvas(own), new ByteArrayInputStream(png), 100, 0, 90);
        assertEquals(new Rect(100, 0, 120, 40), drawn(own));

        Bitmap unscaled = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // With 0, 0 and 30 the bitmap keeps its own 40 by 20 size at (50, 50); the 30 alone does
        // not scale it.
        items.addImage(new Canvas(unscaled), red(40, 20), 50, 50, 0, 0, 30);
        assertEquals(new Rect(50, 50, 90, 70), drawn(unscaled));

        // No assertion follows, so these two calls pass when neither throws, even though the
        // second repeats the first argument.
        items.addCachedImage(1, 40, 20, 0, 0, red(10, 10));
        items.addCachedImage(1, 40, 20, 20, 0, red(10, 10));
    }

    @Test
    public void rotatesScalesAndOverlaysBitmaps() {
        // A 90 turn swaps the sides of a 40 by 20 bitmap, giving 20 by 40; a null input gives null
        // back.
        Bitmap rotated = canvasItems.RotateBitmap(red(40, 20), 90);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        assertNull(canvasItems.RotateBitmap(null, 90));

        // Scaled to 80 by 10, the far corner (79, 9) must still be pure red.
        Bitmap scaled = canvasItems.CreateScaledBitmap(red(40, 20), 80, 10, false);
        assertEquals(80, scaled.getWidth());
        assertEquals(Color.RED, scaled.getPixel(79, 9));

        Bitmap blue = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The result takes the first bitmap's 40 by 20 size, with the 10 by 10 blue drawn over its
        // top-left corner and red left outside it.
        Bitmap overlay = canvasItems.overlay(red(40, 20), blue);
        assertEquals(40, overlay.getWidth());
        assertEquals(Color.BLUE, overlay.getPixel(5, 5));
        assertEquals(Color.RED, overlay.getPixel(30, 15));
        assertNull(canvasItems.overlay(null, blue));
    }

    @Test
    public void decodesStreamsFilesResourcesAndPackageIcons() throws IOException {
        // A 400 square PNG shrinks to the 100 limit, a 50 square one is not enlarged, and a zero
        // limit leaves the 400 width unchanged.
        assertEquals(100, items.createScaledBitmapFromStream(new ByteArrayInputStream(png(400, 400)), 100, 100).getWidth());
        assertEquals(50, items.createScaledBitmapFromStream(new ByteArrayInputStream(png(50, 50)), 100, 100).getWidth());
        assertEquals(400, items.createScaledBitmapFromStream(new ByteArrayInputStream(png(400, 400)), 0, 100).getWidth());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        red(400, 400).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] photo = jpeg.toByteArray();
        ByteArrayOutputStream longHeaders = new ByteArrayOutputStream();
        // Copies the start-of-image marker, the first two bytes of any JPEG, so the comment
        // segment follows directly after it.
        longHeaders.write(photo, 0, 2);
        // A 40000 byte comment segment after the start marker.
        longHeaders.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) 0x9C, 0x42});
        longHeaders.write(new byte[40000]);
        // Appends the rest of the original file, which leaves a JPEG carrying one extra segment.
        longHeaders.write(photo, 2, photo.length - 2);
        // The padded JPEG must still decode and scale to 100 wide.
        assertEquals(100, items.createScaledBitmapFromStream(new ByteArrayInputStream(longHeaders.toByteArray()), 100, 100).getWidth());

        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(40, 20));
        }
        assertEquals(40, items.decodeFile(file.getPath()).getWidth());

        // The drawable is looked up by its name, and the "purchase" image must come back 200
        // pixels wide.
        assertEquals(200, items.getBMPFromResource(RuntimeEnvironment.getApplication(), "purchase").getWidth());

        PackageInfo player = new PackageInfo();
        player.packageName = "com.example.player";
        // Registers a fake installed package on the shadow package manager, with a 48 by 48 red
        // icon, so that getBMPFromPackageName finds something to convert.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(player.packageName,
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), red(48, 48)));
        assertEquals(Color.RED, items.getBMPFromPackageName(player.packageName, RuntimeEnvironment.getApplication()).getPixel(0, 0));
        // The sized overload must give exactly 24 by 12 whatever the icon's own size.
        Bitmap icon = items.getBMPFromPackageName(player.packageName, RuntimeEnvironment.getApplication(), 24, 12);
        assertEquals(24, icon.getWidth());
        assertEquals(12, icon.getHeight());
        // A GradientDrawable is not a BitmapDrawable, so this icon has to be drawn into a bitmap,
        // both at its own 30 by 30 size and at 24 by 12.
        GradientDrawable adaptive = new GradientDrawable();
        adaptive.setColor(Color.GREEN);
        adaptive.setSize(30, 30);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(player.packageName, adaptive);
        assertEquals(Color.GREEN, items.getBMPFromPackageName(player.packageName, RuntimeEnvironment.getApplication()).getPixel(15, 15));
        assertEquals(Color.GREEN, items.getBMPFromPackageName(player.packageName, RuntimeEnvironment.getApplication(), 24, 12).getPixel(12, 6));
        // A package that is not installed gives null rather than an exception.
        assertNull(items.getBMPFromPackageName("com.example.none", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void customClockPutsTopRightAmPmFlushWithTheTimesRightEdge() {
        // The clock is drawn at x 20 with y 60 as the bottom of the time, and the returned Rect
        // gives the time's bounds relative to that x.
        Rect time = items.customCanvasClock(canvas, 20, 60, 30, Color.WHITE, false, 255, "MM/dd", "topRight");
        // Keeps only the rows above the time's height, so the cropped area holds the AM/PM marker
        // and not the time.
        Bitmap amPm = Bitmap.createBitmap(bitmap, 0, 0, 200, 60 - time.height() - 1);
        Rect drawn = drawn(amPm);
        // Adding 20 moves the returned right edge onto the canvas; the marker must end no more
        // than one pixel past it and no more than six pixels short of it.
        assertTrue(drawn.right <= 20 + time.right + 1);
        assertTrue(drawn.right >= 20 + time.right - 6);
    }

    @Test
    public void customClockSizesByPercentAndCentersOnTheScreen() {
        Bitmap fixed = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Reference bounds for a clock at the fixed size 30, drawn on its own bitmap so it does
        // not touch the canvas that is checked next.
        Rect expected = items.customCanvasClock(new Canvas(fixed), 0, 50, 30, Color.WHITE, false, 255, "MM/dd", "right");
        // The returned bounds must equal the size-30 ones, so 30 percent of the 100 pixel height
        // sets the size in place of the 12.
        Rect time = items.customCanvasClock(canvas, 0, 0, 12, Color.WHITE, false, 255, "MM/dd", "right", 200, 100, "center", "middle", 30, false);
        assertEquals(expected, time);
        Rect drawn = drawn(bitmap);
        // Horizontally centred: the left and right edges must add up to the 200 width, within 12
        // pixels.
        assertTrue(Math.abs(drawn.left + drawn.right - 200) <= 12);
        // Vertically centred on row 50: the top must sit half the height above 50, shifted by the
        // bounds' own top, within one pixel.
        assertEquals(50 - time.height() / 2 + time.top, drawn.top, 1);
    }

    @Test
    public void canvasClockDrawsStylesZeroToTwoOnly() {
        for (int style = 0; style <= 2; style++) {
            Bitmap clock = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            // Each of styles 0, 1 and 2 must put at least one pixel on a fresh bitmap.
            items.canvasClock(new Canvas(clock), 10, 50, 20, Color.WHITE, false, 255, style);
            assertTrue(count(clock) > 0);
        }
        // Style 3 returns an empty Rect and leaves the shared bitmap with no drawn pixel.
        assertTrue(items.canvasClock(canvas, 10, 50, 20, Color.WHITE, false, 255, 3).isEmpty());
        assertEquals(0, count(bitmap));
    }

    /**
     * Package-private so that imageConversionsTest can share it.
     */
    static Bitmap red(int width, int height) {
        Bitmap red = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        return red;
    }

    /**
     * PNG is lossless, so decoding these bytes gives back pure red pixels; the quality value of
     * 100 plays no part for PNG.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        red(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The bounds of the pixels that are not fully transparent. */
    private static Rect drawn(Bitmap image) {
        // Starts with left and top past the far edges and right and bottom at -1, so the union
        // calls pull each edge onto the drawn pixels.
        Rect bounds = new Rect(image.getWidth(), image.getHeight(), -1, -1);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (Color.alpha(image.getPixel(x, y)) > 0) {
                    bounds.union(x, y);
                }
            }
        }
        // The union keeps inclusive pixel positions, and these increments make right and bottom
        // exclusive as Rect expects: a last drawn column at x 9 gives right 10. An image with
        // nothing drawn comes back as (width, height, 0, 0).
        bounds.right++;
        bounds.bottom++;
        return bounds;
    }

    /**
     * Counts every pixel with any alpha, so faint antialiased edges count as well.
     */
    private static int count(Bitmap image) {
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                count += Color.alpha(image.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Returns the highest alpha found, or 0 for an image with nothing drawn.
     */
    private static int maxAlpha(Bitmap image) {
        int max = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                max = Math.max(max, Color.alpha(image.getPixel(x, y)));
            }
        }
        return max;
    }
}
