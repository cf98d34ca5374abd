/*
 * A ScrollView that does not scroll on its own to bring a focused or requested child rectangle
 * into view, because it reports a zero scroll delta for that case; the user can still scroll it as
 * usual.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ForbidScrollView extends ScrollView {
    public ForbidScrollView(Context context) {
        super(context);
    }

    public ForbidScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForbidScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Zero makes every child rectangle count as already on screen.
        return 0;
    }
}
