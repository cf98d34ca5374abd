package app.browser.module.homeview.widget.cover;

public interface LocalCoverCallback {
    /** A local cover was deleted. */
    void onLocalCoverCleared();

    /** The add tile was tapped. */
    void onAddClick();
}
