/*
 * Draws onto a caller's Canvas inside an Android Application subclass: lines, rectangles, text,
 * images and clock faces, plus helpers that decode, scale, rotate, overlay and load bitmaps from
 * streams, files, drawable resources or installed app icons. Most methods build a fresh Paint on
 * each call and draw at once, so every call needs the Canvas and coordinates. The clock methods
 * format the current time, measure each piece with one Paint, then pass each piece to addTextItem,
 * which paints with its own TextPaint. The only state kept between calls is a per-key set of
 * canvases and backing bitmaps filled by addCachedImage, and an imageConversions instance used for
 * percent sizing.
 */
package com.renvenex.imaging;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class canvasItems extends Application {

    private static final int IMAGE_MAX_SIZE = 0;
    public static Boolean mbTorchEnabled = false;
    private Canvas globalCanvas;
    private Bitmap globalBitMap = null;
    /**
     * Keyed by the caller's canvasItem id; each canvas here draws into the bitmap stored under the
     * same key in bitMapList.
     */
    private HashMap<Integer, Canvas> CanvasList = new HashMap<Integer, Canvas>();
    private HashMap<Integer, Bitmap> bitMapList = new HashMap<Integer, Bitmap>();
    /**
     * Used by customCanvasClock to turn fontPercent into a pixel font size.
     */
    imageConversions imageConversions = new imageConversions();
    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * The line runs along row y from x to endX.
     */
    public void drawHR(Canvas canvas, int x, int y, int endX, int color) {
        // A fresh Paint keeps the default stroke width of 0, which draws a one-pixel hairline at
        // any canvas scale.
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawLine(x, y, endX, y, paint);
    }

    /**
     * The line runs down column x from y to endY.
     */
    public void drawVerticalLine(Canvas canvas, int x, int y, int endY, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawLine(x, y, x, endY, paint);
    }

    public void drawCell() {
    }
    /**
     * When both minimums are positive, the bounds are read first, the stream is rewound, and the
     * image is then decoded with a sample size. Otherwise it is decoded at full size. Closing the
     * buffered wrapper in finally also closes s, so the caller cannot reuse it.
     */
    protected Bitmap createScaledBitmapFromStream(InputStream s, int minimumDesiredBitmapWidth, int minimumDesiredBitmapHeight) {
        // Create a BufferedInputStream that has a large enough buffer allocated so that most images need no additional buffer space later on
        BufferedInputStream is = new BufferedInputStream(s, 32768);

        try {
            Bitmap decodedBitmap;

            // Decode the received input stream to a bitmap. As we don't have the bitmap yet we can't calculate the correct inSampleSize value which is why we have to decode the stream 2 times.
            if (minimumDesiredBitmapWidth > 0 && minimumDesiredBitmapHeight > 0) {
                BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
                decodeBoundsOptions.inJustDecodeBounds = true;

                // BufferedInputStream.mark(int) -> "The readlimit arguments tells this input stream to allow that many bytes to be read before the mark position gets invalidated."
                // The limit covers the whole stream, because headers such as an embedded thumbnail can
                // be longer than the buffer.
                is.mark(Integer.MAX_VALUE);

                BitmapFactory.decodeStream(is, null, decodeBoundsOptions);

                // After we executed "BitmapFactory.decodeStream(...)" above once we have to reset() the BufferedInputStream to mark(int) so that there are not bytes "missing" for further decodings
                is.reset();

                int originalWidth = decodeBoundsOptions.outWidth;
                int originalHeight = decodeBoundsOptions.outHeight;

                BitmapFactory.Options decodeBitmapOptions = new BitmapFactory.Options();
                // Taking the smaller ratio keeps both sides at or above the minimum. For example,
                // 4000x3000 with minimums 1000x1000 gives min(4, 3) = 3. An image smaller than the
                // minimum gives 0, which max raises to 1.
                decodeBitmapOptions.inSampleSize = Math.max(1, Math.min(originalWidth / minimumDesiredBitmapWidth, originalHeight / minimumDesiredBitmapHeight));

                decodedBitmap = BitmapFactory.decodeStream(is, null, decodeBitmapOptions);
            } else {
                decodedBitmap = BitmapFactory.decodeStream(is, null, new BitmapFactory.Options());
            }

            return decodedBitmap;
        } catch (IOException e) {
            // Of the calls in this block, only reset is declared to throw IOException, and it is
            // rethrown unchecked.
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
    /**
     * Scales by drawing through a matrix into a new bitmap with the source's config. For example,
     * 200x100 to 100x100 gives scale factors 0.5 and 1.0.
     */
    public static Bitmap CreateScaledBitmap(Bitmap src, int dstWidth, int dstHeight,
                                            boolean filter)
    {
        Matrix m = new Matrix();
        m.setScale((float) dstWidth / (float) src.getWidth(),
                (float) dstHeight / (float) src.getHeight());
        Bitmap result = Bitmap.createBitmap(
                dstWidth,
                dstHeight,
                src.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // Filtering smooths the resampled pixels; without it the nearest pixel is taken.
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(src, m, paint);
        return result;
    }
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        // A null source is returned as null rather than failing.
        Bitmap result =  source;
        if (source != null)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // The new bitmap takes the size of the rotated bounding box, so 90 degrees turns
            // 200x100 into 100x200.
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
        }
        return result;
    }
    public void addImage(Canvas canvas, InputStream resource, int x, int y, float angle, int width, int height) {
        Bitmap myImage = BitmapFactory.decodeStream(resource);
        // Only positive angles rotate; zero or a negative angle leaves the decoded image as it is.
        if(angle>0){
            myImage = RotateBitmap(myImage, angle);
        }
        // Passing 0.0f makes the Bitmap overload skip rotation, so the image is not turned a
        // second time.
        addImage(canvas, myImage, x, y, 0.0f, width, height);
    }
    public void addImage(Canvas canvas, InputStream resource, int x, int y, float angle) {
        Bitmap myImage = BitmapFactory.decodeStream(resource);
        if(angle>0){
            myImage = RotateBitmap(myImage, angle);
        }
        Paint flashPaint = new Paint();
        // Drawn at its natural size with its top-left corner at x, y.
        canvas.drawBitmap(myImage, x, y, flashPaint);
    }
    public void addImage(Canvas canvas, Bitmap bitMapImage, int x, int y, float angle, int width, int height) {
      Paint flashPaint = new Paint();
       if(angle>0){
           bitMapImage = RotateBitmap(bitMapImage,angle);
       }
        // Scaling runs after rotation and only when both sizes are positive, so width and height
        // are the final size of the rotated image.
        if(width>0 && height>0){
            bitMapImage = Bitmap.createScaledBitmap(bitMapImage, width, height, true);
        }
       canvas.drawBitmap(bitMapImage, x, y, flashPaint);
    }
    protected void addCachedImage( int canvasItem, int width, int height, int x, int y,  Bitmap localBitMap) {
       Paint flashPaint = new Paint();
        // The first image for canvasItem creates its width x height bitmap and canvas; later ones
        // are drawn onto the same canvas.
        Canvas canvas = CanvasList.get(canvasItem);
        if(canvas == null){
            bitMapList.put(canvasItem, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            canvas = new Canvas(bitMapList.get(canvasItem));
        }
        canvas.drawBitmap(localBitMap, x, y, flashPaint);
        // Storing the canvas after drawing keeps one created above for later calls; its bitmap
        // stays in bitMapList under the same key.
        CanvasList.put(canvasItem, canvas);
    }
    /**
     * Draws bmp2 over bmp1 at the origin into a new bitmap sized and configured like bmp1.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = null;
        try {
            bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.drawBitmap(bmp2, 0, 0, null);
        }catch(Exception ex){
            ex.printStackTrace();
            // Any failure during creation or drawing, such as a null input, yields null.
            bmOverlay = null;
        }
        return bmOverlay;
    }
    protected Bitmap decodeFile(String path){
        Bitmap bitmap;
        // Decode image size
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into bmOptions and no bitmap is
        // returned; bitmap is reassigned below.
        bitmap = BitmapFactory.decodeFile(path, bmOptions);

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.outWidth = 50;
        o2.outHeight = 50;
        // This decode returns null when the file cannot be read as an image.
        bitmap = BitmapFactory.decodeFile(path, o2);

        return(bitmap);
    }
    private void output(String string){
        Log.d("renvenex", string);
    }
    /**
     * Arguments arrive as top, left, bottom, right and are reordered for drawRect. A non-null
     * fillColor replaces borderColor and fills the shape, while null draws a 1 px outline.
     */
    public void drawRectangle(Canvas canvas, Integer top, Integer left, Integer bottom, Integer right, int borderColor, Integer fillColor){
        // When fillColor is given, the next lines replace the border colour, so a filled shape has
        // no separate outline.
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStrokeWidth(1);
        if(fillColor != null){
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
        }else{
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawRect(left, top, right, bottom, paint);
    }
    /**
     * Always draws a 1 px outline of rect, never a fill.
     */
    public void drawRectangle(Canvas canvas, Rect rect, int borderColor){
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }
    /**
     * The Boolean and Integer arguments are unboxed, so null for bold, multiLine, dropShadow or
     * alpha throws. The returned paint lets a caller measure the text with the same settings.
     */
    public TextPaint addTextItem(Canvas canvas, String text, int x, int y, int fontSize, Boolean multiLine, int color, Boolean bold, Integer alpha, Boolean dropShadow){
        TextPaint paint = new TextPaint();
        paint.setColor(color);
        paint.setTextSize(fontSize);

        if(bold){
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            paint.setTypeface(Typeface.DEFAULT);
        }

        paint.setAntiAlias(true);
        // setColor also sets alpha from the colour, so setAlpha has to follow it or the given
        // alpha would be lost.
        paint.setAlpha(alpha);

        if(dropShadow){
            // A 2 px fill-and-stroke thickens the glyphs, and the black shadow is blurred 5 px and
            // offset 5 px right and down.
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);
        }


        if(multiLine == true){
          // Lines wrap at the canvas width minus 20 pixels, whatever x is.
          StaticLayout mTextLayout = new StaticLayout(text, paint, canvas.getWidth() - 20, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
         canvas.save();
         // The layout draws with its top at the origin, so here y is the top of the first line,
         // whereas drawText below treats y as the baseline. save and restore undo the translate
         // for later drawing.
         canvas.translate(x,y);
         mTextLayout.draw(canvas);
         canvas.restore();
        }else{
            canvas.drawText(text, x, y, paint);
        }
            return paint;

    }
    public Rect customCanvasClock(Canvas canvas, int x, int y, int fontSize, int color, Boolean bold, Integer alpha, String dateTimeStamp, String amPmStyle){
        // Zero screen sizes and empty positions turn off percent sizing and centring in the full
        // overload.
        return  customCanvasClock(canvas, x, y, fontSize, color, bold, alpha, dateTimeStamp, amPmStyle, 0,0, "","",0, false);
    }
    public Rect customCanvasClock(Canvas canvas, int x, int y, int fontSize, int color, Boolean bold, Integer alpha, String dateTimeStamp, String amPmStyle, Integer screenWidth, Integer screenHeight, String xPos, String yPos, Integer fontPercent, Boolean dropShadow){
        Date currentDate = new Date();
        //these are the final dimensions of the drawn bounds, if either percentage or alignment is supplied then adjust placement by the bounds
        Integer finalContentWidth = 0;
        Integer finalContentHeight = 0;
        // For example, fontPercent 10 with screenHeight 1080 gives a font size of 108 pixels.
        if(fontPercent != null && screenWidth > 0 && screenHeight > 0){
           fontSize = imageConversions.calculatePixelsFromPercent(fontPercent, screenHeight);
        }

        // This paint only measures text and never gets a colour; each piece is painted by
        // addTextItem with its own TextPaint.
        Paint  timePaint = new Paint();
        timePaint.setTextSize(fontSize);
        if(bold){
            timePaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        timePaint.setAntiAlias(true);
        timePaint.setAlpha(alpha);

        // all three names refer to the same Paint instance
        Paint  dayPaint = timePaint;
        Paint  amPmPaint = timePaint;


        Rect timeBounds = new Rect();
        Rect amPmBounds = new Rect();
        Rect dayBounds = new Rect();

        SimpleDateFormat df = new SimpleDateFormat("hh:mm");
        String formattedDate = df.format(currentDate);
        // The time is measured first because the shared paint is resized below for the AM/PM and
        // day text.
        timePaint.getTextBounds(formattedDate, 0, formattedDate.length(), timeBounds);
        finalContentWidth += timeBounds.width();
        finalContentHeight += timeBounds.height();

        SimpleDateFormat amPmFinal = new SimpleDateFormat("a");
        String amPmFormatted = amPmFinal.format(currentDate);
        //adjust time size and location based on where we place the AM/PM
        int newFontSize = fontSize - (int)(fontSize * .5);
        amPmPaint.setTextSize(newFontSize);
        amPmPaint.getTextBounds(amPmFormatted, 0, amPmFormatted.length(), amPmBounds);
        // Only the "right" style widens the block used for centring; "topRight" sits within the
        // time's width.
        if("right".equals(amPmStyle)){
            finalContentWidth += amPmBounds.width();
        }

        // dateTimeStamp is used as a SimpleDateFormat pattern, so an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat dayFinalFormat = new SimpleDateFormat(dateTimeStamp);
        String dayFormatted = dayFinalFormat.format(currentDate);
        // Sixty percent of the font size, so 100 gives 60.
        newFontSize = fontSize - (int)(fontSize * .4);
        dayPaint.setTextSize(newFontSize);
        dayPaint.getTextBounds(dayFormatted, 0, dayFormatted.length(), dayBounds);

        if(screenWidth>0 && screenHeight>0) {
            output("bounds width = "+finalContentWidth+", screenwidh = "+screenWidth+", bounds height = "+finalContentHeight+", screenHeight = "+screenHeight);
            if("center".equals(xPos)){
                // For example, screenWidth 1080 and a block 300 wide give x = 540 - 150 = 390.
                x = (screenWidth / 2) - (finalContentWidth / 2);
                output("new left = "+x);
            }
            if("middle".equals(yPos)){
                // Because y is later used as the text baseline, this sets the baseline, not the
                // top, half the time's height above the centre.
                y = (screenHeight/2) - (finalContentHeight/2);
                output("new top = "+y);
            }
        }

        addTextItem(canvas, formattedDate, x, y, fontSize, false, color, bold, alpha, dropShadow);


        //add AM/PM here
        int padding = 5;
        // The shared paint was left at the day size above, so the AM/PM is measured again at half
        // size before it is placed.
        newFontSize = fontSize - (int)(fontSize*.5);
        timePaint.setTextSize(newFontSize);
        timePaint.getTextBounds(amPmFormatted, 0, amPmFormatted.length(), amPmBounds);

        if("topRight".equals(amPmStyle)){
            // The AM/PM's right edge sits 2 px inside the time's right edge, and its baseline sits
            // 2 px above the time's top.
            addTextItem(canvas, amPmFormatted, x + timeBounds.width() - amPmBounds.width() - 2, y - timeBounds.height() - 2, newFontSize, false, color, bold, alpha, dropShadow);
        }else if ("right".equals(amPmStyle)){
            //timeframe width plus a bit of padding
            addTextItem(canvas, amPmFormatted, x + timeBounds.width() + padding, y, newFontSize, false, color, bold, alpha, dropShadow);
        }
        //make smaller
        newFontSize = fontSize - (int)(fontSize*.4);

           // The day text is centred under the whole block and its baseline sits 5 px above the
           // time's height below y.
           addTextItem(canvas, dayFormatted, x + (finalContentWidth /2) - (dayBounds.width()/2), y + timeBounds.height() - padding, newFontSize, false, color, bold, alpha, dropShadow);

        // Only the time's bounds are returned, not the AM/PM or day text.
        return timeBounds;
    }
    public Bitmap getBMPFromResource(Context ctxt, String imageName){

            // getIdentifier returns 0 for an unknown name, and openRawResource then throws
            // Resources.NotFoundException.
            int imageResource = ctxt.getResources().getIdentifier(imageName, "drawable", ctxt.getPackageName());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            // With inScaled off, the image keeps its stored pixel size instead of being scaled for
            // screen density.
            options.inScaled = false;
            try (InputStream stream = ctxt.getResources().openRawResource(imageResource)) {
                return BitmapFactory.decodeStream(stream, null, options);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
    }
    public Bitmap getBMPFromPackageName(String packagename, Context ctxt, Integer targetWidth, Integer targetHeight) {
        Bitmap bmp = null;
        PackageManager pm = ctxt.getPackageManager();
        try {
            Drawable bmpicon = pm.getApplicationIcon(packagename);
            // An unknown package returns null.
            bmp = drawableToBitmap(bmpicon);
            // Scaling without filtering into a new bitmap leaves the icon's own bitmap unchanged.
            bmp = CreateScaledBitmap(bmp, targetWidth, targetHeight, false);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is logged and the method returns null.
            e.printStackTrace();
        }
        return bmp;
    }
    public Bitmap getBMPFromPackageName(String packagename, Context ctxt) {
        Bitmap bmp = null;
        PackageManager pm = ctxt.getPackageManager();
        try {
            Drawable bmpicon = pm.getApplicationIcon(packagename);
            bmp = drawableToBitmap(bmpicon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bmp;
    }
    /**
     * A bitmap icon is returned as it is; any other drawable, such as an adaptive or vector icon,
     * is drawn at its intrinsic size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are drawn at their intrinsic pixel size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable draws only inside its bounds, so the bounds are set to the whole bitmap
        // first.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * style 0 draws the time with AM/PM after it, style 1 adds a date line below, and style 2 puts
     * AM/PM at the top right with the weekday centred under it. Any other value draws nothing and
     * returns empty bounds. A null style throws when unboxed.
     */
    public Rect canvasClock(Canvas canvas, int x, int y, int fontSize, int color, Boolean bold, Integer alpha, Integer style){
        Date currentDate = new Date();
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        if(bold){
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        Rect bounds = new Rect();
        Rect ampm_bounds = new Rect();
        if(style == 0){//8:23 pm

            DateFormat df = new SimpleDateFormat("hh:mm");
            String formattedDate = df.format(currentDate);

            DateFormat amPm = new SimpleDateFormat("a");
            String amPmFormatted = amPm.format(currentDate);
            addTextItem(canvas, formattedDate, x, y, fontSize, false, color, bold, alpha, false);
            paint.getTextBounds(formattedDate, 0, 0, bounds);
            // The width is measured at the full font size so the AM/PM can start where the time
            // ends.
            int textWidth = (int) paint.measureText(formattedDate);

            fontSize = fontSize - (int)(fontSize*.5);
            // The AM/PM starts right at the time's end and uses half the font size, for example 40
            // from 80.
            addTextItem(canvas, amPmFormatted, x+textWidth, y, fontSize, false, color, bold, alpha, false);
        }else if(style == 1){
            DateFormat df = new SimpleDateFormat("hh:mm");
            String formattedDate = df.format(currentDate);

            DateFormat amPm = new SimpleDateFormat("a");
            String amPmFormatted = amPm.format(currentDate);

            DateFormat dayFinalFormat = new SimpleDateFormat("EEE, MMM d, yy");
            String dateString = dayFinalFormat.format(currentDate);


            // The bounds cover only the first time character; their height is used to drop the
            // date line below the time.
            paint.getTextBounds(formattedDate, 0, 1, bounds);
            int textWidth = (int) paint.measureText(formattedDate);

            addTextItem(canvas, formattedDate, x, y, fontSize, false, color, bold, alpha, false);
            int newFontSize = fontSize - (int) (fontSize*.5);
            addTextItem(canvas, amPmFormatted, x+textWidth, y, newFontSize, false, color, bold, alpha, false);

            //make smaller
            newFontSize = fontSize - (int) (fontSize*.4);
            // The date line starts at the canvas's left edge, not at x.
            addTextItem(canvas, dateString, 0, y+bounds.height()-5, newFontSize, false, color, bold, alpha, false);

        }else if(style ==2){

            DateFormat df = new SimpleDateFormat("hh:mm");
            String formattedDate = df.format(currentDate);

            addTextItem(canvas, formattedDate, x, y, fontSize, false, color, bold, alpha, false);
            paint.getTextBounds(formattedDate, 0, 1, bounds);
            int textWidth = (int) paint.measureText(formattedDate);
            DateFormat amPm = new SimpleDateFormat("a");
            String amPmFormatted = amPm.format(currentDate);
            int newFontSize = fontSize - (int)(fontSize*.5);
            // The paint is resized so ampmTextWidth matches the size the AM/PM is drawn at.
            paint.setTextSize(newFontSize);
            paint.getTextBounds(amPmFormatted, 0, 0, ampm_bounds);
            int ampmTextWidth = (int) paint.measureText(amPmFormatted);
            // The AM/PM's right edge sits 2 px inside the time's right edge, 2 px above the first
            // character's top.
            addTextItem(canvas, amPmFormatted, x + textWidth - ampmTextWidth - 2, y - bounds.height() - 2, newFontSize, false, color, bold, alpha, false);
            //make smaller
            DateFormat dayFormat = new SimpleDateFormat("E");
            String dateString = dayFormat.format(currentDate);
            // The paint is set to the day size so dayTextWidth centres the weekday correctly under
            // the time.
            paint.setTextSize(fontSize - (int)(fontSize*.4));
            int dayTextWidth = (int) paint.measureText(dateString);
            newFontSize = fontSize - (int)(fontSize*.4);
            addTextItem(canvas, dateString, x + textWidth/2 - dayTextWidth / 2, y+bounds.height()-5, newFontSize, false, color, bold, alpha, false);

        }
        // These are the bounds of the first time character, or empty for an unknown style.
        return bounds;
    }
}
