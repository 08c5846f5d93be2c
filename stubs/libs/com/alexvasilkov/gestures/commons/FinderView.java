/*
 * Stand-in for com.alexvasilkov.gestures.commons.FinderView of gesture-views (the rest of the
 * served library 2.5.2 stays in use; tools/android_build.py leaves out the library's own
 * FinderView). The app also calls setPaintStrokePathEffect, which the served view lacks.
 * Written from the app's calls: it dims the view outside the movement area of the given Settings
 * (the crop frame, placed as the library places it) and draws the frame's border with the
 * stroke paint, a rectangle or, when rounded, an oval.
 */
package com.alexvasilkov.gestures.commons;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.utils.GravityUtils;

public class FinderView extends View {
    private static final int BACK_COLOR = Color.argb(128, 0, 0, 0);
    private static final long ANIMATION_DURATION = 300L;

    private final RectF rect = new RectF();
    private final Rect area = new Rect();
    private final Path path = new Path();
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Settings settings;
    private boolean rounded;
    private ValueAnimator animator;

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(Color.WHITE);
        paintStroke.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
        update(false);
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    public void setPaintStrokePathEffect(PathEffect effect) {
        paintStroke.setPathEffect(effect);
        invalidate();
    }

    /**
     * Moves the frame to the movement area of the settings, at once or animated.
     */
    public void update(boolean animate) {
        if (animator != null) animator.cancel();
        if (settings == null || !settings.hasViewportSize()) {
            rect.setEmpty();
            invalidate();
            return;
        }
        GravityUtils.getMovementAreaPosition(settings, area);
        area.offset(getPaddingLeft(), getPaddingTop());
        if (!animate || rect.isEmpty()) {
            rect.set(area);
            invalidate();
            return;
        }
        final RectF from = new RectF(rect);
        final RectF to = new RectF(area);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            rect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                    from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        update(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rect.isEmpty()) return;
        path.reset();
        if (rounded) {
            path.addOval(rect, Path.Direction.CW);
        } else {
            path.addRect(rect, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipOutPath(path);
        canvas.drawColor(BACK_COLOR);
        canvas.restore();
        canvas.drawPath(path, paintStroke);
    }
}
