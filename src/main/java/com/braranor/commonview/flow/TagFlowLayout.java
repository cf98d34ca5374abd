/*
 * setAdapter installs rebuild as the adapter's change callback and builds at once. Each rebuild
 * drops every child and asks the adapter for a fresh view per item. It wires click and long click
 * to this layout's listeners, with the item's position.
 */
package com.braranor.commonview.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose children come from a FlowAdapter, with tag click and long click.
 */
public class TagFlowLayout extends FlowLayout {
    private FlowAdapter<?> mAdapter;
    private OnTagClickListener mOnTagClickListener;
    private OnTagLongClickListener mOnTagLongClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnTagLongClickListener {
        boolean onTagLongClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter must not be null. Listeners may be set before or after this, because the
     * handlers read the fields at click time.
     */
    public void setAdapter(FlowAdapter<?> adapter) {
        mAdapter = adapter;
        adapter.setOnDataChanged(this::rebuild);
        rebuild();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setOnTagLongClickListener(OnTagLongClickListener listener) {
        mOnTagLongClickListener = listener;
    }

    private <T> void addTags(FlowAdapter<T> adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each view keeps the position it had when it was built; this stays right because
            // every data change rebuilds all views.
            final int position = i;
            View view = adapter.getView(this, position, adapter.getItem(position));
            view.setOnClickListener(v -> {
                if (mOnTagClickListener != null) {
                    // The click listener's return value is not used.
                    mOnTagClickListener.onTagClick(v, position, this);
                }
            });
            // The long click counts as handled only when a listener exists and returns true;
            // otherwise the system treats it as not handled.
            view.setOnLongClickListener(v -> mOnTagLongClickListener != null
                    && mOnTagLongClickListener.onTagLongClick(v, position, this));
            addView(view);
        }
    }

    private void rebuild() {
        // Removing and adding views requests a new layout, so FlowLayout measures the new tags
        // again under the same line limit.
        removeAllViews();
        addTags(mAdapter);
    }
}
