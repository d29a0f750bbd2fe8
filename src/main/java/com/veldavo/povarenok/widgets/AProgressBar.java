/*
 * Draws a horizontal progress bar made of a filled strip, a centered row of round dots and a
 * bitmap thumb that slides along the row according to a progress value treated as a percentage.
 * onMeasure derives the dot count, the centered side padding and the vertical offset from the
 * measured width and resource dimensions, and onDraw uses those fields, so nothing is drawn
 * correctly before a measure pass. setProgress stores the value and invalidates.
 * setProgressAnimated drives setProgress through one ValueAnimator that is created on first use
 * and reused afterwards, and detaching the view cancels it.
 */
package com.veldavo.povarenok.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.veldavo.povarenok.R;

public class AProgressBar extends View {
    /**
     * Stays 0 until onMeasure runs, so onDraw draws no dots before the first measure.
     */
    private int mDotCount = 0;
    private int mProgress = 0;

    /**
     * Minimum side padding from resources, used only to decide how many dots fit;
     * mPaddingLeftToRight is the padding actually used for drawing.
     */
    private int mMinPaddingLeftToRight;
    private int mPaddingLeftToRight;
    private int mTopPaddingThumb;
    private int mDistanceBetweenDots;
    private int mBodyHeight;
    private int mDotSize;
    private int mThumbWidth;
    private int mThumbHeight;

    private int mWidth;
    private Bitmap mThumb;
    private Paint mPaintBackground;
    private Paint mPaintSelected;
    private Paint mPaintUnselected;
    private ValueAnimator animator;
    private boolean animate = true;

    private static final AccelerateDecelerateInterpolator DEFAULT_INTERPOLATER = new AccelerateDecelerateInterpolator();

    public AProgressBar(Context context) {
        super(context);
        init();
    }

    public AProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, so sizes and paints are ready before the first measure; the dot
     * and bar sizes are pixel values from dimension resources, truncated to int.
     */
    private void init() {
        final Resources resources = getResources();
        mThumb = BitmapFactory.decodeResource(resources, R.drawable.ic_pb_indicator);

        mThumbHeight = mThumb.getHeight();
        mThumbWidth = mThumb.getWidth();

        mBodyHeight = (int) resources.getDimension(R.dimen.pb_h);

        mMinPaddingLeftToRight = (int) resources.getDimension(R.dimen.pb_padding);
        mPaddingLeftToRight = mMinPaddingLeftToRight;
        mDistanceBetweenDots = (int) resources.getDimension(R.dimen.pb_dot_padding);
        mDotSize = (int) resources.getDimension(R.dimen.pb_dot_size);

        mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBackground.setColor(Color.parseColor("#cdd2cb"));
        mPaintBackground.setStyle(Paint.Style.FILL);

        mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSelected.setColor(getContext().getResources().getColor(R.color.green_splash));
        mPaintSelected.setStyle(Paint.Style.FILL);

        mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintUnselected.setColor(Color.parseColor("#9da598"));
        mPaintSelected.setStyle(Paint.Style.FILL);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = this.getMeasuredWidth();
        // Whole dots that fit inside the minimum padding, each taking a dot plus one gap; e.g.
        // width 400, padding 20, dot 8, gap 12 gives (400 - 40) / 20 = 18 dots.
        mDotCount = (mWidth - (mMinPaddingLeftToRight * 2)) / (mDotSize + mDistanceBetweenDots);
        // Vertical offset of the strip so that the bottom of each dot lines up with the bottom of
        // the thumb drawn at y 0; e.g. thumb 30, dot 8, body 20 gives 30 - 8 - 6 = 16, and the
        // dots then span 22 to 30.
        mTopPaddingThumb = mThumbHeight - mDotSize - ((mBodyHeight - mDotSize) / 2);
        // Recompute the side padding so that the row of dots is centered
        mPaddingLeftToRight = (mWidth - ((mDotCount * (mDotSize + mDistanceBetweenDots)) - mDistanceBetweenDots)) / 2;

        // The height adds the thumb offset above the strip so the thumb, drawn from the top edge,
        // is not clipped.
        this.setMeasuredDimension(mWidth, mBodyHeight + mTopPaddingThumb);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        canvas.drawRect(0, mTopPaddingThumb, mWidth, mBodyHeight + mTopPaddingThumb, mPaintBackground);

        for (int i = 0; i < mDotCount; ++i) {
            // Centre x of dot i is padding + half a dot + i steps of dot plus gap; for i equal to
            // 0 the added term would be zero anyway.
            int x = mPaddingLeftToRight + mDotSize / 2;
            if (i != 0) {
                x += (i * (mDotSize + mDistanceBetweenDots));
            }
            int y = mTopPaddingThumb + ((mBodyHeight - mDotSize) / 2) + mDotSize / 2;
            canvas.drawCircle(x, y, mDotSize / 2, isOn(i) ? mPaintSelected : mPaintUnselected);
        }

        // The thumb's left edge starts a third of its width before the first dot and moves across
        // the row width by the progress fraction; e.g. padding 26, thumb 30, width 400, progress
        // 50 gives 26 - 10 + 348 * 0.5 = 190.
        int offset = (int) (mPaddingLeftToRight - mThumbWidth / 3 + ((mWidth - (mPaddingLeftToRight * 2)) * getPosition()));
        canvas.drawBitmap(mThumb, offset, 0, null);
        super.onDraw(canvas);
    }

    /**
     * Dot i is lit when its fraction of the row is at or below the progress fraction; with 18 dots
     * and progress 50, dots 0 through 9 are lit, and dot 0 is lit at progress 0.
     */
    private boolean isOn(int i) {
        float selectedDotPosition = ((float) i) / (float) mDotCount;
        float currentProgressPoistion = getPosition();
        return selectedDotPosition <= currentProgressPoistion;
    }

    private float getPosition() {
        return mProgress / 100f;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Falls back to an immediate setProgress when animation is off or the platform predates
     * ValueAnimator.
     */
    public synchronized void setProgressAnimated(int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!animate) {
                setProgress(progress);
            } else {
                // Cancelling is posted to the main looper, so it runs before the start posted
                // further down in the same call.
                if (animator != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                animator.cancel();
                            }
                        }
                    });
                }
                // The first call starts the animator right away from the current progress; its
                // update listener feeds each animated value into setProgress.
                if (animator == null) {
                    animator = ValueAnimator.ofInt(getProgress(), progress);
                    animator.setInterpolator(DEFAULT_INTERPOLATER);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                setProgress((Integer) animation.getAnimatedValue());
                            }
                        }
                    });
                    animator.start();
                } else {
                    // Later calls retarget the existing animator from the current progress to the
                    // new value and restart it on the main looper after the queued cancel.
                    animator.setIntValues(getProgress(), progress);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                animator.start();
                            }
                        }
                    });
                }
            }
        } else {
            setProgress(progress);
        }
    }

    public void setProgress(final int progress) {
        mProgress = progress;
        invalidate();
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running animation so update callbacks do not keep calling setProgress after
        // the view leaves the window.
        if (animator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animator.cancel();
        }
    }
}
