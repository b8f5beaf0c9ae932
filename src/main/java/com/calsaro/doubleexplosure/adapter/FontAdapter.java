/*
 * Shows one cell for each font file name, with the text "Abc" set in that font, so each face can
 * be seen before it is picked. A tapped position indexes the same name array.
 */
package com.calsaro.doubleexplosure.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A sample of each font file in assets, drawn in that font. */
public class FontAdapter extends BaseAdapter {

    private final Context context;
    private final String[] fontFileNames;

    public FontAdapter(Context context, String[] fontFileNames) {
        this.context = context;
        this.fontFileNames = fontFileNames;
    }

    @Override
    public int getCount() {
        return fontFileNames.length;
    }

    @Override
    public Object getItem(int position) {
        return fontFileNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView keeps its old typeface, so every property is set again below.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText("Abc");
        view.setTextSize(22);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 16, 8, 16);
        // The typeface is loaded from assets anew each time a cell is bound, and the name must be
        // a path inside assets.
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), fontFileNames[position]));
        return view;
    }
}
