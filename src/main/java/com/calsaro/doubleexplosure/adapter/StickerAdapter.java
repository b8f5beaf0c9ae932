/*
 * Hands the caller's sticker ids to DrawableAdapter at 72 dp, larger than the 56 dp galleries, so
 * positions index that same list.
 */
package com.calsaro.doubleexplosure.adapter;

import android.content.Context;

import java.util.ArrayList;

/** The sticker dialog's grid, in the order of MainActivity's sticker id list. */
public class StickerAdapter extends DrawableAdapter {

    public StickerAdapter(Context context, ArrayList<Integer> stickerIds) {
        super(context, stickerIds, 72);
    }
}
