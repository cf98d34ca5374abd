/*
 * Holds one row of the downloads table as plain fields. EDownloadInfoDao fills these fields when
 * reading and writes them back in column order. While a download runs, the download service
 * changes the status, sizes and MIME type on the same object, and the screens read them to draw
 * progress. Only actionSelected lives outside the table.
 */
package com.braranor.browser.downloadprovider.dao;

/**
 * One download: its row in the downloads database. The id is also the download id.
 */
public class EDownloadInfo {
    /**
     * Null until the row is inserted; the DAO then writes the new row id back.
     */
    private Long id;
    private String url;
    private String file_name;
    private String save_path;
    private String mime_type;
    /**
     * Holds one of the DownloadStatusUtils codes.
     */
    private int current_status;
    /**
     * Stored in the table as 1 or 0.
     */
    private boolean is_notification_shown;
    private String tag;
    private String file_type;
    private String privacy_id;
    private String cookie;
    private String user_agent;
    private String referer;
    /**
     * 0 when the server gave no length; set to the received byte count when a download succeeds.
     */
    private long total_size;
    /**
     * Bytes written to the file so far; a resumed download asks for the range starting here,
     * capped at the file's length.
     */
    private long current_size;
    private long create_time;

    /** In memory only: the row is selected on the downloads screen. */
    private boolean actionSelected;

    public EDownloadInfo() {
    }

    /**
     * Arguments follow the table's column order, id first and create_time last.
     */
    public EDownloadInfo(Long id, String url, String file_name, String save_path, String mime_type,
                         int current_status, boolean is_notification_shown, String tag, String file_type,
                         String privacy_id, String cookie, String user_agent, String referer,
                         long total_size, long current_size, long create_time) {
        this.id = id;
        this.url = url;
        this.file_name = file_name;
        this.save_path = save_path;
        this.mime_type = mime_type;
        this.current_status = current_status;
        this.is_notification_shown = is_notification_shown;
        this.tag = tag;
        this.file_type = file_type;
        this.privacy_id = privacy_id;
        this.cookie = cookie;
        this.user_agent = user_agent;
        this.referer = referer;
        this.total_size = total_size;
        this.current_size = current_size;
        this.create_time = create_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDownloadId() {
        // A row not yet inserted gives -1, and id 42 gives 42. The id is narrowed by intValue, so
        // ids map one to one only within int range.
        return id == null ? -1 : id.intValue();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getSave_path() {
        return save_path;
    }

    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public int getCurrent_status() {
        return current_status;
    }

    public void setCurrent_status(int current_status) {
        this.current_status = current_status;
    }

    public boolean getIs_notification_shown() {
        return is_notification_shown;
    }

    public void setIs_notification_shown(boolean is_notification_shown) {
        this.is_notification_shown = is_notification_shown;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getPrivacy_id() {
        return privacy_id;
    }

    public void setPrivacy_id(String privacy_id) {
        this.privacy_id = privacy_id;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public long getTotal_size() {
        return total_size;
    }

    public void setTotal_size(long total_size) {
        this.total_size = total_size;
    }

    public long getCurrent_size() {
        return current_size;
    }

    public void setCurrent_size(long current_size) {
        this.current_size = current_size;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /** Resets the progress so the download starts over. */
    public void setCurrentProgress() {
        // Clears only the byte count; total size, status and the file on disk stay as they are.
        // The next download then sends no Range header and writes from the start.
        this.current_size = 0;
    }

    public boolean isActionSelected() {
        return actionSelected;
    }

    public void setActionSelected(boolean actionSelected) {
        this.actionSelected = actionSelected;
    }
}
