/*
 * Base class for the app's Robolectric tests. Every subclass runs with native graphics, so bitmaps
 * are really drawn and decoded. Before each test, Glide's process-wide instance is cleared. The
 * static helpers build bitmaps and JPEG files to feed the app, draw views into bitmaps, synthesise
 * multi-pointer touches, and pump the main looper until an asynchronous condition holds.
 * MediaProvider answers the media-store calls made while a picture is saved or shared.
 */
package com.calsaro.doubleexplosure;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared helpers: the app runs under Robolectric with real (native) graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TestSupport {

    /** Glide keeps one instance for the process, built on the first test's (now gone) app. */
    @Before
    public void resetGlide() throws Exception {
        // Uses reflection to reach Glide's private static field named glide, so the next Glide
        // call builds a new instance. If that field is renamed, getDeclaredField throws
        // NoSuchFieldException and every test fails in setup.
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds of idle plus a 50 ms sleep give the ten seconds. The sleep lets background
        // threads make progress, and the next idle runs whatever they posted to the main thread.
        // The condition is checked right after each idle, so a condition that is already true
        // returns after one idle without sleeping.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // Ending here fails the test with an AssertionError instead of returning, so callers need
        // no check of their own.
        fail("condition not reached");
    }

    public static Bitmap draw(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Left half red, right half blue. */
    public static Bitmap halves(int width, int height) {
        Bitmap bitmap = solid(width, height, Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // For an odd width the split falls inside a pixel: with width 5 the blue rect starts at x
        // 2.5.
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, blue);
        return bitmap;
    }

    public static File jpeg(Bitmap bitmap, File file) throws Exception {
        // mkdirs creates a missing folder, such as the app's picture folder on new storage. The
        // JPEG quality is 90, so pixel checks on the read-back must allow for compression error.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Sends a touch event to the view; xy holds x, y for each pointer down. */
    public static boolean touch(View view, int action, float... xy) {
        // Coordinates come in pairs, so an odd trailing value is ignored. For example, xy = {10,
        // 20, 30, 40} gives count 2 with pointer ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // POINTER_DOWN and POINTER_UP must carry the index of the changing pointer in the bits
        // above ACTION_POINTER_INDEX_SHIFT, and the last pointer is taken as that one. With two
        // pointers, ACTION_POINTER_DOWN (5) becomes 5 | 1 << 8 = 261.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now. The trailing arguments are metaState 0,
        // buttonState 0, xPrecision 1, yPrecision 1, deviceId 0, edgeFlags 0, source 0 and flags
        // 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        // Returns true when some view in the tree consumed the event.
        return view.dispatchTouchEvent(event);
    }

    /** The device's media store, as far as MediaStore.Images.Media.insertImage uses it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Counts inserts, so each insert gets a new id (1, 2, ...) within this provider instance.
         */
        private int count;

        public static void install() {
            // Registers and creates the provider for the current test. Robolectric rebuilds the
            // environment for each test, so every test that needs the provider installs it again.
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's URI is the insert URI with the counter appended, so the first insert
            // into .../images/media yields .../images/media/1. The values are ignored.
            return ContentUris.withAppendedId(uri, ++count);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each id maps to a cache file named media<id>, so a URI returned by insert opens the
            // same file for writing and later for reading: .../1 opens cacheDir/media1. Opening a
            // file that does not exist, with a read-only mode, throws FileNotFoundException.
            File file = new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one changed row without storing anything.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row with _ID 1, whatever the URI, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            cursor.addRow(new Object[]{1});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
