/*
 * Wraps a GestureDetector that reports back to this object. The owner forwards touch events to
 * onTouchEvent, and the detector's fling, confirmed single-tap and double-tap callbacks become
 * calls on the SimpleGestureListener.
 */
package com.dorrevex.printerzips.controller.helper;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events it is given into swipes (up, down, left, right), single taps and double
 * taps for its listener. A swipe must travel at least SWIPE_MIN_DISTANCE pixels at no less than
 * SWIPE_MIN_VELOCITY pixels per second along its main axis.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector detector;
    private final SimpleGestureListener listener;

    public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, this);
        // Registering this as the double-tap listener as well enables onSingleTapConfirmed and
        // onDoubleTap. A single tap is reported only once the double-tap window has passed.
        this.detector.setOnDoubleTapListener(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The first event can be null when the detector did not see the down, so such a fling is
        // ignored.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // The larger displacement picks the axis. With dx 150 and dy -40 the swipe is horizontal,
        // and with a velocityX of at least 100 it reports SWIPE_RIGHT. A dx of 80 is too short and
        // returns false, while exactly 100 passes.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            listener.onSwipe(dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
        } else {
            if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            // Screen y grows downward, so a positive dy is SWIPE_DOWN.
            listener.onSwipe(dy > 0 ? SWIPE_DOWN : SWIPE_UP);
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        listener.onSingleTap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }

    public interface SimpleGestureListener {
        void onSwipe(int direction);

        void onDoubleTap();

        void onSingleTap();
    }
}
