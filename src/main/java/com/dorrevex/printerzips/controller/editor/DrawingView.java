/*
 * Records finger strokes as paths and replays them on every draw. While drawing is enabled,
 * onTouchEvent starts a path with its own paint on down, extends it on move and ends it on up,
 * then tells the finger-lift listener "paint". onDraw paints each stored path with the paint at
 * the same index.
 */
package com.dorrevex.printerzips.controller.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorrevex.printerzips.controller.callback.FingerLiftListener;

import java.util.ArrayList;

/**
 * The paint layer over the photo. While drawing is enabled each touch from down to up becomes one
 * stroke in the current width and colour; while it is off, touches fall through to the stickers
 * and texts below.
 */
public class DrawingView extends View {

    /**
     * Parallel lists: the path at index i is drawn with the paint at index i, so the two are added
     * together in ACTION_DOWN and nowhere else.
     */
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    /**
     * The stroke under the finger. It is null between an up and the next down, so move and up
     * events without a down are ignored.
     */
    private Path currentPath;
    /**
     * Width and colour are read only at ACTION_DOWN, so changing them affects the next stroke, not
     * the current or earlier ones.
     */
    private float strokeWidth = 8f;
    private int strokeColor = Color.WHITE;
    private boolean drawingEnabled;
    private FingerLiftListener fingerLiftListener;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFingerLiftListener(FingerLiftListener fingerLiftListener) {
        this.fingerLiftListener = fingerLiftListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            // Returning false declines the gesture, so the touch goes on to the views beneath.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke gets its own Paint so later width or colour changes don't restyle
                // earlier strokes. The round join and cap smooth corners and line ends.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(strokeColor);
                currentPath = new Path();
                currentPath.moveTo(x, y);
                paths.add(currentPath);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    // Clearing the path ends the stroke. The listener is told only when a down
                    // started it.
                    currentPath = null;
                    if (fingerLiftListener != null) {
                        fingerLiftListener.onFingerLifter("paint");
                    }
                }
                break;
            default:
                break;
        }
        // Each handled event, including unmatched actions, requests a redraw so the path grows on
        // screen while the finger moves.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
