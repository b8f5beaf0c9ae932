/*
 * Drives the editor end to end. One test saves an edited canvas, checks the JPEG it writes, and
 * follows that picture into the share screen and its send intent. The other fills the pictures
 * folder and checks that the creations grid shows the new files after a resume and opens the
 * newest one on a tap. Both use TestSupport's helpers. Both depend on the folder that
 * AppConfig.folderName names under external storage: the save writes there and the creations
 * screen reads from it.
 */
package com.calsaro.doubleexplosure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.calsaro.doubleexplosure.Activity.MainActivity;
import com.calsaro.doubleexplosure.Activity.MyCreationActivity;
import com.calsaro.doubleexplosure.Activity.ShareActivity;
import com.calsaro.doubleexplosure.Activity.WelcomeActivity;
import com.calsaro.doubleexplosure.util.AppConfig;
import com.calsaro.doubleexplosure.view.EditableImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class SaveShareTest extends TestSupport {

    /**
     * Both tests use this folder: AppConfig.folderName directly under the external storage root.
     */
    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
    }

    @Test
    public void saveWritesTheCanvasWithoutFramesAndSharesIt() throws Exception {
        // Registers the test media provider under MediaStore.AUTHORITY before anything starts, so
        // that any media-store call made while saving or sharing has a provider to answer it.
        MediaProvider.install();
        MainActivity editor = PhotoFlowTest.startEditor(Color.BLUE);
        EditableImageView sticker = LayerTest.addSticker(editor, 2);
        // The canvas size is read before saving, so the saved JPEG can be checked against the
        // exact size of mainLayout's drawing rect.
        Rect canvas = new Rect();
        editor.findViewById(R.id.mainLayout).getDrawingRect(canvas);
        editor.findViewById(R.id.save).performClick();

        // The save sets the static MainActivity.savedImagePath. The file must sit directly in
        // folder() and have a .jpeg name.
        File saved = new File(MainActivity.savedImagePath);
        assertEquals(folder(), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpeg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(canvas.width(), picture.getWidth());
        assertEquals(canvas.height(), picture.getHeight());
        // The sticker's delete control (on its picture's top-left corner) is not drawn: the photo shows there.
        int corner = picture.getPixel(sticker.getWidth() / 2 - 48, sticker.getHeight() / 2 - 48);
        // JPEG compression shifts colours, so the checks use thresholds rather than exact values:
        // a mostly blue pixel at the corner and a mostly green one in the middle.
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 60);
        // The sticker itself is.
        int middle = picture.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
        assertTrue(Color.green(middle) > 180 && Color.blue(middle) < 80);

        // The save itself starts ShareActivity. Nothing runs that start under the test, so the
        // recorded intent is replayed into a new ShareActivity.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.share_image)).getDrawable());
        share.findViewById(R.id.btn_share).performClick();
        // btn_share starts an intent that wraps the ACTION_SEND in EXTRA_INTENT. That send's
        // EXTRA_STREAM must open through the content resolver and decode to the saved width.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(picture.getWidth(), BitmapFactory.decodeStream(share.getContentResolver().openInputStream(stream)).getWidth());
    }

    @Test
    public void myCreationsListsTheSavedPicturesNewestFirst() throws Exception {
        // The test starts from the welcome screen so that the creations screen receives the same
        // intent its button builds.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_mycreation).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MyCreationActivity> controller = Robolectric.buildActivity(MyCreationActivity.class, intent).setup();
        GridView grid = (GridView) controller.get().findViewById(R.id.creation_grid);
        // No pictures have been written yet, so the adapter reports zero entries.
        assertEquals(0, grid.getAdapter().getCount());

        jpeg(solid(300, 200, Color.RED), new File(folder(), "20250101_120000.jpeg"));
        // This file is both written second and given the later timestamp name. That makes it the
        // newest by either measure, so position 0 must be this file.
        File newest = jpeg(solid(300, 200, Color.GREEN), new File(folder(), "20260101_120000.jpeg"));
        // The two files were written after setup, so the test pauses and resumes the activity
        // before expecting it to list them.
        controller.pause().resume();
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        // ShareActivity receives the picture's full path in the "path" extra.
        assertEquals(newest.getPath(), open.getStringExtra("path"));
    }
}
