/*
 * Checks the editor's three thumbnail strips and the picker for the user's own background, through
 * Robolectric clicks on a started editor. Each strip test taps every thumbnail in turn and
 * collects a fingerprint of the result in a set. The set's size proves that every item gives a
 * different outcome. The own-picture test feeds a cancelled pick, then a real file, to the pick
 * request the editor started.
 */
package com.calsaro.doubleexplosure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.calsaro.doubleexplosure.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class EditorGalleryTest extends TestSupport {

    /** Taps the thumbnail at the position in the strip with that id. */
    private static void tap(MainActivity editor, int stripId, int position) {
        // The strip must be visible before tapping, which also checks that its toolbar button
        // showed it.
        View strip = editor.findViewById(stripId);
        assertEquals(View.VISIBLE, strip.getVisibility());
        ((ViewGroup) ((HorizontalScrollView) strip).getChildAt(0)).getChildAt(position).performClick();
    }

    private static int thumbnails(MainActivity editor, int stripId) {
        return ((ViewGroup) ((HorizontalScrollView) editor.findViewById(stripId)).getChildAt(0)).getChildCount();
    }

    @Test
    public void eachGradientThumbnailChangesTheMask() {
        MainActivity editor = PhotoFlowTest.startEditor(Color.RED);
        editor.findViewById(R.id.btn_gradient).performClick();
        // Nine gradients are expected, and the set must end with nine different masks.
        assertEquals(9, thumbnails(editor, R.id.gradientGallery));
        Set<String> masks = new HashSet<>();
        for (int i = 0; i < 9; i++) {
            tap(editor, R.id.gradientGallery, i);
            Bitmap blended = ((BitmapDrawable) editor.findViewById(R.id.image).getBackground()).getBitmap();
            StringBuilder shape = new StringBuilder();
            for (int y = 1; y < 10; y++) {
                for (int x = 1; x < 10; x++) {
                    // A 9 by 9 grid of samples, opaque or not above alpha 128, forms a coarse
                    // shape for each mask. Masks that differ only between samples would collide.
                    shape.append(Color.alpha(blended.getPixel(x * blended.getWidth() / 10, y * blended.getHeight() / 10)) > 128 ? '#' : '.');
                }
            }
            masks.add(shape.toString());
        }
        assertEquals(9, masks.size());
    }

    @Test
    public void eachBackgroundThumbnailChangesTheBackground() {
        MainActivity editor = PhotoFlowTest.startEditor(Color.RED);
        editor.findViewById(R.id.btn_gradient).performClick();
        editor.findViewById(R.id.btn_background).performClick();
        // Opening the background strip must hide the gradient strip opened just before.
        assertEquals(View.GONE, editor.findViewById(R.id.gradientGallery).getVisibility());
        assertEquals(39, thumbnails(editor, R.id.imageGallery));
        ImageView background = (ImageView) editor.findViewById(R.id.imageBg);
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < 39; i++) {
            tap(editor, R.id.imageGallery, i);
            // Each background must differ at pixel (1, 1) alone.
            colors.add(((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(1, 1));
        }
        assertEquals(39, colors.size());
    }

    @Test
    public void theUsersOwnPictureBecomesTheBackgroundWithin1200Pixels() throws Exception {
        MainActivity editor = PhotoFlowTest.startEditor(Color.RED);
        ImageView background = (ImageView) editor.findViewById(R.id.imageBg);
        Drawable before = background.getDrawable();
        editor.findViewById(R.id.btn_bgImage).performClick();
        // The editor must have asked for a pick, and its request intent is answered below.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File file = jpeg(solid(2500, 1300, Color.YELLOW), new File(RuntimeEnvironment.getApplication().getCacheDir(), "own.jpg"));
        // A cancelled result must leave the same drawable object in place.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertSame(before, background.getDrawable());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Bitmap own = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // 625 by 325 is a quarter of each side of 2500 by 1300, so the picture was decoded
        // downscaled with both sides kept in proportion.
        assertEquals(625, own.getWidth());
        assertEquals(325, own.getHeight());
        // Tolerances allow for JPEG drift in yellow, which is high red and near-zero blue.
        assertTrue(Color.red(own.getPixel(10, 10)) > 240 && Color.blue(own.getPixel(10, 10)) < 20);
    }

    @Test
    public void eachOfTheNineteenEffectsChangesTheBackgroundDifferently() {
        MainActivity editor = PhotoFlowTest.startEditor(Color.RED);
        editor.findViewById(R.id.btn_effect).performClick();
        assertEquals(19, thumbnails(editor, R.id.backgroundGallery));
        View background = editor.findViewById(R.id.imageBg);
        Set<Integer> colors = new HashSet<>();
        // The reference pixel is taken before any effect, and every effect must change it.
        int original = draw(background).getPixel(5, 5);
        for (int i = 0; i < 19; i++) {
            tap(editor, R.id.backgroundGallery, i);
            int color = draw(background).getPixel(5, 5);
            assertNotEquals(original, color);
            colors.add(color);
        }
        assertEquals(19, colors.size());
    }
}
