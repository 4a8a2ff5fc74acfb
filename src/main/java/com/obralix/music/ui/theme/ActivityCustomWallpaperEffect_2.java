/*
 * Lets the user pick a transparency level (0 to 255) and a blur level (0 to 100) for an image with
 * two vertical sliders, and saves the result as a PNG for the custom theme. The preview shows the
 * image behind a scaled-down mock of the song list and player. onCreate resolves the input file
 * from the intent and stops the activity early if there is none. init wires the preview and
 * sliders, then LoadBitmapTask decodes the file off the UI thread. BlurTask runs on a
 * single-thread scheduler to blur originalBitmap and hands the result back to the UI thread as
 * blurredBitmap. The alpha slider only changes the view's alpha until btActionClick applies it to
 * blurredBitmap and writes the file.
 */
package com.obralix.music.ui.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.DeviceUtils;
import com.obralix.music.utils.MusicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.di.AppModule;
import app.ui.fragment.BitmapBlur;

public class ActivityCustomWallpaperEffect_2 extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbarChangeTheme;
    @BindView(R.id.sb_alpha_vertical)
    VerticalRangeSeekBar sbAlpha;
    @BindView(R.id.sb_blur_vertical)
    VerticalRangeSeekBar sbBlur;

    @BindView(R.id.fl_preview_root_container)
    ViewGroup rootContainer;
    @BindView(R.id.preview_container)
    View bgContainer;
    @BindView(com.yalantis.ucrop.R.id.iv_main_bg)
    ImageView imgBg;

    @BindView(R.id.rv_theme_prev_tabs)
    RecyclerView rvPrevTabs;

    @BindView(R.id.preview_rv_list_song)
    RecyclerView rvPrevListSong;
    @BindView(R.id.ib_song_search)
    ImageView icSearch;
    @BindView(R.id.prev_iv_shuffle)
    ImageView icShuffle;
    @BindView(R.id.prev_iv_sort)
    ImageView icSort;
    @BindView(R.id.txt_search_title)
    TextView tvSearch;

    @BindView(R.id.ll_player_main)
    View bgPlayer;
    @BindView(R.id.player_progress_active)
    View progress;
    @BindView(R.id.player_progress_inactive)
    View bgProgress;

    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayerTitle;
    @BindView(R.id.tv_playing_song_author)
    TextView tvPlayerArtist;
    @BindView(R.id.prev_ic_pre)
    ImageView icPlayerPre;
    @BindView(R.id.prev_ic_play)
    ImageView icPlayerPlay;
    @BindView(R.id.prev_ic_next)
    ImageView icPlayerNext;
    @BindView(R.id.iv_queue_playing)
    ImageView icPlayerList;
    @BindView(R.id.tv_current_per_total)
    TextView tvPlayerList;
    @BindView(R.id.iv_wave)
    ImageView ivPlayerWave;

    @BindView(R.id.iv_bt_accept)
    ImageView iv_bt_accept;

    //Variables
    private File inputFile;
    /**
     * Base name that MusicUtils turns into both the saved-effect path and the original-image path;
     * onCreate always overwrites it.
     */
    private String outputFileName = "a";
    /**
     * True when the intent has no INPUT_FILE but has INPUT_FILE_EDIT == 1. The input is then the
     * stored original image, and accept leaves that original where it is.
     */
    private boolean editingExisting = false;

    private PrevTabsAdapter tabsAdapter;
    private ThemePreviewSongAdapter songAdapter;
    /**
     * Written on the UI thread in onPostExecute and read by BlurTask on the scheduler thread,
     * hence volatile.
     */
    private volatile Bitmap originalBitmap;
    /**
     * Latest blur output, set only on the UI thread and null until the first blur lands. An accept
     * before then goes to the catch branch in btActionClick: the toast shows and the activity
     * still finishes.
     */
    private Bitmap blurredBitmap;
    /**
     * Most recently queued blur, kept so the next slider change can cancel it.
     */
    private BlurTask blurTask;
    /**
     * One thread, so blur runs execute one at a time in the order they were submitted.
     */
    private ScheduledExecutorService scheduler;

    /**
     * 0 means fully opaque; larger values are subtracted from 255 to get the drawn alpha.
     */
    int alphaLevel = 0;
    int blurLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception while reading the intent or checking the file closes the activity before a
        // layout is set.
        try {
            String inputFilePath = this.getIntent().getStringExtra("INPUT_FILE");
            // A missing path is accepted only in edit mode; otherwise there is nothing to work on.
            if (inputFilePath == null || inputFilePath.trim().isEmpty()) {
                if (this.getIntent().getIntExtra("INPUT_FILE_EDIT", 0) == 1) {
                    editingExisting = true;
                } else {
                    finish();
                    return;
                }
            }
            outputFileName = this.getIntent().getStringExtra("OUT_FILE_NAME");
            if (outputFileName == null) {
                outputFileName = "custom_wallpaper";
            }
            if (editingExisting) {
                inputFile = new File(MusicUtils.getCustomThemeOriginalPath(outputFileName));
            } else {
                inputFile = new File(inputFilePath);
            }
            // Checked for both modes, so an edit request whose original was removed also exits.
            if (!inputFile.exists()) {
                finish();
                return;
            }
        } catch (Exception e) {
            finish();
            return;
        }

        // The layout is inflated only after the input checks pass, so the early exits never bind
        // views.
        setContentView(R.layout.activity_custom_wallpaper_effect);
        ButterKnife.bind(this);

        // Must exist before init, because the blur listener and LoadBitmapTask both submit work to
        // it.
        scheduler = Executors.newScheduledThreadPool(1);
        //Init
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes a queued blur return at once. shutdownNow then stops the scheduler from
        // taking further tasks.
        if (blurTask != null) {
            blurTask.cancel();
            blurTask = null;
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void init() {
        setSupportActionBar(toolbarChangeTheme);
        enableHomeAsUp();

        tabsAdapter = new PrevTabsAdapter(this);
        rvPrevTabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The preview song list is filled from the DAO, which is reached through AppModule.
        List<Song> listTopSongs = AppModule.getInstance().getDaoHelper().getSongList(30);
        songAdapter = new ThemePreviewSongAdapter(this, listTopSongs);
        rvPrevListSong.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        tvPlayerTitle.setText(getString(R.string.str_playing_song_txt));
        tvPlayerArtist.setText(getString(R.string.str_artist));

        rvPrevTabs.setAdapter(tabsAdapter);
        rvPrevListSong.setAdapter(songAdapter);

        // This range matches Paint alpha; the stored level is inverted before use.
        sbAlpha.setRange(0, 255, 1);
        // Restores the levels saved by the last accept, so the sliders reopen where they were
        // left.
        alphaLevel = PreferenceHelper.getCusThemeEffAlpha(this);
        sbAlpha.setProgress(alphaLevel);
        // Example: a level of 51 gives (255-51)/255 = 0.8.
        imgBg.setAlpha(alphaFraction(alphaLevel));
        sbAlpha.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Only the view alpha changes here; the bitmap itself is not touched until accept.
                imgBg.setAlpha(alphaFraction(leftValue));
                alphaLevel = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        sbBlur.setRange(0, 100, 1);
        blurLevel = PreferenceHelper.getCusThemeEffBlur(this);
        sbBlur.setProgress(blurLevel);
        sbBlur.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Each change cancels the pending blur and schedules a new one 100 ms later, so a
                // fast drag mostly leaves only the last task to do real work.
                if (blurTask != null) {
                    blurTask.cancel();
                }
                // BlurTask reads blurLevel when it runs, not when it is scheduled.
                blurLevel = (int) leftValue;
                blurTask = new BlurTask();
                scheduler.schedule(blurTask, 100, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // The preview is sized to 60% of the screen in each direction; for example, a 1920 px tall
        // screen gives 1152.
        ViewGroup.LayoutParams params = rootContainer.getLayoutParams();
        params.height = DeviceUtils.getScreenHeight(this) * 60 / 100;
        params.width = DeviceUtils.getScreenWidth(this) * 60 / 100;

        // Decoding happens off the UI thread; the first blur is queued once decoding finishes.
        new LoadBitmapTask().execute(inputFile.getAbsolutePath());
    }

    /**
     * Inverts the slider: 0 gives 1.0 (opaque) and 255 gives 0.0.
     */
    private float alphaFraction(float level) {
        return (255 - level) / 255f;
    }

    /**
     * Maps a slider level to the fraction passed to BitmapBlur: 0 gives 0, 30 gives 0.7, 99 gives
     * 0.01, and 100 is special-cased to 0.1.
     */
    private float blurFraction(float level) {
        float fraction = 0;
        if (level == 100) {
            fraction = 0.1f;
        } else if (level > 0) {
            fraction = (100 - level) / 100f;
        }
        return fraction;
    }

    @OnClick(R.id.tv_change_picture)
    public void changePicClick() {
        // Result code 1000 is returned to the caller without saving anything.
        this.setResult(1000);
        finish();
    }

    @OnClick(R.id.iv_bt_accept)
    public void btActionClick() {
        iv_bt_accept.setImageResource(R.drawable.img_loading);

        FileOutputStream out = null;
        try {
            //Save bitmap
            Bitmap bitmap;
            // With no transparency set, the blurred bitmap is saved as is.
            if (alphaLevel == 0) {
                bitmap = blurredBitmap;
                if (bitmap == null) throw new IllegalStateException("Bitmap not loaded");
            } else {
                // Otherwise the blurred bitmap is drawn onto a transparent ARGB_8888 canvas with
                // paint alpha 255 - level. For example, a level of 51 gives alpha 204, which
                // matches the 0.8 shown in the preview.
                bitmap = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint alphaPaint = new Paint();
                alphaPaint.setAlpha(255 - alphaLevel);
                canvas.drawBitmap(blurredBitmap, 0, 0, alphaPaint);
            }

            String filePath = MusicUtils.getCustomThemeFilePath(outputFileName);
            File outFile = new File(filePath);
            if (outFile.exists()) outFile.delete();
            out = new FileOutputStream(filePath);
            // PNG keeps the alpha channel, and the quality value is ignored for this lossless
            // format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            //Delete old
            if (!editingExisting) {
                filePath = MusicUtils.getCustomThemeOriginalPath(outputFileName);
                File oldFile = new File(filePath);
                oldFile.delete();
                //Change name
                inputFile.renameTo(oldFile);
            }

            //Save last use effect value
            PreferenceHelper.setCusThemeEffAlpha(this, alphaLevel);
            PreferenceHelper.setCusThemeEffBlur(this, blurLevel);

            setResult(RESULT_OK);
        } catch (Exception e) {
            // Any failure shows a toast and closes the stream if it was opened; no result is set
            // here.
            MusicUtils.showToastRes(this, R.string.iap_system_fail, "cteact1");
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ee) {
                }
            }
        }

        // Runs on both success and failure.
        finish();
    }

    private class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            String filePath = params[0];
            // Decodes at full size and returns null if the file cannot be decoded.
            return BitmapFactory.decodeFile(filePath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Skips the work once the activity is gone; onDestroy has set scheduler to null by
            // then.
            if (isFinishedOrDestroyed())
                return;

            if (bitmap == null) {
                MusicUtils.showToastRes(ActivityCustomWallpaperEffect_2.this, R.string.iap_system_fail, "cteact2");
                finish();
            } else {
                // The blur is queued on the scheduler, after any blur the slider queued, so the
                // latest level wins.
                originalBitmap = bitmap;
                // Queued behind any blur the slider already queued, so the latest level is applied
                // last.
                scheduler.execute(new BlurTask());
            }
        }
    }

    /**
     * One blur pass. The cancel flag is checked only before the work starts, so a run already in
     * progress still completes.
     */
    private class BlurTask implements Runnable {
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                Log.d("themeeffect", "cancel blur task");
                return;
            }

            // Uses originalBitmap and blurLevel as they are at run time; the 15 is passed to
            // BitmapBlur unchanged. A null result leaves the preview unchanged.
            Bitmap bitmap = BitmapBlur.blur(originalBitmap, blurFraction(blurLevel), 15);
            if (bitmap != null) {
                // blurredBitmap and the ImageView are only touched on the UI thread.
                runOnUiThread(() -> showBlurredBitmap(bitmap));
            }
        }

        private void showBlurredBitmap(Bitmap bitmap) {
            blurredBitmap = bitmap;
            imgBg.setImageBitmap(bitmap);
        }
    }
}
