/*
 * Callback that receives the name of a server cover that was selected.
 */
package app.browser.module.homeview.widget.cover;

public interface CoverServerListener {
    void onServerCoverSelected(String coverName);
}
