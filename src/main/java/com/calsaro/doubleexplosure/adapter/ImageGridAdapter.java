/*
 * Builds each grid cell as a vertical LinearLayout holding a 64 dp icon over a name of up to two
 * lines. The three lists are read at the same position, so they must be the same length; the count
 * comes from names. getItem returns the link, which BackActivity opens on a tap.
 */
package com.calsaro.doubleexplosure.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/** The publisher's apps: each cell shows the app's icon, loaded from its URL, and its name. */
public class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> links;
    private final ArrayList<String> iconUrls;
    private final ArrayList<String> names;

    public ImageGridAdapter(Context context, ArrayList<String> links, ArrayList<String> iconUrls,
                            ArrayList<String> names) {
        this.context = context;
        this.links = links;
        this.iconUrls = iconUrls;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is always one this method built, so child 0 is the ImageView and child 1
        // the TextView; the code below relies on that order.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            // At density 3.0 the icon is 192 by 192 pixels.
            int iconSize = Math.round(64 * context.getResources().getDisplayMetrics().density);
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setMaxLines(2);
            cell.addView(name);
        }
        // Glide loads in the background. Loading into a reused ImageView replaces the request
        // still pending for it, so a recycled cell does not end up with another app's icon.
        Glide.with(context).load(iconUrls.get(position)).into((ImageView) cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(names.get(position));
        return cell;
    }
}
