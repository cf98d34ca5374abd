/*
 * Measures and lays out children with the same line-breaking rule, which keeps both passes in
 * step. A child opens a new line when it is the first, or when its width with margins would pass
 * the inner width. onMeasure stops at the line limit and reports overflow. onLayout gives an empty
 * rect to a child that would open a line past the limit. Children need MarginLayoutParams, which
 * the generate methods provide.
 */
package com.braranor.commonview.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in lines, up to a line limit; children past the limit are
 * not shown, and the listener hears that the lines overflow.
 */
public class FlowLayout extends ViewGroup {
    private int mLimitLineCount = Integer.MAX_VALUE;
    private OnExpandShowListener mExpandShowListener;

    public interface OnExpandShowListener {
        void onExpandShow(boolean newLine);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLimitLineCount(int count) {
        mLimitLineCount = count;
        requestLayout();
    }

    public void setOnExpandShowListener(OnExpandShowListener listener) {
        mExpandShowListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        boolean overflow = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With width used set to 0, each child may take the whole width minus padding and its
            // own margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || lineWidth + w > maxWidth) {
                // A limit of 0 stops at the first child, so nothing is counted or shown.
                if (lines == mLimitLineCount) {
                    overflow = true;
                    break;
                }
                lines++;
                // The height of the line just closed is added when a new one opens; the first time
                // it is 0. The last line is added after the loop.
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // With no children, the height is just the vertical padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // The width always takes the spec size, even under wrap_content. resolveSize caps the
        // height at an AT_MOST spec and takes an EXACTLY one as it is.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        if (overflow && mExpandShowListener != null) {
            // Posted, not called, so listener code may change the layout outside measure. It fires
            // after every measure pass that overflows, so it can come more than once, and newLine
            // is always true here.
            post(() -> mExpandShowListener.onExpandShow(true));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Equals the measured width minus both paddings, the same bound onMeasure used, because
        // the measured width is the spec size.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (lines == 0 || x + w > maxRight) {
                if (lines == mLimitLineCount) {
                    // A zero rect at 0,0 keeps the child attached but with no size, so nothing
                    // shows.
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                lines++;
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            // The line height includes vertical margins, as in onMeasure, so the lines stack at
            // the heights that were measured.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Other params fail this check and are converted by generateLayoutParams(p), which keeps the
     * MarginLayoutParams casts in both passes valid.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
