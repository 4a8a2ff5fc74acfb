/*
 * Wraps the four Android audio effects (equalizer, bass boost, virtualizer and preset reverb) for
 * one audio session and keeps their settings in the private "audio_effects" preferences. The
 * constructor and reinitialize create each effect independently, so an effect that fails to build
 * stays null. Both then apply the saved enabled flag and call restoreEffects to push the stored
 * values back into the effects. The strength and reverb setters write to the effect and then to
 * preferences, while usePreset and resetBands store the selected preset and custom band levels
 * under keys built by bandKey. Code that toggles, swaps or releases effects holds the shared lock,
 * and switching to custom levels animates the bands through the Handler in sixteen steps.
 */
package audio.equalizer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.Looper;

import com.utility.DebugLog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class EqualizerController {

    private static final String KEY_BASS_BOOST_STRENGTH = "bassboost";
    private static final String KEY_VIRTUALIZER_STRENGTH = "virtualizer";
    private static final String KEY_PRESET_REVERB = "presetreverb";
    private static final String KEY_SELECTED_PRESET = "eq_preset";

    /**
     * Prefix for per-band level keys; bandKey appends the preset index and the band index, so
     * preset -1, band 2 gives "custom_band:-1:2".
     */
    private static final String BAND_ANIMATION_AMOUNTS = "custom_band:";

    private static final String KEY_EQUALIZER_ENABLED = "enabled";

    private static final String SHARED_PREFERENCES_NAME = "audio_effects";

    private final Context context;
    /**
     * Volatile so that the replacements and nulls written by reinitialize and releaseEffects on
     * background threads are visible to readers on other threads. Any of these four fields may be
     * null when creating or recreating that effect failed.
     */
    private volatile BassBoost bassBoost;
    private volatile Virtualizer virtualizer;
    private volatile Equalizer equalizer;
    private volatile PresetReverb presetReverb;
    /**
     * Fallback band level range returned by getBandLevelRange when the equalizer cannot report
     * one; each successful query overwrites it.
     */
    private short[] bandLevelLimits = new short[]{-15, 15};
    /**
     * Runs the delayed band-animation steps posted by animateBandLevels; usePreset clears its
     * queue before starting a new animation.
     */
    private final Handler handler;
    /**
     * Guards enabling, strength and reverb changes, release and reinitialization so they do not
     * interleave.
     */
    private final Object lock = new Object();

    /**
     * Each effect is built at priority 10 on the given session inside its own try, so one
     * unsupported effect leaves only its own field null.
     */
    public EqualizerController(Context context, int sessionId) {
        try {
            presetReverb = new PresetReverb(10, sessionId);
        } catch (Exception e) {
            presetReverb = null;
        }
        try {
            virtualizer = new Virtualizer(10, sessionId);
        } catch (Exception e) {
            virtualizer = null;
        }
        Looper currentLooper = Looper.myLooper();
        // Binds to the calling thread's looper, or to the main looper when the caller has none, so
        // animation steps always have a thread to run on.
        handler = new Handler(currentLooper == null ? Looper.getMainLooper() : currentLooper);
        try {
            bassBoost = new BassBoost(10, sessionId);
        } catch (Exception e) {
            bassBoost = null;
        }
        try {
            equalizer = new Equalizer(10, sessionId);
        } catch (Exception e) {
            equalizer = null;
        }
        // Assigned before the two calls below, because both of them read preferences through this
        // field.
        this.context = context;
        applyEnabled(EqualizerController.isEnabled(context));
        restoreEffects();
    }

    /**
     * Defaults to 0 when nothing is saved, while restoreEffects reads the same key with a default
     * of -1, which selects custom band levels.
     */
    public static int getSavedPreset(Context context) {
        return getPreferences(context).getInt(KEY_SELECTED_PRESET, 0);
    }

    private SharedPreferences getPreferences() {
        return getPreferences(context);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Pushes saved values into each available effect, with reverb, bass boost and virtualizer each
     * in their own try so one failing effect does not stop the rest. Bass boost and virtualizer
     * fall back to their current strength when nothing has been saved.
     */
    private void restoreEffects() {
        SharedPreferences sp = getPreferences();
        try {
            if (isPresetReverbAvailable())
                presetReverb.setPreset((short) sp.getInt(KEY_PRESET_REVERB, 0));
        } catch (Exception e) {
            // do nothing
        }
        try {
            if (isBassBoostSupported())
                bassBoost.setStrength((short) sp.getInt(KEY_BASS_BOOST_STRENGTH, bassBoost.getRoundedStrength()));
        } catch (Exception e) {
            // do nothing
        }
        try {
            if (isVirtualizerSupported())
                virtualizer.setStrength((short) sp.getInt(KEY_VIRTUALIZER_STRENGTH, virtualizer.getRoundedStrength()));
        } catch (Exception e) {
            // do nothing
        }
        if (equalizer != null) {
            try {
                // A negative index means custom band levels, and -1 is also the default when no
                // preset has been saved, so a first run restores custom levels.
                int selectedPreset = sp.getInt(KEY_SELECTED_PRESET, -1);
                if (selectedPreset < 0) {
                    short bands = equalizer.getNumberOfBands();
                    short[] range = equalizer.getBandLevelRange();
                    // Bands that were never saved default to the midpoint of the range; for
                    // example, a range of [-1500, 1500] gives 0.
                    short avgBandLevel = (short) ((range[0] + range[1]) / 2);
                    short[] savedLevels = loadBandLevels(selectedPreset, bands, avgBandLevel);

                    for (short i = 0; i < bands; i++) {
                        short value = savedLevels[i];
                        // Clamp each saved level into [range[0], range[1]] before applying it;
                        // with a range of [-1500, 1500], a saved 2000 becomes 1500.
                        if (value < range[0]) {
                            value = range[0];
                        }
                        if (value > range[1]) {
                            value = range[1];
                        }
                        equalizer.setBandLevel(i, value);
                    }
                } else {
                    // Pulls an index past the end down to the last preset; a saved 12 with 10
                    // presets uses preset 9.
                    if (selectedPreset >= equalizer.getNumberOfPresets()) {
                        selectedPreset = equalizer.getNumberOfPresets() - 1;
                    }
                    equalizer.usePreset((short) selectedPreset);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public static boolean isEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_EQUALIZER_ENABLED, false);
    }

    /**
     * Sets each band to a linear blend of start and target at step/16, computed as
     * (start*(16-step) + target*step) >> 4, since + binds tighter than >>. For example, start
     * -600, target 600 and step 8 give (-4800 + 4800) >> 4 = 0, and step 16 lands exactly on the
     * target. Bands are skipped silently when the equalizer is null or rejects the value.
     */
    private void applyInterpolatedLevels(short[] startLevels, short[] targetLevels, short step) {
        short totalSteps = 16;
        for (int i = 0; i < startLevels.length; i++) {
            if (this.equalizer != null) {
                try {
                    short value = (short) (startLevels[i] * (totalSteps - step) + targetLevels[i] * step >> 4);
                    this.equalizer.setBandLevel((short) i, value);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Releases and nulls every effect under the lock. An exception from one release skips the
     * releases after it and is only printed.
     */
    private void releaseEffects() {
        synchronized (lock) {
            try {
                if (this.bassBoost != null) {
                    this.bassBoost.release();
                    this.bassBoost = null;
                }

                if (this.virtualizer != null) {
                    this.virtualizer.release();
                    this.virtualizer = null;
                }

                if (this.equalizer != null) {
                    this.equalizer.release();
                    this.equalizer = null;
                }

                if (this.presetReverb != null) {
                    this.presetReverb.release();
                    this.presetReverb = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setBassBoostEnabled(boolean enabled) {
        if (bassBoost != null) {
            bassBoost.setEnabled(enabled);
        }
    }

    private void setVirtualizerEnabled(boolean enabled) {
        if (virtualizer != null) {
            virtualizer.setEnabled(enabled);
        }
    }

    private void setEqualizerEnabled(boolean enabled) {
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
    }

    private void setPresetReverbEnabled(boolean enabled) {
        if (presetReverb != null) {
            presetReverb.setEnabled(enabled);
        }
    }

    /**
     * Runs applyEnabled under the lock, which is reentrant so the nested synchronized block in
     * applyEnabled does not block. Returns the flag so it can serve as the Single's result in
     * enableAsync.
     */
    private Boolean applyEnabledSync(boolean enabled) {
        synchronized (lock) {
            applyEnabled(enabled);
        }
        return enabled;
    }

    /**
     * Error path for enableAsync: logs the failure and still passes the requested flag to the
     * listener, so the caller is notified either way.
     */
    private static void reportError(Consumer<Boolean> listener, boolean enabled, Throwable e) throws Exception {
        DebugLog.loge(e);
        listener.accept(enabled);
    }

    private void savePresetIndex(int index) {
        getPreferences().edit().putInt(KEY_SELECTED_PRESET, index).apply();
    }

    public static void setEnabledPreference(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_EQUALIZER_ENABLED, enabled).apply();
    }

    /**
     * Puts the preset index and every current band level into the given editor under
     * bandKey(presetIndex, band); the caller must apply the editor.
     */
    private void saveBandLevels(SharedPreferences.Editor editor, int presetIndex) {
        editor.putInt(KEY_SELECTED_PRESET, presetIndex);
        short[] currentLevels = getBandLevels();
        for (int i = 0; i < currentLevels.length; i++) {
            String key = bandKey(presetIndex, i);
            editor.putInt(key, currentLevels[i]);
        }
    }

    /**
     * Captures the current levels, then posts 16 steps 100 ms apart (at 0 to 1500 ms). Each step
     * calls applyInterpolatedLevels with step 1 to 16, so the last post sets the target exactly.
     * Reads the equalizer directly, so a null equalizer throws here into usePreset's catch.
     */
    private void animateBandLevels(short[] targetLevels) {
        if (targetLevels == null)
            return;
        short[] currentLevels = new short[targetLevels.length];
        for (short i = 0; i < targetLevels.length; i++) {
            currentLevels[i] = equalizer.getBandLevel(i);
        }
        short totalSteps = 16;
        short stepInterval = 100;
        for (short step = 0; step < totalSteps; ++step) {
            // Copied into a final local so each lambda captures its own step value rather than the
            // loop variable.
            short nextStep = (short) (step + 1);
            handler.postDelayed(() -> applyInterpolatedLevels(currentLevels, targetLevels, nextStep), step * stepInterval);
        }
    }

    /**
     * Broadcasts the standard Android intent ending this package's effect control session for
     * sessionId.
     */
    public static void closeAudioSession(Context context, int sessionId) {
        Intent closeIntent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        closeIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        closeIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(closeIntent);
    }

    /**
     * Broadcasts the standard Android intent opening an effect control session for sessionId,
     * tagged as music content.
     */
    public static void openAudioSession(Context context, int sessionId) {
        Intent openIntent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        openIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        openIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        openIntent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.sendBroadcast(openIntent);
    }

    /**
     * Reads bandCount levels stored under bandKey(presetIndex, i), using defaultValue for any band
     * that was never saved; stored ints are narrowed to short.
     */
    private short[] loadBandLevels(int presetIndex, int bandCount, int defaultValue) {
        short[] levels = new short[bandCount];
        SharedPreferences sp = getPreferences();
        for (int i = 0; i < bandCount; i++) {
            String key = bandKey(presetIndex, i);
            levels[i] = (short) sp.getInt(key, defaultValue);
        }
        return levels;
    }

    private static String bandKey(int presetIndex, int bandIndex) {
        //noinspection StringBufferReplaceableByString
        StringBuilder sb = new StringBuilder();
        sb.append(BAND_ANIMATION_AMOUNTS);
        sb.append(presetIndex);  // preset index
        sb.append(":");
        sb.append(bandIndex);  // band index
        return sb.toString();
    }

    public int getCurrentPreset() {
        return EqualizerController.getSavedPreset(context);
    }

    /**
     * Length follows getNumberOfBands, so the array is empty without an equalizer; a band that
     * fails to read is reported as 0.
     */
    public short[] getBandLevels() {
        short[] levels = new short[getNumberOfBands()];
        for (short i = 0; i < levels.length; i++) {
            levels[i] = getBandLevel(i);
        }
        return levels;
    }

    /**
     * Returns an empty array when no equalizer exists; otherwise holds one center frequency per
     * band, in band order.
     */
    public int[] getCenterFrequencies() {
        if (equalizer == null)
            return new int[0];
        short n = equalizer.getNumberOfBands();
        int[] result = new int[n];
        for (short i = 0; i < n; i++) {
            result[i] = equalizer.getCenterFreq(i);
        }
        return result;
    }

    /**
     * Puts "Custom" first with index -1, matching the negative index that usePreset and
     * restoreEffects treat as custom band levels, then adds one entry per equalizer preset.
     */
    public ArrayList<EqualizerPreset> getPresets() {
        ArrayList<EqualizerPreset> presets = new ArrayList<>();

        presets.add(new EqualizerPreset(-1, "Custom"));

        short n = getNumberOfPresets();
        for (short i = 0; i < n; i++) {
            presets.add(new EqualizerPreset(i, equalizer.getPresetName(i)));
        }
        return presets;
    }

    public short getNumberOfBands() {
        try {
            return equalizer != null ? equalizer.getNumberOfBands() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public short getNumberOfPresets() {
        try {
            // A RuntimeException, including one from a null equalizer, is reported as zero presets.
            return equalizer.getNumberOfPresets();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Returns 0 both when there is no reverb and when reading its preset fails.
     */
    public short getPresetReverbPreset() {
        if (!isPresetReverbAvailable()) {
            return 0;
        }
        short val = 0;
        try {
            val = presetReverb.getPreset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public short getVirtualizerStrength() {
        try {
            return virtualizer != null ? virtualizer.getRoundedStrength() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Counts the effect as usable when it reports strength support or already has a nonzero
     * strength.
     */
    public boolean isBassBoostSupported() {
        if (bassBoost == null) {
            return false;
        }
        return bassBoost.getStrengthSupported() || bassBoost.getRoundedStrength() != 0;
    }

    public boolean isPresetReverbAvailable() {
        return this.presetReverb != null;
    }

    public boolean isVirtualizerSupported() {
        if (virtualizer == null) {
            return false;
        }
        return virtualizer.getStrengthSupported() || virtualizer.getRoundedStrength() != 0;
    }

    /**
     * Saves the current band levels as the custom set (-1) and marks custom as the selected preset
     * in one edit.
     */
    public void resetBands() {
        SharedPreferences.Editor editor = getPreferences().edit();
        int index = -1;
        saveBandLevels(editor, index);
        editor.apply();
    }

    /**
     * Persists the equalizer's current level for one band under the given preset's key; the
     * selected preset is left as it is.
     */
    public void saveBandLevel(int presetIndex, short band) {
        SharedPreferences.Editor editor = getPreferences().edit();
        String key = bandKey(presetIndex, band);
        editor.putInt(key, getBandLevel(band));
        editor.apply();
    }

    /**
     * Returns the level the equalizer reports after the change, which may differ from the request,
     * or the requested level if the call failed. Nothing is persisted here; saveBandLevel does
     * that.
     */
    public short setBandLevel(short band, short level) {
        try {
            equalizer.setBandLevel(band, level);
            return equalizer.getBandLevel(band);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }

    /**
     * Caps the value at 1000, the top of the Android strength scale, while lower values pass
     * through unchanged. The value is saved only when the effect is supported.
     */
    public void setBassBoostStrength(short strength) {
        if (strength > 1000)
            strength = 1000;
        synchronized (lock) {
            if (isBassBoostSupported()) {
                bassBoost.setStrength(strength);
                getPreferences().edit().putInt(KEY_BASS_BOOST_STRENGTH, strength).apply();
            }
        }
    }

    /**
     * Toggles all four effects on a fresh four-thread pool and waits up to 5 s, all while holding
     * the lock. The pool tasks do not take the lock, so the wait cannot deadlock with them. A
     * timeout does not throw, so late toggles may finish after this returns. If scheduling or
     * waiting throws, each effect is toggled directly on this thread instead.
     */
    public void applyEnabled(boolean enabled) {
        synchronized (lock) {
            try {
                ExecutorService pool = Executors.newFixedThreadPool(4);
                pool.execute(() -> setBassBoostEnabled(enabled));
                pool.execute(() -> setVirtualizerEnabled(enabled));
                pool.execute(() -> setEqualizerEnabled(enabled));
                pool.execute(() -> setPresetReverbEnabled(enabled));
                pool.shutdown();
                pool.awaitTermination(5000, TimeUnit.MILLISECONDS);
            } catch (Throwable e) {
                if (bassBoost != null) {
                    bassBoost.setEnabled(enabled);
                }
                if (virtualizer != null) {
                    virtualizer.setEnabled(enabled);
                }
                if (equalizer != null) {
                    equalizer.setEnabled(enabled);
                }
                if (presetReverb != null) {
                    presetReverb.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Runs applyEnabledSync on the io scheduler and delivers the flag to successListener on the
     * main thread. The subscription is added to compositeDisposable so the caller can dispose it.
     */
    public void enableAsync(boolean enabled, CompositeDisposable compositeDisposable, Consumer<Boolean> successListener) {
        compositeDisposable.add(Single.fromCallable(
                        () -> applyEnabledSync(enabled))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successListener, e -> reportError(successListener, enabled, e)));
    }

    /**
     * Saves the preset only after the effect accepts it; a rejected preset is printed and leaves
     * the stored value unchanged.
     */
    public void setPresetReverbPreset(short presetIndex) {
        synchronized (lock) {
            try {
                if (isPresetReverbAvailable()) {
                    presetReverb.setPreset(presetIndex);
                    getPreferences().edit().putInt(KEY_PRESET_REVERB, presetIndex).apply();
                }
            } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    public void setVirtualizerStrength(short strength) {
        if (strength > 1000)
            strength = 1000;
        synchronized (lock) {
            if (isVirtualizerSupported()) {
                virtualizer.setStrength(strength);
                getPreferences().edit().putInt(KEY_VIRTUALIZER_STRENGTH, strength).apply();
            }
        }
    }

    /**
     * Snapshots the current effects and returns at once. A new thread then nulls the fields,
     * releases the old instances, recreates each effect for audioSessionId, and reapplies the
     * enabled flag and saved settings, all under the lock. Until that thread finishes, the getters
     * may see null effects and return their defaults.
     */
    public void reinitialize(int audioSessionId) {
        final BassBoost oldBassBoost = this.bassBoost;
        final Virtualizer oldVirtualizer = this.virtualizer;
        final Equalizer oldEqualizer = this.equalizer;
        final PresetReverb oldPresetReverb = this.presetReverb;
        // release and recreate the effects on a background thread
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        // Nulled before the old instances are released, so readers outside the
                        // lock see null rather than a released effect.
                        bassBoost = null;
                        virtualizer = null;
                        equalizer = null;
                        presetReverb = null;
                        if (oldBassBoost != null) {
                            oldBassBoost.release();
                        }
                        if (oldPresetReverb != null) {
                            oldPresetReverb.release();
                        }
                        if (oldEqualizer != null) {
                            oldEqualizer.release();
                        }
                        if (oldVirtualizer != null) {
                            oldVirtualizer.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Each effect is created separately; a failure leaves only that effect
                        // null.
                        equalizer = new Equalizer(10, audioSessionId);
                    } catch (Exception e) {
                        // do nothing
                    }
                    try {
                        bassBoost = new BassBoost(10, audioSessionId);
                    } catch (Exception e) {
                        // do nothing
                    }
                    try {
                        virtualizer = new Virtualizer(10, audioSessionId);
                    } catch (Exception e) {
                        // do nothing
                    }
                    try {
                        presetReverb = new PresetReverb(10, audioSessionId);
                    } catch (Exception e) {
                        // do nothing
                    }
                    // Called while the lock is held; applyEnabled re-enters the same lock.
                    applyEnabled(EqualizerController.isEnabled(context));
                    restoreEffects();
                }
            }
        }.start();
    }

    /**
     * Cancels any running band animation and saves index as the selected preset. A negative index
     * animates to the saved custom levels and returns those targets right away, before the
     * animation finishes. Otherwise the equalizer preset is applied and the levels it produced are
     * returned. Any failure is printed and the current levels are returned.
     */
    public short[] usePreset(int index) {
        handler.removeCallbacksAndMessages(null);
        try {
            savePresetIndex(index);
            if (index < 0) {
                short count = getNumberOfBands();
                short[] bandRange = getBandLevelRange();
                // Unsaved custom bands start at the midpoint of the range, the same default
                // restoreEffects uses.
                short avgBandValue = (short) ((bandRange[0] + bandRange[1]) / 2);
                short[] savedLevels = loadBandLevels(index, count, avgBandValue);
                animateBandLevels(savedLevels);
                return savedLevels;
            } else {
                equalizer.usePreset((short) index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBandLevels();
    }

    /**
     * Releases on a new thread so the caller does not wait on the lock or the effect releases.
     */
    public void releaseAsync() {
        new Thread(this::releaseEffects).start();
    }

    public short getBandLevel(short band) {
        try {
            return equalizer.getBandLevel(band);
        } catch (Exception e) {
            // do nothing
        }
        return 0;
    }

    /**
     * Caches each successful range in bandLevelLimits, so a later failure returns the last known
     * range, or [-15, 15] if none has been read.
     */
    public short[] getBandLevelRange() {
        try {
            bandLevelLimits = equalizer.getBandLevelRange();
        } catch (Exception e) {
            // do nothing
        }
        return bandLevelLimits;
    }

    /**
     * Returns 0 without a supported bass boost.
     */
    public short getBassBoostStrength() {
        if (!isBassBoostSupported()) {
            return 0;
        }
        return bassBoost.getRoundedStrength();
    }
}
