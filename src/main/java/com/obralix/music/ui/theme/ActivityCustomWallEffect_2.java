/*
 * Lets the user tune a custom wallpaper. It loads a picture from a file, shows it behind a preview
 * song list and player, and adjusts its transparency and blur with two vertical sliders before
 * saving. onCreate resolves the source file from the intent, then init wires the sliders and
 * starts LoadImageTask. The decoded bitmap feeds BlurImageTask on a single-thread scheduler, and
 * each blurred result lands in imgBg and blurredBitmap. Picking a new picture goes through
 * pickImageLauncher, then a UCrop screen via cropLauncher, and reloads the cropped file.
 * btActionClick writes the blurred, faded bitmap as PNG, stores the slider values and moves the
 * source image to the original-image path.
 */
package com.obralix.music.ui.theme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.obralix.music.firebase.events.screen_event.setting.AdjustWallpaperEv;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.DeviceUtils;
import com.obralix.music.utils.MusicUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import analytics.FirebaseEvents;

import app.di.AppModule;

import app.ui.fragment.BitmapBlur;

public class ActivityCustomWallEffect_2 extends BaseActivity {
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

    /**
     * Name passed to the MusicUtils path helpers for the saved wallpaper and its original image;
     * onCreate replaces it with the OUT_FILE_NAME extra or with "custom_wallpaper".
     */
    private String outputFileName = "a";
    private PrevTabsAdapter prevTabsAdapter;
    private ThemePreviewSongAdapter songListAdapter;

    /**
     * Last decoded source image, written on the main thread by LoadImageTask and read on the blur
     * thread, hence volatile; BlurImageTask compares against it to drop results for an image that
     * has since been replaced.
     */
    private volatile Bitmap originalBitmap;
    /**
     * Latest blurred image shown in the preview; btActionClick saves from this, not from
     * originalBitmap, so the saved file reflects the blur level last displayed.
     */
    private Bitmap blurredBitmap;

    /**
     * Single-thread scheduler created in onCreate before init, so blur jobs run one at a time in
     * queue order; it is shut down in onDestroy.
     */
    private ScheduledExecutorService blurExecutor;
    /**
     * Pending or running blur job; each new request cancels it first so that a stale slider value
     * or image is not shown.
     */
    private BlurImageTask blurImageTask;
    private File imageFile;
    /**
     * Temp file that UCrop is told to write to; onCropResult accepts only a result whose file name
     * matches it.
     */
    private File cropOutputFile;
    /**
     * True when the intent has no INPUT_FILE but INPUT_FILE_EDIT is 1; the screen then reopens the
     * previously stored original image instead of a freshly chosen one.
     */
    private boolean isEditingExistingFile = false;

