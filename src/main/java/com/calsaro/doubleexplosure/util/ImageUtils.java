/*
 * Chooses a power-of-two sample size for decoding an image smaller, from bounds read into the
 * options beforehand.
 */
package com.calsaro.doubleexplosure.util;

import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * The largest power of two by which the bounds in options (outWidth, outHeight) can be divided
     * while both sides stay at least reqWidth and reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Only a doubling that still leaves both sides at or above the request is taken. For 4000
        // by 3000 against 1000 by 700, the steps 2 and 4 pass, and 8 gives 500 wide, so the result
        // is 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
