/*
 * Holds one SEARCH_HISTORY row. text and type are object types so they can carry the NULL their
 * columns allow, while timestamp is a primitive matching its NOT NULL column.
 */
package com.obralix.music.data.models;

/**
 * Entity mapped to table "SEARCH_HISTORY".
 */
public class SearchHistory {

    private Long id;
    private String text;
    private long timestamp;
    /**
     * Null when the row's TYPE column is NULL; SearchHistoryDao then leaves parameter 4 unbound.
     */
    private Integer type;

    public SearchHistory(Long id, String text, long timestamp, Integer type) {
        this.id = id;
        this.text = text;
        this.timestamp = timestamp;
        this.type = type;
    }

    public SearchHistory() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
