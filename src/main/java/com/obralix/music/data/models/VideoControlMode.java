/*
 * Maps the two video control modes to int codes 0 and 1 and to lowercase names.
 */
package com.obralix.music.data.models;

public enum VideoControlMode {
    EDGE(0, "edge"),
    TOP(1, "top");

    private final int value;
    private final String name;

    VideoControlMode(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Any code other than 0, including unknown ones, yields TOP.
     */
    public static VideoControlMode get(int value) {
        if (value == EDGE.getValue()) {
            return EDGE;
        }
        return TOP;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