    /**
     * Needs the bound views and blurExecutor, so it runs only after ButterKnife.bind and the
     * executor creation in onCreate.
     */
    private void init() {
        setSupportActionBar(toolbarChangeTheme);
        enableHomeAsUp();
        prevTabsAdapter = new PrevTabsAdapter(this);
        rvPrevTabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        List<Song> listSong = AppModule.getInstance().getDaoHelper().getSongList(30);
        songListAdapter = new ThemePreviewSongAdapter(this, listSong);
        rvPrevListSong.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        tvPlayerTitle.setText(getString(R.string.str_playing_song_txt));
        tvPlayerArtist.setText(getString(R.string.str_artist));

        rvPrevTabs.setAdapter(prevTabsAdapter);
        rvPrevListSong.setAdapter(songListAdapter);

        sbAlpha.setRange(0, 255, 1);
        // Stored values are applied before the listeners are attached, so restoring them neither
        // schedules a blur nor logs an event; the first blur comes from LoadImageTask.
        alphaProgress = PreferenceHelper.getCusThemeEffAlpha(this);
        sbAlpha.setProgress(alphaProgress);
        imgBg.setAlpha(alphaFromProgress(alphaProgress));
        sbAlpha.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                imgBg.setAlpha(alphaFromProgress(min));
                alphaProgress = (int) min;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                FirebaseEvents.logClickEvent(AdjustWallpaperEv.CHANGE_ALPHA);
            }
        });

        sbBlur.setRange(0, 100, 1);
        blurProgress = PreferenceHelper.getCusThemeEffBlur(this);
        sbBlur.setProgress(blurProgress);
        sbBlur.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Debounce: each change cancels the pending job and schedules a new one 100 ms
                // out, so mostly only a value held for 100 ms gets blurred; a job that has already
                // started still completes and displays.
                if (blurImageTask != null) {
                    blurImageTask.cancel();
                }
                blurProgress = (int) min;
                blurImageTask = new BlurImageTask();
                blurExecutor.schedule(blurImageTask, 100, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                FirebaseEvents.logClickEvent(AdjustWallpaperEv.CHANGE_BLUR);
            }
        });

        ViewGroup.LayoutParams params = rootContainer.getLayoutParams();
        // Sizes the preview to 60 percent of the screen in each direction; for example, a 1080 by
        // 2400 screen gives 648 by 1440.
        params.height = DeviceUtils.getScreenHeight(this) * 60 / 100;
        params.width = DeviceUtils.getScreenWidth(this) * 60 / 100;

        // imageFile was checked to exist in onCreate, which closes the screen before init when it
        // is missing.
        new LoadImageTask().execute(imageFile.getAbsolutePath());
    }

    /**
     * Decodes the image file off the main thread and hands the bitmap to the blur pipeline.
     */
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            // The blur is queued on blurExecutor after the decode, so the preview uses the same
            // arguments and the latest slider value.
            return BitmapFactory.decodeFile(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The activity may have closed during the decode, and blurExecutor is shut down and
            // cleared by then.
            if (isFinishedOrDestroyed()) {
                return;
            }
            // A file that BitmapFactory cannot decode yields null, which ends the screen with an
            // error toast.
            if (bitmap == null) {
                MusicUtils.showToastRes(ActivityCustomWallEffect_2.this, R.string.iap_system_fail, "cteact2");
                finish();
                return;
            }
            // Setting originalBitmap first means every blur queued from here on uses the new
            // image; this blur runs at once, not after the slider's 100 ms delay.
            originalBitmap = bitmap;
            if (blurImageTask != null) {
                blurImageTask.cancel();
            }
            blurImageTask = new BlurImageTask();
            blurExecutor.execute(blurImageTask);
        }
    }

    /**
     * One blur pass over originalBitmap at the current blurProgress, run on blurExecutor, with the
     * result posted back to the main thread.
     */
    private class BlurImageTask implements Runnable {
        /**
         * Checked only when the job starts; cancelling after that point does not stop the blur.
         */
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
            // Copied to a local so that the whole pass and the later identity check use one image,
            // even if a new pick replaces originalBitmap meanwhile.
            Bitmap source = originalBitmap;
            if (source == null) {
                return;
            }
            // blurProgress is read when the job runs, not when it was scheduled, so a delayed job
            // uses the latest slider value.
            Bitmap blurred = BitmapBlur.blur(source, blurFromProgress(blurProgress), 15);
            if (blurred != null) {
                runOnUiThread(() -> {
                    // Drops the result if another image was loaded while blurring, so an old
                    // picture never overwrites the new preview.
                    if (source == originalBitmap) {
                        showBlurredBitmap(blurred);
                    }
                });
            }
        }

        private void showBlurredBitmap(Bitmap blurred) {
            blurredBitmap = blurred;
            imgBg.setImageBitmap(blurred);
        }
    }

    private float alphaFromProgress(float min) {
        // Inverts slider progress into view opacity: 0 gives 1.0 (fully visible), 51 gives 0.8 and
        // 255 gives 0.0.
        return (255f - min) / 255f;
    }

    // Maps the blur seek bar progress (0..100) to the factor passed to the blur routine
    private float blurFromProgress(float progress) {
        // 0 gives 0, 40 gives 0.6 and 99 gives 0.01, while 100 is pinned to 0.1 rather than
        // following the formula down to 0.
        return progress == 100 ? 0.1f : progress > 0 ? (100f - progress) / 100f : 0f;
    }

    @Override
    protected String getScreenName() {
        return "adjust_wallpaper";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Either INPUT_FILE names a new source image, or INPUT_FILE_EDIT equal to 1 selects
            // edit mode; with neither, the screen closes before any layout is set.
            String inputPath = getIntent().getStringExtra("INPUT_FILE");
            if (inputPath == null || inputPath.trim().isEmpty()) {
                int inputEdit = getIntent().getIntExtra("INPUT_FILE_EDIT", 0);
                if (inputEdit == 1) {
                    isEditingExistingFile = true;
                } else {
                    finish();
                    return;
                }
            }
            String outputFileName = getIntent().getStringExtra("OUT_FILE_NAME");
            this.outputFileName = outputFileName;
            if (this.outputFileName == null) {
                this.outputFileName = "custom_wallpaper";
            }

            if (isEditingExistingFile) {
                // In edit mode the source is the original image stored under outputFileName by an
                // earlier save.
                this.imageFile = new File(MusicUtils.getCustomThemeOriginalPath(this.outputFileName));
            } else {
                this.imageFile = new File(inputPath);
            }
            if (!imageFile.exists()) {
                finish();
                return;
            }
        } catch (Exception e) {
            // Any failure while reading the intent or checking the file closes the screen, so init
            // never runs without an existing imageFile.
            finish();
            return;
        }
        setContentView(R.layout.activity_custom_wallpaper_effect2);
        ButterKnife.bind(this);
        // Created before init because the slider listeners and LoadImageTask queue work on it.
        blurExecutor = Executors.newScheduledThreadPool(1);
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling first keeps a queued job from starting; shutdownNow then drops whatever is
        // still queued and interrupts the worker before the views go away.
        if (blurImageTask != null) {
            blurImageTask.cancel();
            blurImageTask = null;
        }
        if (blurExecutor != null) {
            blurExecutor.shutdownNow();
            blurExecutor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        FirebaseEvents.logClickEvent(AdjustWallpaperEv.BACK);
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @OnClick(R.id.tv_change_picture)
    public void changePicClick() {
        FirebaseEvents.logClickEvent(AdjustWallpaperEv.CHANGE_PICTURE);
        try {
            // Tries the gallery picker first. If launching throws, it falls back to a chooser over
            // apps that return an image, and a second failure is silently dropped.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickImageLauncher.launch(intent);
        } catch (Exception e) {
            Intent intentFallback = new Intent(Intent.ACTION_GET_CONTENT);
            intentFallback.setType("image/*");
            Intent chooserIntent = Intent.createChooser(intentFallback, getString(R.string.str_select_photo));
            try {
                pickImageLauncher.launch(chooserIntent);
            } catch (Exception ignored) {
            }
        }
    }

    @OnClick(R.id.iv_bt_accept)
    public void btActionClick() {
        FirebaseEvents.logClickEvent(AdjustWallpaperEv.SAVE);
        // Switches the button to a loading image; every path through this method ends in finish,
        // so it is never switched back.
        iv_bt_accept.setImageResource(R.drawable.img_loading);
        FileOutputStream fos = null;
        try {
            Bitmap outputBitmap;
            // Progress 0 means fully opaque, so the blurred bitmap is saved as it is; otherwise it
            // is redrawn onto a transparent ARGB_8888 bitmap with reduced paint alpha.
            if (alphaProgress == 0) {
                outputBitmap = blurredBitmap;
                if (outputBitmap == null) throw new IllegalStateException("Bitmap not loaded");
            } else {
                outputBitmap = Bitmap.createBitmap(
                        blurredBitmap.getWidth(), blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas srcCanvas = new Canvas(outputBitmap);
                Paint paint = new Paint();
                // Matches the preview: progress 51 gives paint alpha 204, the same 0.8 opacity
                // that alphaFromProgress applies to imgBg. If no blurred bitmap exists yet,
                // getWidth throws and the catch below handles it.
                paint.setAlpha(255 - alphaProgress);
                srcCanvas.drawBitmap(blurredBitmap, 0, 0, paint);
            }
            String outputPath = MusicUtils.getCustomThemeFilePath(this.outputFileName);
            File outputFile = new File(outputPath);
            // An existing file under the same name is removed before writing.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            fos = new FileOutputStream(outputPath);
            // PNG keeps the transparency produced by the alpha step; the quality argument has no
            // effect for this lossless format.
            outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            // On a write failure the screen closes without a result, and without storing the
            // slider values or moving the source image.
            MusicUtils.showToastRes(this, R.string.iap_system_fail, "cteact1");
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            finish();
            return;
        }
        try {
            // The saved values become the starting slider positions the next time this screen
            // opens.
            PreferenceHelper.setCusThemeEffAlpha(this, alphaProgress);
            PreferenceHelper.setCusThemeEffBlur(this, blurProgress);
            String originalPath = MusicUtils.getCustomThemeOriginalPath(this.outputFileName);
            File originalFile = new File(originalPath);
            // Moves the source image to the original-image path so that a later edit-mode launch
            // can reopen it. In edit mode this is skipped when imageFile already is that file,
            // which is the case unless a new picture was picked and cropped.
            if (!isEditingExistingFile) {
                originalFile.delete();
                imageFile.renameTo(new File(originalPath));
            } else if (!originalFile.getAbsolutePath().equals(imageFile.getAbsolutePath())) {
                originalFile.delete();
                imageFile.renameTo(new File(originalPath));
            }
            // Set only if nothing in this block threw; a failure here still leaves the saved
            // wallpaper file in place.
            setResult(RESULT_OK);
        } catch (Exception e) {
            MusicUtils.showToastRes(this, R.string.iap_system_fail, "cteact1");
        }
        finish();
    }

    /**
     * Registered as field initializers because AndroidX requires registration before the activity
     * reaches the STARTED state.
     */
    private final ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                onCropResult(result);
            });

    private final ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                onPickImageResult(result);
            });

    private void onCropResult(ActivityResult result) {
        setOverlayDismissed();
        // The last-path-segment check ties the UCrop output to cropOutputFile, so only the crop
        // this screen requested replaces imageFile.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            final Uri resultUri = UCrop.getOutput(result.getData());
            if (resultUri != null && cropOutputFile != null
                    && cropOutputFile.getName().equals(resultUri.getLastPathSegment())) {
                if (cropOutputFile.exists()) {
                    // The cropped temp file becomes the new source: LoadImageTask decodes it and
                    // queues a fresh blur, and btActionClick later moves it to the original-image
                    // path.
                    imageFile = new File(cropOutputFile.getAbsolutePath());
                    new LoadImageTask().execute(imageFile.getAbsolutePath());
                }
            }
        }
    }

    private void onPickImageResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            try {
                // A RESULT_OK with no data intent throws here and ends in the logged catch,
                // leaving the current image unchanged.
                final Uri imgUri = result.getData().getData();
                if (imgUri == null) {
                    return;
                }
                // The crop goes to the temp path, and cropOutputFile keeps it for the name check
                // in onCropResult.
                cropOutputFile = new File(MusicUtils.getCustomThemeTempPath());
                UCrop uCrop = UCrop.of(imgUri, Uri.fromFile(cropOutputFile));
                UCrop.Options options = new UCrop.Options();
                // The first argument picks the default ratio by index, here 3, which is the Device
                // entry built from the screen width and height.
                options.setAspectRatioOptions(3, new AspectRatio("2:5", 2, 5),
                        new AspectRatio("1:2", 1, 2),
                        new AspectRatio("9:16", 9, 16),
                        new AspectRatio("Device", DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this)),
                        new AspectRatio("2:3", 2, 3),
                        new AspectRatio("5:6", 5, 6),
                        new AspectRatio("1:1", 1, 1));
                uCrop = uCrop.withOptions(options);
                Intent intent = buildCropIntent(uCrop);
                cropLauncher.launch(intent);
            } catch (Exception e) {
                Log.e("music player", "process result select image err: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Alpha slider value from 0 to 255, where 0 leaves the image fully opaque; updated on every
     * slider move and saved in btActionClick.
     */
    int alphaProgress = 0;
    /**
     * Blur slider value from 0 to 100; written on the main thread and read by BlurImageTask on the
     * blur thread.
     */
    int blurProgress = 0;
}
