/*
 * Receives the mode and the exact text of a tapped marked span.
 */
package com.auto.link.textview;

public interface AutoLinkOnClickListener {

    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
