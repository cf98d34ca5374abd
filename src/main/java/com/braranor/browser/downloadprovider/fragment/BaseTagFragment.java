package com.braranor.browser.downloadprovider.fragment;

/**
 * A tab of the tag page: its downloads, with an edit mode reported to the TagListener.
 */
public abstract class BaseTagFragment extends BaseDownloadFragment {
    protected TagListener mTagListener;

    public interface TagListener {
        void selectedCount(int count, boolean isSelectedAll);

        void onModelChanged(int model);
    }

    public void setOnTagListener(TagListener listener) {
        mTagListener = listener;
    }

    public abstract void fraToEdit();

    public abstract void fraToCancel();

    public abstract void fraToDelete();

    public abstract void fraToSelectedAll();
}
