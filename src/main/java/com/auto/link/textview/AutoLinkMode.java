package com.auto.link.textview;

/**
 * Kinds of text an AutoLinkTextView marks; the app uses the custom (regex) kind.
 */
public enum AutoLinkMode {
    MODE_CUSTOM
}
