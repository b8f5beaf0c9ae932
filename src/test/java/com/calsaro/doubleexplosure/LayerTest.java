/*
 * Drives the text and sticker layers on a started editor by clicks and synthetic touches, then
 * reads results from rendered bitmaps. box finds a picture's drawn bounds without the frame, so
 * moves, scales and turns can be measured in pixels. settle runs the main looper after actions
 * that add windows or layers. The text test covers the dialog's empty check, its panels, gravity
 * and colour. The sticker tests cover gestures, choosing the layer in edit, and deleting it.
 */
package com.calsaro.doubleexplosure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.calsaro.doubleexplosure.Activity.MainActivity;
import com.calsaro.doubleexplosure.view.EditableImageView;
import com.calsaro.doubleexplosure.view.EditableTextView;
import com.calsaro.doubleexplosure.view.EditableView;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LayerTest extends TestSupport {

    /**
     * Counts pixels exactly equal to the colour, with no tolerance.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /** The drawn picture's bounds, without the edit frame. */
    private static Rect box(EditableView<?> layer, boolean inEdit) {
        // Edit is turned off for drawing so the frame lines and circles don't widen the box, then
        // the caller's state is restored.
        layer.setInEdit(false);
        Bitmap bitmap = draw(layer);
        layer.setInEdit(inEdit);
        // It starts inverted, so the first union sets it. If nothing is opaque, it stays empty
        // with left above right.
        Rect box = new Rect(bitmap.getWidth(), bitmap.getHeight(), -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    box.union(x, y);
                }
            }
        }
        return box;
    }

    private static boolean showsFrame(EditableView<?> layer) {
        // The delete circle is filled red, and these tests use a blue photo, so any red pixel is
        // read as the frame being shown.
        return count(draw(layer), Color.RED) > 0;
    }

    /** Runs the next frames, which lay out new windows and layers. */
    private static void settle() {
        // 100 ms of idle time lets posted layout and dialog work run before assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Dialog openTextDialog(MainActivity editor) {
        editor.findViewById(R.id.btn_text).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    static EditableImageView addSticker(MainActivity editor, int position) {
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.mainLayout);
        editor.findViewById(R.id.btn_sticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((GridView) dialog.findViewById(R.id.gridStickerList)).performItemClick(null, position, position);
        assertFalse(dialog.isShowing());
        settle();
        // The new layer is taken to be the last child of the canvas.
        return (EditableImageView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    @Test
    public void theTextDialogAddsATextLayerInTheChosenFontAndColour() {
        MainActivity editor = PhotoFlowTest.startEditor(Color.BLUE);
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.mainLayout);
        int layers = canvas.getChildCount();
        Dialog dialog = openTextDialog(editor);
        EditText edit = (EditText) dialog.findViewById(R.id.edittext);
        View fonts = dialog.findViewById(R.id.lyfontlist), colors = dialog.findViewById(R.id.lycolorlist);

        dialog.findViewById(R.id.iv_done).performClick();
        // Done with no text shows a toast and keeps the dialog open.
        assertEquals("text empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.iv_fontstyle).performClick();
        // The font and colour panels are exclusive, and the keyboard button hides both.
        assertEquals(View.VISIBLE, fonts.getVisibility());
        dialog.findViewById(R.id.iv_color).performClick();
        assertEquals(View.VISIBLE, colors.getVisibility());
        assertEquals(View.GONE, fonts.getVisibility());
        dialog.findViewById(R.id.iv_keyboard).performClick();
        assertEquals(View.GONE, colors.getVisibility());
        // Each press of the gravity button moves on: right, left, then centred again.
        int[] cycle = {Gravity.RIGHT, Gravity.LEFT, Gravity.CENTER_HORIZONTAL};
        for (int gravity : cycle) {
            dialog.findViewById(R.id.iv_gravity).performClick();
            assertEquals(gravity, edit.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }

        GridView colorGrid = (GridView) dialog.findViewById(R.id.gvcolorlist);
        colorGrid.performItemClick(null, 2, 2);
        // Grid item 2 is expected to be hue 40 at full saturation and value.
        int orange = Color.HSVToColor(new float[]{40, 1, 1});
        assertEquals(orange, edit.getCurrentTextColor());
        edit.setText("Hi");
        dialog.findViewById(R.id.iv_done).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(layers + 1, canvas.getChildCount());
        settle();
        EditableTextView layer = (EditableTextView) canvas.getChildAt(layers);
        // More than 20 pixels guards against stray antialiased matches.
        assertTrue(count(draw(layer), orange) > 20);
        int defaultWidth = MainActivity.textBitmap.getWidth();

        // The same text in the monospaced font (font6.ttf) renders wider.
        dialog = openTextDialog(editor);
        ((GridView) dialog.findViewById(R.id.gvfontlist)).performItemClick(null, 4, 4);
        assertNotNull(((EditText) dialog.findViewById(R.id.edittext)).getTypeface());
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Hi");
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals(layers + 2, canvas.getChildCount());
        assertNotEquals(defaultWidth, MainActivity.textBitmap.getWidth());
    }

    @Test
    public void aStickerLayerMovesTurnsScalesAndPinches() {
        MainActivity editor = PhotoFlowTest.startEditor(Color.BLUE);
        EditableImageView sticker = addSticker(editor, 4);
        Rect start = box(sticker, true);
        // Sticker 4 is wider than tall, so the quarter turn later can be seen by width and height
        // swapping.
        assertTrue(start.width() > start.height());
        float cx = start.exactCenterX(), cy = start.exactCenterY();

        touch(sticker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(sticker, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(sticker, MotionEvent.ACTION_UP, cx + 30, cy + 20);
        Rect moved = box(sticker, true);
        // One pixel of tolerance covers rounding in the drawn bounds.
        assertEquals(start.left + 30, moved.left, 1);
        assertEquals(start.top + 20, moved.top, 1);
        cx += 30;
        cy += 20;

        // The control sits on the 96 px picture's bottom-right corner: pulling it twice as far
        // from the centre doubles the size, taking it round a quarter turns the picture.
        touch(sticker, MotionEvent.ACTION_DOWN, cx + 48, cy + 48);
        touch(sticker, MotionEvent.ACTION_MOVE, cx + 96, cy + 96);
        touch(sticker, MotionEvent.ACTION_UP, cx + 96, cy + 96);
        Rect scaled = box(sticker, true);
        assertEquals(2 * start.width(), scaled.width(), 3);
        touch(sticker, MotionEvent.ACTION_DOWN, cx + 96, cy + 96);
        touch(sticker, MotionEvent.ACTION_MOVE, cx - 96, cy + 96);
        touch(sticker, MotionEvent.ACTION_UP, cx - 96, cy + 96);
        Rect turned = box(sticker, true);
        // After a quarter turn, width and height trade places within 3 px.
        assertEquals(scaled.width(), turned.height(), 3);
        assertEquals(scaled.height(), turned.width(), 3);

        // Two fingers spreading from 40 to 20 px apart halve it.
        touch(sticker, MotionEvent.ACTION_DOWN, cx - 20, cy);
        touch(sticker, MotionEvent.ACTION_POINTER_DOWN, cx - 20, cy, cx + 20, cy);
        touch(sticker, MotionEvent.ACTION_MOVE, cx - 10, cy, cx + 10, cy);
        assertEquals(turned.height() / 2f, box(sticker, true).height(), 3);
    }

    @Test
    public void layersAreChosenForEditingAndDeleted() {
        MainActivity editor = PhotoFlowTest.startEditor(Color.BLUE);
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.mainLayout);
        EditableImageView first = addSticker(editor, 0);
        EditableImageView second = addSticker(editor, 2);
        // A newly added sticker is the one in edit, and the earlier one loses its frame.
        assertFalse(showsFrame(first));
        assertTrue(showsFrame(second));
        Rect box = box(second, true);

        // A touch outside the pictures is left to the views below.
        assertFalse(touch(second, MotionEvent.ACTION_DOWN, 2, 2));
        // Move the second aside, then touch the first: it becomes the one in edit.
        touch(second, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
        touch(second, MotionEvent.ACTION_MOVE, box.centerX() + 100, box.centerY());
        touch(second, MotionEvent.ACTION_UP, box.centerX() + 100, box.centerY());
        // Once moved 100 px aside, the second no longer covers that point, so the touch falls
        // through to the first, which sits centred beneath it.
        assertFalse(touch(second, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY()));
        assertTrue(touch(first, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY()));
        touch(first, MotionEvent.ACTION_UP, box.centerX(), box.centerY());
        assertTrue(showsFrame(first));
        assertFalse(showsFrame(second));

        // Its delete control, on the picture's top-left corner, removes it.
        int layers = canvas.getChildCount();
        // 48 px up and left of the centre is the 96 px picture's top-left corner, where the delete
        // control sits.
        touch(first, MotionEvent.ACTION_DOWN, box.centerX() - 48, box.centerY() - 48);
        assertEquals(layers - 1, canvas.getChildCount());
        assertEquals(-1, canvas.indexOfChild(first));
    }
}
