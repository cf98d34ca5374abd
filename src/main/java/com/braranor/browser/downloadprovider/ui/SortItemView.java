/*
 * A vertical, centred tile that shows the label from its XML sortLabel attribute above a count
 * that starts at 0. A tap tells the listener, if one is set, and always opens SortActivity for
 * that label.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.SortActivity;

/**
 * A category tile: its label and how many downloads it holds. A tap opens the category page.
 */
public class SortItemView extends LinearLayout {
    private final TextView mCount;
    private final String mLabel;
    private ClickListener mListener;

    public interface ClickListener {
        void onItemClick();
    }

    public SortItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Reads the label from XML; recycle returns the TypedArray once it is read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SortItemView);
        mLabel = ta.getString(R.styleable.SortItemView_sortLabel);
        ta.recycle();
        TextView label = new TextView(context);
        label.setText(mLabel);
        mCount = new TextView(context);
        addView(label);
        addView(mCount);
        // Until a caller sets the count, the tile shows 0.
        setSortCount(0);
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick();
            }
            // Runs whether or not a listener is set, after the listener.
            SortActivity.startActivity(getContext(), mLabel);
        });
    }

    public void setOnItemClickListener(ClickListener listener) {
        mListener = listener;
    }

    public void setSortCount(int count) {
        mCount.setText(String.valueOf(count));
    }
}
