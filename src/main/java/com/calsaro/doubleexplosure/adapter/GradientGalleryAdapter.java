/*
 * Gives DrawableAdapter the nine fixed gradient drawables at 56 dp. Position 0 is gradient_1, so a
 * tapped position is only valid while this order matches the editor's list.
 */
package com.calsaro.doubleexplosure.adapter;

import android.content.Context;

import com.calsaro.doubleexplosure.R;

import java.util.Arrays;

/** The gradient masks, in the order of MainActivity.gradientIds. */
public class GradientGalleryAdapter extends DrawableAdapter {

    public GradientGalleryAdapter(Context context) {
        super(context, Arrays.asList(R.drawable.gradient_1, R.drawable.gradient_2,
                R.drawable.gradient_3, R.drawable.gradient_4, R.drawable.gradient_5,
                R.drawable.gradient_6, R.drawable.gradient_7, R.drawable.gradient_8,
                R.drawable.gradient_9), 56);
    }
}
