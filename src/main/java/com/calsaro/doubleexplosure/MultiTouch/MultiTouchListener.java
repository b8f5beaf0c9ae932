/*
 * Turns touch events on one view into changes of its translation, scale and rotation. Every event
 * is first copied and mapped into the parent's coordinates. startDrag and the pinch branch record
 * the state when a gesture starts, and ACTION_MOVE applies the change since then. Lifting one of
 * two fingers hands control back to dragging with the finger that stays.
 */
package com.calsaro.doubleexplosure.MultiTouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger, and pinch-scales and turns it with two. It works on
 * the view's translation, scale and rotation, measuring the fingers in the parent's coordinates,
 * which the view's own transform does not change.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * State when the current drag began: the finger position in parent coordinates and the view's
     * translation at that moment.
     */
    private float downX, downY, startTranslationX, startTranslationY;
    /**
     * State when the second finger came down; the pinch scales and turns relative to these.
     */
    private float startSpacing, startAngle, startScale, startRotation;
    private boolean pinching;

    @Override
    public boolean onTouch(View view, MotionEvent viewEvent) {
        // A copy, so the caller's event is left unchanged; it is recycled at the end.
        MotionEvent event = MotionEvent.obtain(viewEvent);
        // The view's matrix plus its left and top map view-local points into the parent. If points
        // stayed view-local, the finger would seem to stand still as the view follows it.
        event.transform(view.getMatrix());
        event.offsetLocation(view.getLeft(), view.getTop());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third one is ignored.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    startSpacing = spacing(event);
                    startAngle = angle(event);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    // With the fingers under 10 pixels apart the ratio would jump wildly, so only
                    // rotation is applied then.
                    if (startSpacing > 10f) {
                        // Scale follows the ratio of spacings: fingers 100 px apart at the start
                        // and 150 now, with a start scale of 1, give 1.5.
                        float scale = startScale * spacing(event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    view.setRotation(startRotation + angle(event) - startAngle);
                } else if (!pinching) {
                    // Moving the finger from x 100 to 130 adds 30 to the translation recorded when
                    // the drag began.
                    view.setTranslationX(startTranslationX + event.getX() - downX);
                    view.setTranslationY(startTranslationY + event.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view drags again from where it is now.
                pinching = false;
                // getActionIndex is the lifted pointer; of two pointers, the other one is at index
                // 0 or 1.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                startDrag(view, event.getX(remaining), event.getY(remaining));
                break;
            default:
                break;
        }
        event.recycle();
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    private void startDrag(View view, float x, float y) {
        downX = x;
        downY = y;
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
    }

    /** The distance between the first two pointers. */
    public static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** The angle of the line from the second pointer to the first, in degrees. */
    public static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
