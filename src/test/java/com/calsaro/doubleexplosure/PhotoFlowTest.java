/*
 * Tests the path from picking a photo, through cropping, to the editor, plus the editor's photo
 * mask, background gestures and banner. startEditor sets the static selected bitmap before
 * building MainActivity, because the editor reads it at creation. The pick helpers grant the
 * storage permission, answer the gallery intent with a URI, and wait for the crop screen to start.
 * WelcomeActivity.photoBitmap then holds the decoded result.
 */
package com.calsaro.doubleexplosure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calsaro.doubleexplosure.Activity.CropActivity;
import com.calsaro.doubleexplosure.Activity.MainActivity;
import com.calsaro.doubleexplosure.Activity.WelcomeActivity;
import com.calsaro.doubleexplosure.util.AppConfig;
import com.calsaro.doubleexplosure.util.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PhotoFlowTest extends TestSupport {

    static MainActivity startEditor(int photoColor) {
        // Set before the activity is built, because setup runs its creation at once.
        WelcomeActivity.selectedBitmap = solid(400, 400, photoColor);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks the image from the welcome screen's gallery button. */
    private static WelcomeActivity pick(Uri image) {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(R.id.btn_gallery).performClick();
        // The gallery button asks for the permission with request code 3, and the grant is then
        // fed back by hand.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Started intents are skipped until the ACTION_PICK one is reached.
        while (!Intent.ACTION_PICK.equals(picker.getAction())) {
            picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        // Cleared so that the bitmap read afterwards comes from this pick only.
        WelcomeActivity.photoBitmap = null;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        return activity;
    }

    private static Bitmap pick(File file) throws Exception {
        final WelcomeActivity activity = pick(Uri.fromFile(file));
        final Intent[] crop = new Intent[1];
        // Intents with no component are skipped. Only the crop screen's explicit intent ends the
        // wait.
        waitUntil(() -> (crop[0] = shadowOf(activity).getNextStartedActivity()) != null
                && crop[0].getComponent() != null);
        assertEquals(CropActivity.class.getName(), crop[0].getComponent().getClassName());
        return WelcomeActivity.photoBitmap;
    }

    @Test
    public void aLargePickedPhotoArrivesWithin1440x2048() throws Exception {
        File file = jpeg(solid(1500, 2100, Color.GREEN), new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg"));
        Bitmap photo = pick(file);
        // 1440 by 2016 is 1500 by 2100 scaled by 0.96, so the aspect ratio is kept while the width
        // meets its 1440 limit.
        assertEquals(1440, photo.getWidth());
        assertEquals(2016, photo.getHeight());
    }

    @Test
    public void aPickedPhotoWithExifOrientation6ArrivesUpright() throws Exception {
        File file = jpeg(halves(200, 100), new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg"));
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Orientation 6 means the stored pixels must be turned a quarter clockwise to be upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Bitmap photo = pick(file);
        assertEquals(100, photo.getWidth());
        assertEquals(200, photo.getHeight());
        // Turned a quarter clockwise: the left (red) half is now on top.
        assertTrue(Color.red(photo.getPixel(50, 20)) > 200);
        assertTrue(Color.blue(photo.getPixel(50, 180)) > 200);
    }

    @Test
    public void aPickThatDoesNotDecodeSaysSoAndOpensNoCrop() throws Exception {
        MediaProvider.install();
        // The media entry has no file path column, and its URI path holds no image.
        WelcomeActivity activity = pick(Uri.parse("content://media/external/images/media/1"));
        waitUntil(() -> "This image can't be loaded".equals(ShadowToast.getTextOfLatestToast()));
        // No started intent may name a component, so no crop screen was opened.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(null, started.getComponent());
        }
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoThatKeepsTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000 by 3000 against 1000 by 700 gives 4. A request equal to the bounds gives 1. A width
        // above the bounds stops the loop at once, whatever the height.
        assertEquals(4, ImageUtils.calculateInSampleSize(options, 1000, 700));
        assertEquals(1, ImageUtils.calculateInSampleSize(options, 4000, 3000));
        assertEquals(1, ImageUtils.calculateInSampleSize(options, 5000, 100));
    }

    @Test
    public void cropKeepsTheFramedPartAndOpensTheEditor() {
        WelcomeActivity.photoBitmap = halves(400, 400);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        View image = crop.findViewById(R.id.crop_image);
        int middleX = image.getWidth() / 2, middleY = image.getHeight() / 2;
        // A width above 100 proves the crop view was laid out before its middle is used.
        assertTrue(middleX > 50);
        // Drag the photo left by a quarter of the frame, so the blue half fills the middle.
        touch(image, MotionEvent.ACTION_DOWN, middleX, middleY);
        touch(image, MotionEvent.ACTION_MOVE, middleX / 2f, middleY);
        touch(image, MotionEvent.ACTION_UP, middleX / 2f, middleY);
        crop.findViewById(R.id.crop_done).performClick();

        Bitmap cropped = WelcomeActivity.selectedBitmap;
        // The drag moved the photo a quarter of the frame, so the blue right half now covers the
        // middle and a third of the way towards the left.
        assertEquals(Color.BLUE, cropped.getPixel(middleX, middleY));
        assertEquals(Color.BLUE, cropped.getPixel(middleX - middleX / 3, middleY));
        assertEquals(MainActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());

        // Two fingers 100 px apart spread to 200 px and turn a quarter: twice the size, turned 90 degrees.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
        // The fingers move from 100 px apart along the horizontal to 200 px apart along the
        // vertical around the same midpoint, so the expected scale is 2 and the turn is 90
        // degrees.
        touch(image, MotionEvent.ACTION_MOVE, 150, 0, 150, 200);
        assertEquals(2f, image.getScaleX(), 0.01f);
        assertEquals(90f, (image.getRotation() + 360) % 360, 0.01f);
    }

    @Test
    public void theEditorShowsThePhotoThroughTheGradientMask() {
        MainActivity editor = startEditor(Color.RED);
        Bitmap blended = ((BitmapDrawable) editor.findViewById(R.id.image).getBackground()).getBitmap();
        int size = blended.getWidth();
        // gradient_1 is a disc: the photo shows in the middle and is cut away at the corners.
        assertEquals(Color.RED, blended.getPixel(size / 2, size / 2));
        // Transparent corners show the mask cut the photo away there.
        assertEquals(0, Color.alpha(blended.getPixel(2, 2)));
        Bitmap canvas = draw(editor.findViewById(R.id.mainLayout));
        assertEquals(Color.RED, canvas.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
    }

    @Test
    public void dragPinchAndTurnMoveTheBackground() {
        MainActivity editor = startEditor(Color.RED);
        ImageView background = (ImageView) editor.findViewById(R.id.imageBg);
        float[] values = new float[9];
        touch(background, MotionEvent.ACTION_DOWN, 100, 100);
        touch(background, MotionEvent.ACTION_MOVE, 150, 130);
        touch(background, MotionEvent.ACTION_UP, 150, 130);
        background.getImageMatrix().getValues(values);
        // The translation equals the drag delta of 50 and 30.
        assertEquals(50f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(30f, values[Matrix.MTRANS_Y], 0.01f);

        // Two fingers 100 px apart move to 200 px apart and turn a quarter: scale 2, rotated 90 degrees.
        touch(background, MotionEvent.ACTION_DOWN, 100, 100);
        touch(background, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
        touch(background, MotionEvent.ACTION_MOVE, 150, 0, 150, 200);
        background.getImageMatrix().getValues(values);
        // A quarter turn at scale 2 leaves cos 90 times 2 = 0 on the diagonal and sin 90 times 2 =
        // 2 off it. The sign depends on direction, hence abs.
        assertEquals(0f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, Math.abs(values[Matrix.MSKEW_X]), 0.01f);

        // With one finger lifted, the other drags on from the pinched matrix.
        float pinchedX = values[Matrix.MTRANS_X];
        touch(background, MotionEvent.ACTION_POINTER_UP, 150, 0, 150, 200);
        touch(background, MotionEvent.ACTION_MOVE, 160, 0);
        background.getImageMatrix().getValues(values);
        assertEquals(2f, Math.abs(values[Matrix.MSKEW_X]), 0.01f);
        // The remaining finger moved 10 px from 150 to 160, so the translation grows by exactly
        // 10.
        assertEquals(pinchedX + 10f, values[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void theBannerOpensItsStorePageAndTheBackIconReturnsToTheWelcomeScreen() throws Exception {
        final MainActivity editor = startEditor(Color.RED);
        final ImageView banner = (ImageView) editor.findViewById(R.id.banner_gif);
        // The banner must have its image before the click does anything.
        waitUntil(() -> banner.getDrawable() != null);
        banner.performClick();
        assertEquals("market://details?id=" + AppConfig.bannerPackageName,
                shadowOf(editor).getNextStartedActivity().getDataString());
        editor.findViewById(R.id.ic_back).performClick();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
