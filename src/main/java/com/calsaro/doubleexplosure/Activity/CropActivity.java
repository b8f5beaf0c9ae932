/*
 * Lets the user place the photo inside a frame with MultiTouchListener, then takes a snapshot of
 * that frame. Drawing the FrameLayout into a bitmap of its own size captures the photo as moved,
 * zoomed and turned, cut to the frame's bounds. The result goes through the static
 * WelcomeActivity.selectedBitmap to MainActivity, which is started next.
 */
package com.calsaro.doubleexplosure.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calsaro.doubleexplosure.R;
import com.calsaro.doubleexplosure.MultiTouch.MultiTouchListener;

/**
 * Shows the picked photo (WelcomeActivity.photoBitmap) in a frame, where the user moves, zooms and
 * turns it. Done hands what the frame shows to MainActivity as WelcomeActivity.selectedBitmap.
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        final FrameLayout frame = findViewById(R.id.crop_frame);
        ImageView photo = findViewById(R.id.crop_image);
        photo.setImageBitmap(WelcomeActivity.photoBitmap);
        photo.setOnTouchListener(new MultiTouchListener());
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can only come after layout, so the frame's width and height are
                // non-zero here, which createBitmap requires.
                Bitmap cropped = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(),
                        Bitmap.Config.ARGB_8888);
                frame.draw(new Canvas(cropped));
                WelcomeActivity.selectedBitmap = cropped;
                startActivity(new Intent(CropActivity.this, MainActivity.class));
                // Finishing means Back from MainActivity skips this screen.
                finish();
            }
        });
    }
}
