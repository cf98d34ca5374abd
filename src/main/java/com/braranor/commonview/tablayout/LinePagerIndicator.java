/*
 * Keeps the line as a left and a right x position and draws it as a rect mLineHeight tall at the
 * bottom. The height starts at 0, so nothing shows until setLineHeight. onPageSelected works out
 * the target ends from the title's centre and the mode. The first call jumps there; later calls
 * move each end through its own interpolator on one ValueAnimator with the default duration.
 */
package com.braranor.commonview.tablayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A line under the selected title. It slides to a newly selected title, its left end timed by the
 * start interpolator and its right end by the end interpolator.
 */
public class LinePagerIndicator extends View implements PagerIndicator {
    /** The line is as wide as its title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line is setLineWidth wide, centred under its title. */
    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private float mLeft;
    private float mRight;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setStartInterpolator(Interpolator interpolator) {
        mStartInterpolator = interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        mEndInterpolator = interpolator;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    /**
     * Only the first colour is used, and at least one must be given.
     */
    public void setColors(int... colors) {
        mPaint.setColor(colors[0]);
    }

    @Override
    public void onPageSelected(View titleView) {
        float centre = titleView.getLeft() + titleView.getWidth() / 2f;
        // Any mode other than MODE_EXACTLY behaves as match-edge. Example: a title at left 100 and
        // 80 wide gives 100..180; with MODE_EXACTLY and line width 40 it gives 120..160.
        float half = mMode == MODE_EXACTLY ? mLineWidth / 2 : titleView.getWidth() / 2f;
        final float fromLeft = mLeft;
        final float fromRight = mRight;
        final float toLeft = centre - half;
        final float toRight = centre + half;
        // True at first, when both ends are still 0, and also after a jump to a zero-width line,
        // so these cases jump with no animation.
        if (fromRight <= fromLeft) {
            mLeft = toLeft;
            mRight = toRight;
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            // At fraction 0.5 with linear interpolators, a move from 100..180 to 300..380 is at
            // 200..280. Different interpolators let one end lead, so the line stretches or shrinks
            // while it moves.
            mLeft = fromLeft + (toLeft - fromLeft) * mStartInterpolator.getInterpolation(fraction);
            mRight = fromRight + (toRight - fromRight) * mEndInterpolator.getInterpolation(fraction);
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect spans the view's bottom mLineHeight pixels.
        canvas.drawRect(mLeft, getHeight() - mLineHeight, mRight, getHeight(), mPaint);
    }
}
