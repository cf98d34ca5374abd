/*
 * Edits the tag of one download in a single-line field. setDownloadInfo must come before show. The
 * field starts with the current tag, and confirming writes the trimmed text back into that same
 * object before passing it to the listener.
 */
package com.braranor.browser.downloadprovider.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;

/**
 * Edits a download's tag; the listener gets the download with its new tag.
 */
public class TagDialog {
    private final Activity mActivity;
    private TagDialogListener mListener;
    private EDownloadInfo mInfo;

    public interface TagDialogListener {
        void refreshTag(EDownloadInfo info);
    }

    public TagDialog(Activity activity) {
        mActivity = activity;
    }

    public void setTagDialogListener(TagDialogListener listener) {
        mListener = listener;
    }

    public void setDownloadInfo(EDownloadInfo info) {
        mInfo = info;
    }

    public void show() {
        // Captures the info at show time, so a later setDownloadInfo does not change this dialog.
        final EDownloadInfo info = mInfo;
        final EditText input = new EditText(mActivity);
        input.setId(R.id.tag_input);
        input.setSingleLine();
        input.setText(info.getTag());
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.edit_tag)
                .setView(input)
                .setPositiveButton(R.string.confirm_notice, (dialog, which) -> {
                    // Trims the text, so "  work " is saved as "work" and a blank entry becomes
                    // "". The object is changed even when no listener is set.
                    info.setTag(input.getText().toString().trim());
                    if (mListener != null) {
                        mListener.refreshTag(info);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
