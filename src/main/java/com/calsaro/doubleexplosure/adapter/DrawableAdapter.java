/*
 * Shows a list of drawable ids as square image cells, with the size given in dp; subclasses only
 * choose the list and the size. The position a click reports is an index into that same list, and
 * getItem returns the id itself.
 */
package com.calsaro.doubleexplosure.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Square thumbnails of drawables, in the order of the id list; the galleries and the sticker grid
 * index that same list by position.
 */
public class DrawableAdapter extends BaseAdapter {

    private final Context context;
    private final List<Integer> drawableIds;
    private final int sizePx;

    public DrawableAdapter(Context context, List<Integer> drawableIds, int sizeDp) {
        this.context = context;
        this.drawableIds = drawableIds;
        // Converts dp to pixels once; 56 dp at density 2.0 is 112 pixels.
        sizePx = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return drawableIds.size();
    }

    @Override
    public Object getItem(int position) {
        return drawableIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell only when it is an ImageView, and sets every property again
        // because a reused view keeps its old ones.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(sizePx, sizePx));
        view.setPadding(4, 4, 4, 4);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageResource(drawableIds.get(position));
        return view;
    }
}
