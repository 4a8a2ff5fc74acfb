/*
 * Runs the whole cut on one screen. onCreate checks the file and reads its length, and the two
 * bars hold start and end as steps out of STEPS. Saving goes through FileSaveDialog into save,
 * which cuts with AudioEditHelper, registers the result in MediaStore and sets the activity
 * result. For a ringtone the user then picks default or contact. When setting the default needs
 * the write-settings permission, pendingRingtone carries the URI until onResume sees the return
 * from that screen.
 */
package com.obralix.music.ui.editor;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;
import com.utility.DebugLog;

import java.io.File;

/**
 * Audio cutter, opened with ACTION_EDIT and the file path as data: two bars pick the start and
 * end, FileSaveDialog names the new file and its kind. The cut file is written beside the source
 * and added to the media store; a ringtone can then become the default or a contact's ringtone.
 */
public class ActivityEditAudio extends BaseActivity {
    /**
     * Bar resolution: progress divided by STEPS is the fraction of the file, so each step is a
     * thousandth of its length.
     */
    private static final int STEPS = 1000;

    private File source;
    private long durationMs;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private Uri pendingRingtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_audio);
        Uri data = getIntent().getData();
        // A file URI gives its path; any other data is taken as its whole string, which must then
        // name an existing file.
        String path = data == null ? null : ("file".equals(data.getScheme()) ? data.getPath() : data.toString());
        if (path == null || !AudioEditHelper.isSupportedFile(path) || !new File(path).exists()) {
            MusicUtils.showToastRes(this, R.string.str_msg_not_support_edit_audio_file, "not_supedit");
            finish();
            return;
        }
        source = new File(path);
        // Zero when the length cannot be read; the labels then show zero for both ends, while the
        // cut itself still works on the fractions.
        durationMs = readDuration(path);
        ((TextView) findViewById(R.id.tv_edit_audio_title)).setText(source.getName());
        startText = findViewById(R.id.tv_cut_start);
        endText = findViewById(R.id.tv_cut_end);
        startBar = findViewById(R.id.sb_cut_start);
        endBar = findViewById(R.id.sb_cut_end);
        startBar.setMax(STEPS);
        endBar.setMax(STEPS);
        // The end bar starts at the far right, so the initial range is the whole file.
        endBar.setProgress(STEPS);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        showRange();
        ((Button) findViewById(R.id.btn_cut_save)).setOnClickListener(v -> {
            // Drops the last extension and adds _cut, so song.mp3 suggests song_cut.
            String name = source.getName().replaceFirst("\\.[^.]*$", "") + "_cut";
            new FileSaveDialog(this, name, this::save).show();
        });
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void showRange() {
        // Each time is the duration scaled by the step: with 180000 ms and progress 250, 180000 *
        // 250 / 1000 gives 45000 ms. Multiplying before dividing keeps the long arithmetic from
        // rounding down to zero.
        startText.setText(getString(R.string.lbl_tools_cut_start) + " " + MusicUtils.formatDuration(durationMs * startBar.getProgress() / STEPS));
        endText.setText(getString(R.string.lbl_tools_cut_end) + " " + MusicUtils.formatDuration(durationMs * endBar.getProgress() / STEPS));
    }

    /** Writes the cut, adds it to the media store and applies the kind chosen in the dialog. */
    void save(String name, int kind) {
        float start = startBar.getProgress() / (float) STEPS;
        float end = endBar.getProgress() / (float) STEPS;
        // The source passed isSupportedFile, so it has a dot and ends in .mp3 or .wav in some
        // letter case; the cut keeps that extension.
        String extension = source.getName().substring(source.getName().lastIndexOf('.'));
        File target = new File(source.getParentFile(), name + extension);
        // Refuses to overwrite. The dialog has already been dismissed, so the user must start the
        // save again with another name.
        if (target.exists()) {
            MusicUtils.showToastRes(this, R.string.str_error_file_already_exist, "cut_exist");
            return;
        }
        try {
            // Also throws when the start bar is at or past the end bar, which ends in the error
            // toast below.
            AudioEditHelper.cut(source, target, start, end);
        } catch (Exception e) {
            DebugLog.loge(e);
            MusicUtils.showToastRes(this, R.string.msg_error_common, "cut_fail");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
        values.put(MediaStore.MediaColumns.SIZE, target.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, extension.equalsIgnoreCase(".wav") ? "audio/x-wav" : "audio/mpeg");
        // An estimate from the fractions: a 180000 ms file cut from 0.25 to 0.75 is stored as
        // 90000.
        values.put(MediaStore.Audio.Media.DURATION, (long) (durationMs * (end - start)));
        // Only the flag matching the chosen kind is set to true.
        values.put(MediaStore.Audio.Media.IS_MUSIC, kind == FileSaveDialog.FILE_KIND_MUSIC);
        values.put(MediaStore.Audio.Media.IS_ALARM, kind == FileSaveDialog.FILE_KIND_ALARM);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, kind == FileSaveDialog.FILE_KIND_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, kind == FileSaveDialog.FILE_KIND_RINGTONE);
        Uri uri = null;
        try {
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        MusicUtils.showToastWithAnalytics(this, getString(R.string.lbl_tools_cut_saved) + ": " + target.getName(), "cut_ok");
        // A failed insert leaves uri null; the result then carries the file URI, and no ringtone
        // prompt appears.
        Intent result = new Intent().setData(uri != null ? uri : Uri.fromFile(target));
        setResult(RESULT_OK, result);
        if (uri != null && kind == FileSaveDialog.FILE_KIND_RINGTONE) {
            askRingtoneUse(uri);
        } else {
            finish();
        }
    }

    /** Back from the write-settings screen: the cut becomes the default ringtone once the permission is granted. */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start and on every return; without a pending ringtone there
        // is nothing to do.
        if (pendingRingtone == null) return;
        if (MusicUtils.canWriteSettings(this)) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, pendingRingtone);
        }
        // Finishes whether or not the permission was granted, which ends the flow either way.
        finish();
    }

    private void askRingtoneUse(Uri uri) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(R.string.lbl_tools_ringtone_use)
                .setPositiveButton(R.string.lbl_tools_ringtone_default, (d, w) -> {
                    if (MusicUtils.canWriteSettings(this)) {
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
                    } else {
                        pendingRingtone = uri;   // set on the return from the settings screen
                        MusicUtils.requestWriteSettings(this);
                        return;
                    }
                    finish();
                })
                .setNegativeButton(R.string.lbl_tools_ringtone_contact, (d, w) -> {
                    // The contact picker receives the new file's media URI as its data.
                    startActivity(new Intent(Intent.ACTION_EDIT, uri, this, ChooseContactActivity.class));
                    finish();
                })
                .setOnCancelListener(d -> finish())
                .show();
    }

    @Override
    public String getScreenName() {
        return "edit_audio";
    }
}
