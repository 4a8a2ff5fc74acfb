package com.obralix.music.ui.custom.glide.audiocover;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Teaches Glide to load AudioFileCover models. Glide 3 finds it through the manifest entry
 * &lt;meta-data android:name="com.obralix.music.ui.custom.glide.audiocover.AudioCoverGlideModule"
 * android:value="GlideModule"/&gt;.
 */
public class AudioCoverGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(AudioFileCover.class, InputStream.class, new AudioFileCoverLoader.Factory());
    }
}
