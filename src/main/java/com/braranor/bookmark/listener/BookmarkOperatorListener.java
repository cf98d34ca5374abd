package com.braranor.bookmark.listener;

public interface BookmarkOperatorListener {
    /** Edit mode ended after an operation. */
    void operatorDone();

    /** How many items the page shows; none means nothing to edit. */
    void operatorEdit(int itemSize);
}
