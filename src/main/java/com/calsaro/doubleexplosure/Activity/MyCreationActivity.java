/*
 * Lists the .jpeg files in the save folder, newest first, as a grid of square thumbnails a third
 * of the screen wide. A tap opens ShareActivity with the tapped file's path. The list is rebuilt
 * in onResume, so a picture saved while the user was away shows up on return. Each thumbnail is
 * decoded downsampled to the cell size to keep memory low.
 */
package com.calsaro.doubleexplosure.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calsaro.doubleexplosure.R;
import com.calsaro.doubleexplosure.util.AppConfig;
import com.calsaro.doubleexplosure.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** A grid of the pictures the editor saved under AppConfig.folderName; a tap opens one for sharing. */
public class MyCreationActivity extends Activity {

    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        grid = findViewById(R.id.creation_grid);
        // The adapter holds File items, so getItemAtPosition gives the tapped File.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCreationActivity.this, ShareActivity.class);
                intent.putExtra("path", ((File) parent.getItemAtPosition(position)).getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        // listFiles returns null when the folder does not exist yet or cannot be read; the loop
        // then runs over an empty array and the grid stays empty.
        File[] files = folder.listFiles();
        ArrayList<File> pictures = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            // Only names ending in .jpeg count; any other file in the folder is skipped.
            if (file.getName().endsWith(".jpeg")) {
                pictures.add(file);
            }
        }
        // The names are the save times, so the newest comes first.
        Collections.sort(pictures, Collections.reverseOrder());
        // On a 1080-pixel-wide screen each thumbnail is 360 by 360 pixels.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        // The layout id 0 is never inflated, because getView builds its own ImageView.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path = getItem(position).getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the picture's dimensions and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // ImageUtils.calculateInSampleSize picks the step-down from those dimensions and
                // the cell size; the second decode then loads the smaller bitmap.
                options.inSampleSize = ImageUtils.calculateInSampleSize(options, size, size);
                options.inJustDecodeBounds = false;
                view.setImageBitmap(BitmapFactory.decodeFile(path, options));
                return view;
            }
        });
    }
}
