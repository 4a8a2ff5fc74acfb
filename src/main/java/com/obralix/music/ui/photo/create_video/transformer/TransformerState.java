/*
 * Holds the inputs and position of one transform job in static fields, reached through the single
 * INSTANCE. Any code that reads through INSTANCE sees the values that another part of the program
 * set. The setters store the references exactly as passed, and the list getters cast the wildcard
 * lists back to concrete element types. clear returns every field to its starting state: null,
 * with count at zero.
 */
package com.obralix.music.ui.photo.create_video.transformer;

import android.net.Uri;
import android.util.Size;

import com.obralix.music.ui.photo.merge_image.EffectType;

import java.io.File;
import java.util.List;

public final class TransformerState {

    public static final TransformerState INSTANCE = new TransformerState();

    private static List<? extends Uri> uris = null;
    private static File outputFile = null;
    private static Uri uri = null;
    /**
     * A boxed Integer, so null can mean unset, unlike count, which starts at zero.
     */
    private static Integer index = null;
    private static int count = 0;
    private static List<? extends EffectType> effects = null;
    private static Size size;

    private TransformerState() {
    }

    public Uri getUri() {
        return uri;
    }

    public List<EffectType> getEffects() {
        // Unchecked cast that returns the stored list itself, so a caller's changes to it show
        // through to every other reader.
        return (List<EffectType>) effects;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public Size getSize() {
        return size;
    }

    public Integer getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public List<Uri> getUris() {
        return (List<Uri>) uris;
    }

    public void setUri(Uri uri) {
        // this.uri names the static field, so the value is shared by every reader, not held per
        // object.
        this.uri = uri;
    }

    public void setEffects(List<? extends EffectType> effects) {
        this.effects = effects;
    }

    public void setOutputFile(File file) {
        outputFile = file;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUris(List<? extends Uri> uris) {
        this.uris = uris;
    }

    /**
     * Without this call, the next job reads whatever the previous one left in these static fields.
     */
    public void clear() {
        uris = null;
        outputFile = null;
        uri = null;
        index = null;
        count = 0;
        effects = null;
        size = null;
    }
}
