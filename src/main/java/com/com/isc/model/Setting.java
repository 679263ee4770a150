/*
 * Key, value and cache triple built either empty or in one step. The no-argument constructor
 * leaves key at 0 and both strings null.
 */
package com.com.isc.model;

/**
 * One row of the setting table.
 */
public class Setting {
    private int key;
    private String value;
    private String cache;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public Setting() {
    }

    /**
     * Arguments are stored as given, with no null or range check on any of them.
     */
    public Setting(int key, String value, String cache) {
        this.key = key;
        this.value = value;
        this.cache = cache;
    }
}
