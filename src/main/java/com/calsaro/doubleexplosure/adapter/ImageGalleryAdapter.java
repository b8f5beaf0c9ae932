/*
 * Gives DrawableAdapter a fixed list of 39 background drawables at 56 dp. Position 0 is
 * background_2 and the last one, position 38, is background_41. The editor turns a tapped position
 * into a background by that index, so any id added, removed or moved here must be changed there
 * too. Arrays.asList gives a fixed-size list, which suits an adapter whose items never change.
 */
package com.calsaro.doubleexplosure.adapter;

import android.content.Context;

import com.calsaro.doubleexplosure.R;

import java.util.Arrays;

/** The backgrounds, in the order of MainActivity.backgroundIds. */
public class ImageGalleryAdapter extends DrawableAdapter {

    public ImageGalleryAdapter(Context context) {
        super(context, Arrays.asList(
                R.drawable.background_2, R.drawable.background_3, R.drawable.background_4,
                R.drawable.background_5, R.drawable.background_6, R.drawable.background_7,
                R.drawable.background_8, R.drawable.background_9, R.drawable.background_10,
                R.drawable.background_11, R.drawable.background_12, R.drawable.background_13,
                R.drawable.background_14, R.drawable.background_15, R.drawable.background_16,
                R.drawable.background_17, R.drawable.background_18, R.drawable.background_19,
                R.drawable.background_20, R.drawable.background_21, R.drawable.background_22,
                R.drawable.background_23, R.drawable.background_24, R.drawable.background_25,
                R.drawable.background_26, R.drawable.background_27, R.drawable.background_28,
                R.drawable.background_29, R.drawable.background_30, R.drawable.background_31,
                R.drawable.background_32, R.drawable.background_33, R.drawable.background_34,
                R.drawable.background_35, R.drawable.background_36, R.drawable.background_37,
                R.drawable.background_39, R.drawable.background_40, R.drawable.background_41
        ), 56);
    }
}
