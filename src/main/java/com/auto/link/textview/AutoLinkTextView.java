/*
 * A TextView that colours each case-insensitive match of a custom regex. When a listener is set or
 * underlining is on, each match also becomes a clickable span that reports its text. setText saves
 * the unmarked text in plainText, which lets the regex setters mark it again. Matches are marked
 * only after setAutoLinkModes has been given at least one mode. Colour, minimum length and
 * underline are read inside setText.
 */
package com.auto.link.textview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that colours the parts of its text matching a custom regex (search keywords, a link
 * in a dialog) and reports taps on them. The regex is set first, the text after it.
 */
public class AutoLinkTextView extends AppCompatTextView {

    /**
     * Only checked for being non-empty; which modes it holds does not change what is marked.
     */
    private AutoLinkMode[] autoLinkModes;
    private String customRegex;
    /**
     * Matches shorter than this many characters are not marked.
     */
    private int customRegexMinLength;
    private int customModeColor = Color.BLUE;
    private boolean underLine;
    private AutoLinkOnClickListener autoLinkOnClickListener;
    /**
     * The last text given to setText, without spans, so the text can be marked again under a new
     * regex.
     */
    private CharSequence plainText;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoLinkModes(AutoLinkMode... autoLinkModes) {
        this.autoLinkModes = autoLinkModes;
    }

    public void setCustomModeColor(int customModeColor) {
        this.customModeColor = customModeColor;
    }

    public void setCustomRegexMinLength(int customRegexMinLength) {
        this.customRegexMinLength = customRegexMinLength;
    }

    /**
     * Sets the custom regex and marks the current text with it.
     */
    public void setCustomRegex(String regex) {
        customRegex = regex;
        // setText(CharSequence) goes through the override below, so the stored plain text is
        // marked again. Before any text has been set this passes null, which shows as empty text.
        setText(plainText);
    }

    /**
     * Clears the custom regex, so the text shows without marks.
     */
    public void clearCustomRegex() {
        customRegex = null;
        setText(plainText);
    }

    /**
     * Underlines the marked parts.
     */
    public void enableUnderLine() {
        underLine = true;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        autoLinkOnClickListener = listener;
        // LinkMovementMethod passes touches on to ClickableSpans; without it, onClick would never
        // run.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        plainText = text;
        // With nothing to mark, the text is shown as given. plainText is already saved, so a later
        // regex can still mark it.
        if (text == null || TextUtils.isEmpty(customRegex) || autoLinkModes == null || autoLinkModes.length == 0) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text.toString());
        // The pattern is compiled again on each call, and case is ignored, so the regex "rock"
        // marks both "Rock" and "ROCK".
        Matcher matcher = Pattern.compile(customRegex, Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find()) {
            // With a minimum of 3 and the regex "a+", "aa" is skipped and "aaa" is marked.
            if (matcher.end() - matcher.start() < customRegexMinLength) continue;
            final String matched = matcher.group();
            spannable.setSpan(new ForegroundColorSpan(customModeColor), matcher.start(), matcher.end(), 0);
            // A clickable span is added only when it has work to do: report a tap or draw an
            // underline. Its updateDrawState also sets the colour to customModeColor instead of
            // the link colour.
            if (autoLinkOnClickListener != null || underLine) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (autoLinkOnClickListener != null) {
                            autoLinkOnClickListener.onAutoLinkTextClick(AutoLinkMode.MODE_CUSTOM, matched);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(customModeColor);
                        ds.setUnderlineText(underLine);
                    }
                }, matcher.start(), matcher.end(), 0);
            }
        }
        super.setText(spannable, BufferType.SPANNABLE);
        plainText = text;
    }
}
