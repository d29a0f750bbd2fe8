/*
 * Draws one orange circle at the view's centre that grows from nothing to half the shorter side
 * while it fades out, over 1.5 seconds and repeating until the view is detached. The animator
 * writes the progress into fraction and redraws; onDraw derives both size and transparency from
 * it.
 */
package com.veldavo.povarenok.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circles that grow from the centre and fade, repeated while the alarm sounds.
 */
public class ARippleBackground extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fraction;
    private ValueAnimator animator;

    public ARippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF9800);
    }

    public void startRippleAnimation() {
        // fraction runs from 0 to 1 on each 1500 ms pass and starts again at 0.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Stops the endless animation so that it no longer redraws a detached view.
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Transparency and radius both follow fraction: at 0.5 on a 200x300 view, alpha is 127 and
        // the radius is 50.
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, fraction * Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
