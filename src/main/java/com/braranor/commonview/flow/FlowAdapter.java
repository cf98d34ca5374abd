/*
 * Holds the item list and one change callback, which TagFlowLayout installs. setData and
 * notifyDataChanged both fire that callback so the layout rebuilds its views.
 */
package com.braranor.commonview.flow;

import android.view.View;

import java.util.List;

/**
 * Makes the views of a TagFlowLayout from a list of items.
 */
public abstract class FlowAdapter<T> {
    private List<T> mData;
    private Runnable mOnDataChanged;

    public FlowAdapter(List<T> data) {
        mData = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        // A null list counts as empty, so TagFlowLayout then asks getItem for nothing.
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (mOnDataChanged != null) {
            mOnDataChanged.run();
        }
    }

    /**
     * Only one callback is kept, so a second TagFlowLayout given the same adapter takes the
     * callback over from the first.
     */
    void setOnDataChanged(Runnable onDataChanged) {
        mOnDataChanged = onDataChanged;
    }
}
