/*
 * Callback that receives one boolean, enable, when swipe-back changes.
 */
package app.browser.module.homeview.widget.cover;

public interface SwipeBackListener {
    void onSwipeBackChanged(boolean enable);
}
