/*
 * Scales a bitmap proportionally so that its width becomes newWidth; a null bitmap or a width
 * below 1 yields null.
 */
package com.obvovik.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {
    public static Bitmap getNewBitmapByWidth(Bitmap bmap , int newWidth){
        Bitmap bmp = null;
        if(bmap != null && newWidth>=1){
            int oldWidth = bmap.getWidth();
            int oldHeigth = bmap.getHeight();
            // For example, a 200x100 bitmap with newWidth 50 gives scale 0.25 and a 50x25 result.
            float scale = ((float) newWidth) / oldWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bmp = Bitmap.createBitmap(bmap, 0, 0, oldWidth, oldHeigth,matrix, true);
            return bmp;
        }else{
            return bmp;
        }
		
	}
}
