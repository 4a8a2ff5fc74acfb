/*
 * Declares three callbacks for a transform: a float progress, an exception, and completion.
 */
package com.obralix.music.ui.photo.create_video.transformer;

public interface TransformListener {

    void onProgress(float progress);

    void onError(Exception e);

    void onTransformCompleted();
}
