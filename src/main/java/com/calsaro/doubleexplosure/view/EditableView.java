/*
 * One matrix maps the picture's pixels onto the view, and drawing, hit tests and control positions
 * all read it. It is set once by place when both a picture and a size exist, then changed only by
 * gestures. ACTION_DOWN picks a mode, later moves apply it, and any other action clears it.
 * Turning and pinching rebuild the matrix each move from a snapshot taken when the gesture began.
 * The listener is told of deletes, of being brought on top, and of a layer not yet in edit being
 * chosen.
 */
package com.calsaro.doubleexplosure.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.calsaro.doubleexplosure.MultiTouch.MultiTouchListener;

/**
 * A layer over the editor's canvas that draws one picture through its own matrix. While in edit it
 * shows a frame with a delete control (top left) and a rotate-and-scale control (bottom right). A
 * drag on the picture moves it, the control turns and scales it around its centre, and two fingers
 * pinch and turn it. A touch outside the picture is not taken, so it reaches the views below.
 */
public abstract class EditableView<V extends EditableView<V>> extends View {

    public interface OperationListener<V> {
        void onDeleteClick();

        void onEdit(V view);

        void onTop(V view);
    }

    /**
     * The gesture in progress: NONE between gestures, DRAG for a one-finger move, CONTROL for the
     * corner control, PINCH for two fingers.
     */
    private static final int NONE = 0, DRAG = 1, CONTROL = 2, PINCH = 3;

    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix at the start of a turn or pinch, so each move applies the whole change
     * from there instead of adding up rounding steps.
     */
    private final Matrix startMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * 12 dp in pixels, for example 24 px at density 2. The drawn circles use it, and the touch
     * area is twice as wide.
     */
    private final float controlRadius;
    private Bitmap picture;
    private boolean inEdit;
    /**
     * False until the picture has been fitted to a non-zero view size. While false, nothing is
     * drawn and touches are not taken.
     */
    private boolean placed;
    private OperationListener<V> listener;
    private int mode = NONE;
    /**
     * lastX and lastY hold the previous drag point. The pivot and the start spacing and angle hold
     * the gesture's starting geometry.
     */
    private float lastX, lastY, pivotX, pivotY, startSpacing, startAngle;

    protected EditableView(Context context) {
        super(context);
        controlRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    protected void setPicture(Bitmap picture) {
        this.picture = picture;
        placed = false;
        place();
        // If the view has no size yet, place does nothing here and onSizeChanged places the
        // picture later.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        place();
    }

    /** Centres the picture, shrunk to fit within 80% of the view when larger, once the view has a size. */
    private void place() {
        if (placed || picture == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For a 2000 by 1000 picture in a 1000 by 800 view, 0.8 times min(0.5, 0.8) gives 0.4,
        // drawn 800 by 400 at (100, 200). A 96 px picture there gives a ratio far above 1, so it
        // stays at scale 1.
        float scale = Math.min(1f, 0.8f * Math.min(getWidth() / (float) picture.getWidth(),
                getHeight() / (float) picture.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - scale * picture.getWidth()) / 2,
                (getHeight() - scale * picture.getHeight()) / 2);
        // Set after the first fit, so later size changes do not undo the user's moves.
        placed = true;
    }

    protected void setListener(OperationListener<V> listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** The picture's corners on the view: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        // Pairs of x and y, so c[0..1] is top left and c[4..5] is bottom right. These are the two
        // control positions.
        float[] points = {0, 0, picture.getWidth(), 0, picture.getWidth(), picture.getHeight(), 0, picture.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null || !placed) {
            return;
        }
        canvas.drawBitmap(picture, matrix, paint);
        if (inEdit) {
            float[] c = corners();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last edge from the bottom-left corner back to the top-left
                // one.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], controlRadius, paint);
            paint.setColor(Color.rgb(0, 160, 80));
            canvas.drawCircle(c[4], c[5], controlRadius, paint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= 2 * controlRadius;
    }

    private boolean onPicture(float x, float y) {
        // Mapping the touch back into bitmap coordinates tests the turned and scaled picture
        // itself, not its bounding box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= picture.getWidth() && p[1] <= picture.getHeight();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the whole gesture to the views below.
        if (picture == null || !placed) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is tested first, so where the two touch areas overlap on a tiny picture,
                // delete wins. Both controls answer only while in edit.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = CONTROL;
                    // The midpoint of the diagonal is the picture's centre, so turning and scaling
                    // keep the centre still.
                    pivotX = (c[0] + c[4]) / 2;
                    pivotY = (c[1] + c[5]) / 2;
                    startMatrix.set(matrix);
                    startSpacing = (float) Math.hypot(x - pivotX, y - pivotY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - pivotY, x - pivotX));
                    return true;
                }
                if (!onPicture(x, y)) {
                    // Refusing ACTION_DOWN means the rest of this gesture goes elsewhere, so a
                    // layer below can be chosen.
                    return false;
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                if (listener != null) {
                    // The unchecked cast holds because V is the concrete subclass itself. onEdit
                    // fires only for a layer not already in edit.
                    listener.onTop((V) this);
                    if (!inEdit) {
                        listener.onEdit((V) this);
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a gesture that began on this picture turns into a pinch, and only when the
                // second finger lands.
                if (mode != NONE && event.getPointerCount() == 2) {
                    mode = PINCH;
                    startMatrix.set(matrix);
                    pivotX = (event.getX(0) + event.getX(1)) / 2;
                    pivotY = (event.getY(0) + event.getY(1)) / 2;
                    startSpacing = MultiTouchListener.spacing(event);
                    startAngle = MultiTouchListener.angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // A drag adds each step's delta to the live matrix, unlike the other modes,
                    // which rebuild it from startMatrix.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == CONTROL) {
                    transform((float) Math.hypot(x - pivotX, y - pivotY),
                            (float) Math.toDegrees(Math.atan2(y - pivotY, x - pivotX)));
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    // The count check skips moves that arrive with fewer than two pointers.
                    transform(MultiTouchListener.spacing(event), MultiTouchListener.angle(event));
                }
                invalidate();
                return true;
            default:
                // A lifted finger ends the gesture; the next one starts anew.
                mode = NONE;
                return true;
        }
    }

    /** Scales and turns the picture from its gesture-start state around the pivot. */
    private void transform(float spacing, float angle) {
        matrix.set(startMatrix);
        // The guard avoids dividing by zero when the control was grabbed exactly at the centre.
        // Pulling from (48, 48) to (96, 96) off the centre gives 135.8 / 67.9 = 2, and the angle
        // is unchanged.
        if (startSpacing > 0) {
            float scale = spacing / startSpacing;
            matrix.postScale(scale, scale, pivotX, pivotY);
        }
        // The turn is the change of angle since the start. Going from (96, 96) to (-96, 96)
        // relative to the pivot is 45 to 135 degrees, a quarter turn.
        matrix.postRotate(angle - startAngle, pivotX, pivotY);
    }
}
