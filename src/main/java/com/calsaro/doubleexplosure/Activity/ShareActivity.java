/*
 * Displays a saved JPEG and, on Share, copies it into the media store and sends the resulting
 * content URI through an ACTION_SEND chooser. The path comes from the "path" extra when
 * MyCreationActivity opens this screen, or else from MainActivity.savedImagePath.
 */
package com.calsaro.doubleexplosure.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calsaro.doubleexplosure.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shows a saved picture, the one in the "path" extra or else the one MainActivity just saved
 * (MainActivity.savedImagePath), and shares it through a chooser.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        String extraPath = getIntent().getStringExtra("path");
        final String path = extraPath != null ? extraPath : MainActivity.savedImagePath;
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/jpeg");
                // Other apps read the picture through the media store, as the welcome screen shares its banner.
                try {
                    // insertImage adds a new media entry on every tap and returns its URI as a
                    // string; it throws FileNotFoundException when no file exists at path.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(
                            getContentResolver(), path, new File(path).getName(), null)));
                } catch (FileNotFoundException e) {
                    Toast.makeText(ShareActivity.this, "Image not found", Toast.LENGTH_SHORT).show();
                    // Without a stream there is nothing to share, so no chooser is shown.
                    return;
                }
                startActivity(Intent.createChooser(sharingIntent, "Share Image using"));
            }
        });
    }
}
