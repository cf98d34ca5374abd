/*
 * Holds one home cover's values and whether it is selected, with no checks: unset strings stay
 * null.
 */
package com.braranor.browser.homeview.home.cover;

/**
 * A home cover: a server one (title, image url) or a local one (image file).
 */
public class HomeCoverBean {
    private String title;
    private String url;
    private String filePath;
    /**
     * Starts false, and only setSelected changes it, so the selection state is kept by whoever
     * holds the list of beans.
     */
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
