package com.calsaro.doubleexplosure.MultiTouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger, and pinch-scales and turns it with two. It works on
 * the view's translation, scale and rotation, from screen (raw) coordinates, so the view's own
 * transform does not disturb the measurements.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private float downX, downY, startTranslationX, startTranslationY;
    private float startSpacing, startAngle, startScale, startRotation;
    private boolean pinching;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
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
                    if (startSpacing > 10f) {
                        float scale = startScale * spacing(event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    view.setRotation(startRotation + angle(event) - startAngle);
                } else if (!pinching) {
                    view.setTranslationX(startTranslationX + event.getRawX() - downX);
                    view.setTranslationY(startTranslationY + event.getRawY() - downY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view drags again from where it is now.
                pinching = false;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                startDrag(view, event.getRawX(remaining), event.getRawY(remaining));
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(View view, float rawX, float rawY) {
        downX = rawX;
        downY = rawY;
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
    }

    public static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getRawX(0) - event.getRawX(1), event.getRawY(0) - event.getRawY(1));
    }

    public static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getRawY(0) - event.getRawY(1),
                event.getRawX(0) - event.getRawX(1)));
    }
}
