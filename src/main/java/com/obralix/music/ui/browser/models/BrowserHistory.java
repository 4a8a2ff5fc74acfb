/*
 * Plain data holder for one browser history row, built by HistoryBrowserDao from a cursor and read
 * back by it when binding values for a write.
 */
package com.obralix.music.ui.browser.models;

/**
 * Entity mapped to table "HISTORY_BROWSER".
 */
public class BrowserHistory {

    /**
     * Null until insert; the DAO then stores the generated row id here. tabId and time are
     * primitives and map to NOT NULL columns.
     */
    private Long id;
    private long tabId;
    private String title;
    private String url;
    private long time;

    public BrowserHistory(Long id, long tabId, String title, String url, long time) {
        this.id = id;
        this.tabId = tabId;
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public BrowserHistory() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTabId() {
        return this.tabId;
    }

    public void setTabId(long tabId) {
        this.tabId = tabId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
