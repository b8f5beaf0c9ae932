/*
 * Passes the caller's thumbnail list to DrawableAdapter at 56 dp, so a tapped position indexes
 * that same list.
 */
package com.calsaro.doubleexplosure.adapter;

import android.content.Context;

import java.util.ArrayList;

/** The effect thumbnails, one for each effect in the editor's effect strip. */
public class FlowerGalleryAdapter extends DrawableAdapter {

    public FlowerGalleryAdapter(Context context, ArrayList<Integer> thumbnailIds) {
        super(context, thumbnailIds, 56);
    }
}
