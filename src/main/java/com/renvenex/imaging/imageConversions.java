/*
 * Converts image data and sizes: encodes a bitmap as Base64 PNG text, computes a resize that keeps
 * the aspect ratio, and turns a percentage of a length into pixels. The methods share no state;
 * canvasItems uses the percent conversion to size clock text.
 */
package com.renvenex.imaging;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class imageConversions  {

    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public HashMap<String, Double> calcAspectRatio(Double width, Double height, Double resizeWidth, Double resizeHeight){
        HashMap<String, Double> widthHeight = new HashMap<String, Double>();
        // Example: 1920x1080 with resizeWidth 960 gives height 540; with only resizeHeight 540 it
        // gives width 960. A square source with both sizes non-zero is returned unchanged.
        if((width > height && resizeWidth != 0) || (resizeHeight == 0)){
            // When both resize sizes are 0, this branch runs and gives a height of 0.
            resizeHeight = (height / width) * resizeWidth;
        }else if(height > width || resizeWidth == 0){
            resizeWidth = (width / height) * resizeHeight;
        }
        widthHeight.put("width", resizeWidth);
        widthHeight.put("height", resizeHeight);
        return widthHeight;
    }
    private void output(String string){
        Log.d("renvenex", string);
    }
    public Integer calculatePixelsFromPercent(Integer percent, Integer contentSize){
        // Rounds to the nearest pixel, so 5 percent of 1366 = 68.3 gives 68; a null argument
        // throws when unboxed.
        return (int) Math.round((percent / 100.0) * contentSize);
    }

}
