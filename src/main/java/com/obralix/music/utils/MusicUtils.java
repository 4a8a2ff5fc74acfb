/*
 * Static helpers shared across the app, grouped by topic. Long work on the database, tag files or
 * file system runs through RxJava on the io scheduler. Results come back on the main thread as
 * toasts, EventBus events wrapped in EventEnvelope, or MusicPlayer calls, so screens refresh from
 * the events rather than from return values. Process-wide state lives in static fields: the last
 * accepted click, the last throttled toast and its time, and the one progress dialog. Cover and
 * custom-theme paths are built under directories that are created on first use.
 */
package com.obralix.music.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.bumptech.glide.signature.StringSignature;
import com.obralix.music.BaseApplication;
import com.obralix.music.app_widgets.MusicAppWidget;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.local.preference.WidgetStatePreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Lyric;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.photo.Photo;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.custom.glide.audiocover.AudioFileCover;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.settings.timer.SleepTimerView;
import com.toh.mp3.music.player.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import analytics.FirebaseEvents;
import app.di.AppModule;
import app.dialog.DialogUtils;
import app.events.EventEnvelope;
import app.playlist.action.AddToPlaylistHelper;
import app.songlist.SongMenuHelper;
import app.ui.BaseMusicWidget;
import image.ImageLoader;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/**
 * The app's shared helpers: toasts, time and number formatting, theme colours, cover paths and
 * cover loading, favourites, playlists and audio books, delete/restore dialogs, sharing,
 * ringtones and the rate prompt. Callers reach it under the names MusicUtils, AppUtils2 and
 * AppUtils in the first commit; they all point here.
 */
public class MusicUtils {
    /**
     * Title number given to songs whose title starts with no number; sorts them after numbered
     * titles.
     */
    public static final int maxTrackNumber = 999999;

    /**
     * Keys into SharedPreference for the rate prompt and the previous-button hint; renaming one
     * loses the value already stored under it.
     */
    private static final String PREF_RATED = "com.toh.mp3.music.playerRATE_APP_RATED";
    private static final String PREF_RATE_DISABLED = "com.toh.mp3.music.playerRATE_APP_DISABLED";
    private static final String PREF_RATE_SHOWN = "com.toh.mp3.music.playerRATE_APP_SHOWN_TIME";
    private static final String PREF_PREVIOUS_HINT = "com.toh.mp3.music.playerPREVIOUS_HINT_SHOWN";
    /**
     * Minimum gap in milliseconds between two clicks that allowClick accepts.
     */
    private static final long CLICK_INTERVAL = 500;

    /**
     * Static, so one gate is shared by the whole process: a tap on one screen blocks a tap on
     * another within the interval.
     */
    private static long lastClickTime = 0;
    /**
     * showToastThrottled keeps this text and lastToastTime to drop a repeat of the same message.
     */
    private static String lastToastText;
    private static long lastToastTime;
    /**
     * At most one tracked progress dialog; showProgressDialog dismisses the previous one before
     * making a new one.
     */
    private static MaterialDialog progressDialog;

    /**
     * Receives a bitmap from loadBitmapForCallback or loadShortcutIcon.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    // ---------------------------------------------------------------- toasts

    public static void showToastRes(Context context, int resId, String tag) {
        // A zero resource id stands for no message, so nothing is shown.
        if (context == null || resId == 0) return;
        showToastWithAnalytics(context, context.getString(resId), tag);
    }

    public static void showToastTwoStrings(Context context, int firstRes, int secondRes, String tag) {
        if (context == null) return;
        // The two strings are joined with a single space before being shown and logged.
        showToastWithAnalytics(context, context.getString(firstRes) + " " + context.getString(secondRes), tag);
    }

    /**
     * Shows the text on the main thread and logs which place showed it, so toasts can be counted.
     */
    public static void showToastWithAnalytics(Context context, String message, String tag) {
        if (context == null || TextUtils.isEmpty(message)) return;
        // Posted through runOnMain, so callers on any thread can use it; the application context
        // keeps the toast from holding a screen.
        runOnMain(() -> Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show());
        // Without a tag the toast is shown but not logged.
        if (!TextUtils.isEmpty(tag)) {
            // An analytics failure is only logged; the toast is already queued and still shows.
            try {
                FirebaseEvents.logExtraEvent("show_toast", tag);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public static void showShortToast(Context context, String message) {
        // A null tag means the toast is not logged.
        showToastWithAnalytics(context, message, null);
    }

    /**
     * The same text is shown once per two seconds however often it is asked for.
     */
    public static void showToastThrottled(Context context, String message, int duration) {
        long now = System.currentTimeMillis();
        // For the same text, requests at 0 ms and 1500 ms show one toast, and a request at 2100 ms
        // shows again. A different text is shown at once and starts a new window.
        if (TextUtils.equals(message, lastToastText) && now - lastToastTime < 2000) return;
        // Only accepted toasts update the time, so repeated requests inside the window do not
        // stretch it.
        lastToastText = message;
        lastToastTime = now;
        // Unlike showToastWithAnalytics, empty text is not filtered here, and context must not be
        // null.
        runOnMain(() -> Toast.makeText(context.getApplicationContext(), message, duration).show());
    }

    /**
     * Services cannot show toasts over a screen safely, so the text goes to the BaseActivity in
     * the foreground, which shows it.
     */
    public static void sendShowToastBroadcast(Context context, int resId, String tag) {
        // The resource id and tag travel instead of the text, so the receiver resolves the string
        // itself; the action and extra names must match what the receiver reads.
        Intent intent = new Intent("com.toh.mp3.music.player.SHOW_TOAST");
        intent.putExtra("BROADCAST_PARAM_RSID", resId);
        intent.putExtra("BROADCAST_PARAM_FBEVT", tag);
        // LocalBroadcastManager keeps the broadcast inside this process.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void notifyQueueRestored(Context context) {
        // Posts the same SONG_LIST_CHANGED event that other song list changes post, so listening
        // screens reload.
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
    }

    private static void runOnMain(Runnable runnable) {
        // Runs at once when already on the main thread, which keeps its order with the caller's
        // code; otherwise it is posted to the main looper to run later.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void showProgressDialog(Context context, String content) {
        // Clears any earlier dialog first, so the static field never loses track of a dialog that
        // is still showing.
        dismissProgressDialog();
        try {
            // An indeterminate spinner that the user cannot cancel, so the caller must end it with
            // dismissProgressDialog.
            progressDialog = DialogUtils.createDialogBuilder(context).content(content).progress(true, 0)
                    .cancelable(false).show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        // Cleared even when the dialog was no longer showing, so a dialog dismissed some other way
        // is not held.
        progressDialog = null;
    }

    // ---------------------------------------------------------------- formatting

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long millis) {
        // Negative input counts as zero. 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5
        // seconds, shown as 1:02:05; 65000 ms gives 1:05.
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        // Locale.US keeps ASCII digits whatever the device language.
        if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Milliseconds as mm:ss, or hh:mm:ss from one hour on.
     */
    public static String convertToReadableTime(long millis) {
        // Same split as formatDuration with every part padded to two digits: 65000 ms gives 01:05
        // and 3725000 ms gives 01:02:05.
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * 1.0 gives "1", 1.25 gives "1.25".
     */
    public static String formatFloat(float value) {
        // At most two decimals, rounded half-even by DecimalFormat's default, with the default
        // locale's decimal sign.
        return new DecimalFormat("0.##").format(value);
    }

    public static int percentOf(long value, long total) {
        // A zero or negative total gives 0 instead of dividing by zero.
        if (total <= 0) return 0;
        // Computed in long and clamped to 0..100: 30 of 120 gives 25, and 150 of 100 gives 100.
        return (int) Math.max(0, Math.min(100, value * 100 / total));
    }

    public static String toTitleCase(String text) {
        if (TextUtils.isEmpty(text)) return text;
        // Only the first character is upper-cased, using the default locale, and the rest is left
        // as is: 'hello WORLD' gives 'Hello WORLD'.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String timeAgo(Context context, long time) {
        // Relative to now at minute resolution.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A leading number in a title ("12 Intro" gives 12); titles without one get maxTrackNumber.
     */
    public static int getTitleNum(String title) {
        if (title == null) return maxTrackNumber;
        // Leading spaces are skipped and at most six digits are read, so the number never exceeds
        // maxTrackNumber and parseInt cannot overflow. '  007 Bond' gives 7, '1234567' gives
        // 123456, and 'Track 1' gives maxTrackNumber.
        Matcher matcher = Pattern.compile("^\\s*(\\d{1,6})").matcher(title);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
        }
        return maxTrackNumber;
    }

    public static void highlightSearchText(Context context, String keyword, TextView textView) {
        if (textView == null || TextUtils.isEmpty(keyword) || textView.getText() == null) return;
        String text = textView.getText().toString();
        Spannable spannable = new SpannableString(text);
        // Both strings are lower-cased, so matching ignores case.
        String lower = text.toLowerCase();
        String key = keyword.toLowerCase();
        int color = getThemeColor(context, R.attr.home_accent_color);
        // Each search resumes after the last match, so matches never overlap: 'aa' in 'aaa' is
        // marked once, at index 0.
        for (int i = lower.indexOf(key); i >= 0 && key.length() > 0; i = lower.indexOf(key, i + key.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The view gets a fresh spannable built from plain text, so spans already on the view's
        // text are not carried over.
        textView.setText(spannable);
    }

    // ---------------------------------------------------------------- clicks

    /**
     * False for a second tap within half a second of the last accepted one.
     */
    public static boolean allowClick() {
        long now = System.currentTimeMillis();
        // With taps at 0, 300 and 600 ms, the 300 ms tap is rejected and the 600 ms tap is
        // accepted, because a rejected tap does not move lastClickTime.
        if (now - lastClickTime < CLICK_INTERVAL) return false;
        lastClickTime = now;
        return true;
    }

    // ---------------------------------------------------------------- theme and views

    /**
     * The colour an attribute of the context's theme points at.
     */
    public static int getThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // A null context or an unresolved attribute gives 0, which as a colour is fully
        // transparent.
        if (context == null || !context.getTheme().resolveAttribute(attr, typedValue, true)) return 0;
        // An attribute pointing at a colour resource is looked up through ContextCompat; otherwise
        // the colour sits inline in data.
        if (typedValue.resourceId != 0) return ContextCompat.getColor(context, typedValue.resourceId);
        return typedValue.data;
    }

    /**
     * The resource id an attribute of the context's theme points at.
     */
    public static int getThemeResId(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        if (context == null || !context.getTheme().resolveAttribute(attr, typedValue, true)) return 0;
        // Gives 0 when the attribute is unresolved or holds an inline value rather than a
        // resource.
        return typedValue.resourceId;
    }

    /**
     * Same lookup as getThemeColor, but from a Theme that must not be null.
     */
    public static int resolveThemeColor(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        if (!theme.resolveAttribute(attr, typedValue, true)) return 0;
        // Resolves the resource against the given theme, so theme-dependent colours match it.
        if (typedValue.resourceId != 0) return theme.getResources().getColor(typedValue.resourceId, theme);
        return typedValue.data;
    }

    public static int resolveThemeResourceId(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        if (!theme.resolveAttribute(attr, typedValue, true)) return 0;
        return typedValue.resourceId;
    }

    /**
     * A left-to-right gradient between two colour resources.
     */
    public static GradientDrawable createGradientBackground(Context context, int startColorRes, int endColorRes) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{ContextCompat.getColor(context, startColorRes), ContextCompat.getColor(context, endColorRes)});
    }

    public static int getDimensionPixelSizeOf(Context context, int dp) {
        // dp to pixels by screen density, truncated: 10 dp at density 2.625 is 26.25, giving 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getToolbarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            // actionBarSize holds a packed dimension, so it is decoded from data with the display
            // metrics.
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        // Gives 0 when there is no context or the theme lacks the attribute.
        return 0;
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void setEnabledAlpha(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        // Half opacity marks the disabled state.
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    public static void setTouchModal(PopupWindow popupWindow, boolean touchModal) {
        // PopupWindow.setTouchModal exists from Android 10; on older versions nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupWindow.setTouchModal(touchModal);
        }
    }

    public static Uri getResourceUri(Context context, int resId) {
        Resources resources = context.getResources();
        // Builds an android.resource uri from the package, type and entry names rather than the
        // numeric id.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resId))
                .appendPath(resources.getResourceTypeName(resId))
                .appendPath(resources.getResourceEntryName(resId))
                .build();
    }

    public static int getPendingIntentFlags() {
        // FLAG_IMMUTABLE exists from Android 6; Android 12 and later reject pending intents that
        // lack a mutability flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    // ---------------------------------------------------------------- parcels

    public static void writeBoolean(Parcel dest, boolean value) {
        // A boolean is written as one byte, so readBoolean must be called at the same place in the
        // read order.
        dest.writeByte((byte) (value ? 1 : 0));
    }

    public static boolean readBoolean(Parcel in) {
        // Any non-zero byte reads as true.
        return in.readByte() != 0;
    }

    // ---------------------------------------------------------------- paths

    private static String coverDir() {
        // The folder is created on first use, so each path helper works before anything has been
        // saved there.
        File dir = new File(AppModule.getInstance().getCoverPhotoPath().toString());
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }

    private static String customThemeDir() {
        // Custom theme files live in the app's private files directory.
        File dir = new File(BaseApplication.appContext.getFilesDir(), "custom_theme");
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }

    /**
     * A song's own cover photo, named after its photo name when it has one.
     */
    public static String getSongCoverPath(int cursorId, Long id, String photoName) {
        // Without a photo name, the name is built from both ids: cursorId 12 and id 5 give
        // song_12_5.
        String name = !TextUtils.isEmpty(photoName) ? photoName : "song_" + cursorId + "_" + id;
        return coverDir() + File.separator + name;
    }

    public static String getPhotoCoverPath(String name) {
        // Each kind gets its own prefix, so covers of different kinds with the same name, such as
        // song_x and album_x, do not clash in the one folder.
        return coverDir() + File.separator + "song_" + name;
    }

    public static String getAlbumCoverPath(String name) {
        return coverDir() + File.separator + "album_" + name;
    }

    public static String getArtistCoverPath(String name) {
        return coverDir() + File.separator + "artist_" + name;
    }

    public static String getGenreCoverPath(String name) {
        return coverDir() + File.separator + "genre_" + name;
    }

    public static String getPlaylistCoverPath(String name) {
        return coverDir() + File.separator + "playlist_" + name;
    }

    public static String getPlaylistKey(String playlistId) {
        // Same prefix as getPlaylistCoverPath, so the cover folder plus getPlaylistKey(id) names
        // the same file as getPlaylistCoverPath(id); clearPlaylistData relies on this.
        return "playlist_" + playlistId;
    }

    /**
     * Removes what was stored for a playlist under its key: its cover photo and cover settings.
     */
    public static void clearPlaylistData(String playlistKey) {
        deleteFileQuietly(coverDir() + File.separator + playlistKey);
        // The same path with a _tmp suffix is removed too.
        deleteFileQuietly(coverDir() + File.separator + playlistKey + "_tmp");
    }

    public static String getCustomThemeFilePath(String fileName) {
        return customThemeDir() + File.separator + fileName;
    }

    public static String getCustomThemeOriginalPath(String fileName) {
        // The original_ prefix keeps this file beside the file of the same name from
        // getCustomThemeFilePath.
        return customThemeDir() + File.separator + "original_" + fileName;
    }

    public static String getCustomThemeTempPath() {
        // One fixed name in the folder, overwritten by each use.
        return customThemeDir() + File.separator + "crop_tmp.jpg";
    }

    public static boolean customThemeExists(String fileName) {
        // An empty name counts as absent without touching the disk.
        return !TextUtils.isEmpty(fileName) && new File(getCustomThemeFilePath(fileName)).exists();
    }

    public static void deleteFileQuietly(String path) {
        if (path == null) return;
        try {
            File file = new File(path);
            // A failed delete or exception is ignored, and the caller gets no result.
            if (file.exists()) file.delete();
        } catch (Exception ignored) {
        }
    }

    public static boolean isGifFile(String path) {
        if (path == null) return false;
        // The extension is checked first; otherwise only the header is decoded
        // (inJustDecodeBounds) to read the MIME type without loading pixels, so a GIF under
        // another extension is still found.
        if (path.toLowerCase(Locale.US).endsWith(".gif")) return true;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return "image/gif".equals(options.outMimeType);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        // file uris carry the path themselves; other uris ask the provider for the DATA column.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor; a null cursor from query is checked before use.
        try (android.database.Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no DATA column.
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // null when nothing matched or the query failed.
        return null;
    }

    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) return null;
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return null;
        // Only the first item is read; coerceToText turns a uri or intent item into text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null ? text.toString() : null;
    }

    // ---------------------------------------------------------------- cover loading (Glide 3)

    public static void loadCoverWithPreference(Context context, String path, int placeholder, ImageView imageView) {
        File file = new File(path == null ? "" : path);
        // The signature joins the path and the last-modified time, so a file replaced under the
        // same path gets a new cache key and shows the new image. A null path becomes an empty
        // file, which fails to load and shows the error image.
        Glide.with(context).load(file).signature(new StringSignature(file.getPath() + file.lastModified()))
                .placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
    }

    public static void loadCoverSourceCache(Context context, String path, int placeholder, ImageView imageView) {
        File file = new File(path == null ? "" : path);
        // SOURCE caches the original file data rather than resized results, so other sizes can be
        // decoded from the cached copy.
        Glide.with(context).load(file).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .signature(new StringSignature(file.getPath() + file.lastModified()))
                .placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
    }

    public static void loadCoverWithCache(Context context, String path, int placeholder, ImageView imageView, boolean animate) {
        File file = new File(path == null ? "" : path);
        // animate only decides whether Glide's default animation runs; without it this is the same
        // request as loadCoverWithPreference.
        if (animate) {
            Glide.with(context).load(file).signature(new StringSignature(file.getPath() + file.lastModified()))
                    .placeholder(placeholder).error(placeholder).into(imageView);
        } else {
            loadCoverWithPreference(context, path, placeholder, imageView);
        }
    }

    public static void loadDefaultSongCover(Context context, String path, ImageView imageView) {
        loadCoverWithPreference(context, path, R.drawable.ic_cover_song_default, imageView);
    }

    /**
     * The picture embedded in the audio file at the path.
     */
    public static void loadLocalCover(Context context, String audioPath, int placeholder, ImageView imageView) {
        // A null path is passed to the model as an empty string.
        Glide.with(context).load(new AudioFileCover(audioPath == null ? "" : audioPath))
                .placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
    }

    public static void loadCoverByPath(Context context, String audioPath, ImageView imageView) {
        loadLocalCover(context, audioPath, R.drawable.ic_cover_song_default, imageView);
    }

    public static void loadSongCoverSimple(Context context, Song song, ImageView imageView) {
        loadSongAvatar(context, song, imageView, R.drawable.ic_cover_song_default);
    }

    /**
     * The song's own cover photo when it has one, otherwise its embedded picture.
     */
    public static void loadSongAvatar(Context context, Song song, ImageView imageView, int placeholder) {
        if (song == null) {
            imageView.setImageResource(placeholder);
        } else if (song.getCphoto()) {
            loadCoverWithPreference(context, getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()), placeholder, imageView);
        } else {
            ImageLoader.ImageRequestBuilder.from(Glide.with(context), song).ignoreMediaStore(true).asBitmap().build()
                    .placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
        }
    }

    public static void loadObjectImage(Context context, Object model, int placeholder, ImageView imageView) {
        Glide.with(context).load(model).placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
    }

    public static Target<GlideDrawable> loadCoverAuto(Context context, String path, int placeholder, ImageView imageView) {
        // Returns Glide's target so the caller can clear the request; unlike the helpers above,
        // this keeps Glide's default animation.
        return Glide.with(context).load(path).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * GIFs are shown still, as their first frame, like other pictures.
     */
    public static Target<GlideDrawable> loadCoverConditional(boolean isGif, Context context, String path, int placeholder, ImageView imageView) {
        if (isGif) {
            // For GIFs only the source data is disk-cached.
            return Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
        }
        return Glide.with(context).load(path).placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
    }

    public static void loadPhotoScaled(Context context, Photo photo, int placeholder, ImageView imageView, int width, int height,
                                       RequestListener<String, GlideDrawable> listener) {
        // The size is forced only when both sides are positive; otherwise Glide sizes the image to
        // the view.
        if (width > 0 && height > 0) {
            Glide.with(context).load(photo.getData()).override(width, height).placeholder(placeholder).error(placeholder)
                    .dontAnimate().listener(listener).into(imageView);
        } else {
            Glide.with(context).load(photo.getData()).placeholder(placeholder).error(placeholder)
                    .dontAnimate().listener(listener).into(imageView);
        }
    }

    public static void loadBitmapForCallback(Context context, String url, BitmapCallback callback) {
        // The target is not tied to a view, and only the success callback is overridden, so on
        // failure the caller is never called.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                callback.onBitmapLoaded(resource);
            }
        });
    }

    /**
     * The launcher icon for a shortcut: the default cover of its kind.
     */
    public static void loadShortcutIcon(Shortcutable shortcutable, BitmapCallback callback) {
        Context context = BaseApplication.appContext;
        int res;
        ShortcutHelper.TYPE type = shortcutable.getType();
        // Albums, artists and folders get their own default image; every other type gets the song
        // cover.
        if (type == ShortcutHelper.TYPE.E_ALBUM) res = R.drawable.ic_cover_album_default;
        else if (type == ShortcutHelper.TYPE.E_ARTIST) res = R.drawable.ic_cover_artist_default;
        else if (type == ShortcutHelper.TYPE.E_FOLDER) res = R.drawable.ic_folder_default;
        else res = R.drawable.ic_cover_song_default;
        Drawable drawable = ContextCompat.getDrawable(context, res);
        // A 48 dp square, such as 144 px at density 3.
        int size = getDimensionPixelSizeOf(context, 48);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // If the drawable cannot be found, the bitmap stays transparent and is still delivered.
        if (drawable != null) {
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
        }
        // Delivered through runOnMain, so the callback always runs on the main thread.
        runOnMain(() -> callback.onBitmapLoaded(bitmap));
    }

    // ---------------------------------------------------------------- songs and library

    public static long getIgnoreSongDuration() {
        Context context = BaseApplication.appContext;
        // Gives 0 while the setting is off, so no song counts as too short.
        return PreferenceHelper.isIgnoreSongDurationEnabled(context)
                ? PreferenceHelper.getIgnoreSongDuration(context) : 0;
    }

    public static long getIgnoreSongSize() {
        Context context = BaseApplication.appContext;
        // Gives 0 while the size filter is off.
        return PreferenceHelper.getOnOffIgnoreSongBySizeWhenScan(context)
                ? PreferenceHelper.getSizeIgnoreSongWhenScan(context) : 0;
    }

    /**
     * Songs shorter than this are hidden from the lists while "hide short songs" is on.
     */
    public static long getMinSongDuration(Context context) {
        return PreferenceHelper.getOnOffHideSong(context) ? PreferenceHelper.getDurationHideSong(context) : 0;
    }

    public static boolean isSongValid(Song song, long minDuration) {
        // A song passes only if it is not null, not shorter than minDuration, not in the trash and
        // not excluded; a minDuration of 0 skips the length test.
        return song != null && song.getDuration() >= minDuration && !song.isTrash() && !song.getExclude();
    }

    public static List<Song> filterPlayableSongs(List<Song> songs, boolean ignoreShortSongs) {
        List<Song> result = new ArrayList<>();
        if (songs == null) return result;
        // Unlike isSongValid, excluded songs are kept here; only the trash flag and length decide.
        long minDuration = ignoreShortSongs ? getMinSongDuration(BaseApplication.appContext) : 0;
        for (Song song : songs) {
            if (song != null && !song.isTrash() && song.getDuration() >= minDuration) result.add(song);
        }
        return result;
    }

    public static boolean isNameSortOption(Enum<?> sortOption) {
        // Compares the enum constant's name, so a NAME constant of any enum counts.
        return sortOption != null && "NAME".equals(sortOption.name());
    }

    public static List<Integer> getSongIds(List<Song> songs) {
        List<Integer> ids = new ArrayList<>();
        // Cursor ids in list order, with duplicates kept.
        if (songs != null) for (Song song : songs) ids.add(song.getCursorId());
        return ids;
    }

    public static Set<Long> collectSongIds(List<Song> songs) {
        Set<Long> ids = new HashSet<>();
        // A set, so duplicates collapse and order is lost.
        if (songs != null) for (Song song : songs) ids.add(song.getIdSafety());
        return ids;
    }

    public static List<Song> removeSongs(List<Song> songs, Collection<Song> toRemove) {
        // Changes the list passed in and returns that same object; removeAll matches by
        // Song.equals.
        songs.removeAll(toRemove);
        return songs;
    }

    public static List<Song> subtractSongs(List<Song> songs, List<Song> toRemove) {
        // Works on a copy and matches by file path (getData) rather than equals, so two Song
        // objects for the same file count as the same.
        List<Song> result = new ArrayList<>(songs);
        if (toRemove == null || toRemove.isEmpty()) return result;
        Set<String> paths = new HashSet<>();
        for (Song song : toRemove) paths.add(song.getData());
        List<Song> kept = new ArrayList<>();
        for (Song song : result) if (!paths.contains(song.getData())) kept.add(song);
        return kept;
    }

    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        if (list == null) return parts;
        // 7 items in parts of 3 give parts of 3, 3 and 1, each a copy rather than a view; size
        // must be positive for the loop to advance.
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }

    /**
     * Fills the title number used to sort by title.
     */
    public static void prepareSong(Song song) {
        // The title number is what getTitleNum returns for the title, so numbered titles sort by
        // number and the rest after them.
        if (song != null) song.setTitleNum(getTitleNum(song.getTitle()));
    }

    public static void prepareSongList(List<Song> songs) {
        if (songs != null) for (Song song : songs) prepareSong(song);
    }

    public static void assignTitleNumbers(List<Song> songs) {
        prepareSongList(songs);
    }

    /**
     * Links the song to the stored folder at the path; false when no such folder is stored.
     */
    public static boolean assignFolderToSong(String folderPath, List<Folder> folders, Song song) {
        if (folders == null) return false;
        for (Folder folder : folders) {
            // Matched by exact path string; the first matching folder wins and its id goes onto
            // the song.
            if (TextUtils.equals(folder.getPath(), folderPath)) {
                song.setFolderId(folder.getId());
                return true;
            }
        }
        return false;
    }

    /**
     * The stored lyric, or else the one in the file's tags.
     */
    public static String getLyricForSong(Song song) {
        if (song == null) return null;
        try {
            // Looked up by key mapping and id; a failed lookup is logged and the file tags are
            // tried next.
            Lyric lyric = AppModule.getInstance().getDaoHelper().getLyricBySong(song.getKeyMapping(), String.valueOf(song.getId()));
            // An empty stored lyric counts as none, so the tags are tried.
            if (lyric != null && !TextUtils.isEmpty(lyric.getLyric())) return lyric.getLyric();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            AudioFile audioFile = AudioFileIO.read(new File(song.getData()));
            Tag tag = audioFile.getTag();
            if (tag != null) return tag.getFirst(FieldKey.LYRICS);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // null when there is no song or neither source gave a lyric.
        return null;
    }

    /**
     * Once per install: lyrics kept as files named after the song key in the lyrics folder are
     * copied into the database.
     */
    public static void importLyricsIfNeeded(Context context) {
        // The success mark is written only after the loop, so an error part way leaves it
        // unwritten.
        if (!PreferenceHelper.isLyricsMigrationNeeded(context)) return;
        // Fire-and-forget on io: the subscription is not returned, so it cannot be disposed, and
        // errors are only logged.
        Completable.fromAction(() -> {
            File dir = new File(AppModule.getInstance().getLyricsPath().toString());
            GreenDAOHelper helper = AppModule.getInstance().getDaoHelper();
            File[] files = dir.listFiles();
            // If the folder is missing, listFiles gives null and nothing is imported, but the
            // success mark is still written.
            if (files != null && helper != null) {
                for (Song song : helper.getSongList()) {
                    // .lrc is tried before .txt, and the break keeps only the first file found for
                    // each song.
                    for (String ext : new String[]{".lrc", ".txt"}) {
                        File file = new File(dir, song.getKeyMapping() + ext);
                        // isFile skips folders whose names look like a lyric file.
                        if (file.isFile()) {
                            // The whole file is read and decoded as UTF-8.
                            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
                            helper.saveLyric(new Lyric(song.getKeyMapping(), text, String.valueOf(song.getId())), false);
                            break;
                        }
                    }
                }
            }
            PreferenceHelper.setMigrateLyricsSuccess(context);
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, DebugLog::loge);
    }

    // ---------------------------------------------------------------- tags

    /**
     * A copy of the song with the edited tag values, as it reads after the save.
     */
    public static Song copySongWithTags(Song song, Map<FieldKey, String> tags) {
        // The song is copied by writing it to a Parcel and reading it back, which leaves the
        // original untouched. The parcel is rewound to 0 before reading and recycled after.
        Parcel parcel = Parcel.obtain();
        song.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Song copy = Song.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        for (Map.Entry<FieldKey, String> entry : tags.entrySet()) {
            String value = entry.getValue();
            // A null value leaves that field as it was.
            if (value == null) continue;
            switch (entry.getKey()) {
                case TITLE:
                    copy.setTitle(value);
                    // A title edit also refreshes titleNum, so sorting by title follows the new
                    // title.
                    copy.setTitleNum(getTitleNum(value));
                    break;
                case ARTIST:
                    copy.setArtistName(value);
                    break;
                case ALBUM:
                    copy.setAlbumName(value);
                    break;
                case GENRE:
                    copy.setGenreName(value);
                    break;
                case YEAR:
                    try {
                        // Year and track are trimmed and parsed; '2001 ' gives 2001, and text that
                        // is not a number, such as 'n/a', keeps the old value.
                        copy.setYear(Integer.parseInt(value.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                    break;
                case TRACK:
                    try {
                        copy.setTrackNumber(Integer.parseInt(value.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                    break;
                // Other keys, MEDIA included, do not change the copy.
                default:
                    break;
            }
        }
        return copy;
    }

    /**
     * Writes the tags into the song's file. MEDIA carries the file path in the edit maps and is
     * not a tag to write.
     */
    public static boolean writeTagsToFile(Song song, Map<FieldKey, String> tags) {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(song.getData()));
            // A default tag is created when the file has none, so untagged files can still be
            // written.
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            for (Map.Entry<FieldKey, String> entry : tags.entrySet()) {
                // Null values are skipped, so a null never clears a field.
                if (entry.getKey() == FieldKey.MEDIA || entry.getValue() == null) continue;
                tag.setField(entry.getKey(), entry.getValue());
            }
            // commit writes the changes to the file; any failure in reading, setting or writing is
            // logged and gives false.
            audioFile.commit();
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    public static void editSongTags(Context context, Song song, Map<FieldKey, String> tags, String sourceTag) {
        Single.fromCallable(() -> {
            // The file is written first; the database and the queue are updated only if that
            // succeeds, so a failed write changes nothing stored.
            if (!writeTagsToFile(song, tags)) return false;
            Song updated = copySongWithTags(song, tags);
            // The old key mapping comes from the unedited song and is passed along with the edited
            // copy.
            AppModule.getInstance().getDaoHelper().updateLyricsInfoWhenEditTags(updated, song.getKeyMapping());
            AppModule.getInstance().getDaoHelper().updateSong(updated);
            List<Song> songs = new ArrayList<>();
            songs.add(updated);
            // The queue gets the edited copy, so the player shows the new tags.
            MusicPlayer.updateSongsInQueue(songs);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ok -> {
            if (ok) {
                showToastRes(context, R.string.str_edit_tag_success, "edtag_ok");
                EventBus.getDefault().post(new EventEnvelope(Event.EDIT_TAG_SUCCESS));
            } else {
                // A failed write and an exception show the same toast but log different tags:
                // edtag_not for the first and the caller's sourceTag for the second.
                showToastRes(context, R.string.str_edit_tag_fail, "edtag_not");
            }
        }, e -> showToastRes(context, R.string.str_edit_tag_fail, sourceTag));
    }

    public static void saveSongTags(Context context, Song song, Map<FieldKey, String> tags) {
        editSongTags(context, song, tags, "detagsong");
    }

    // ---------------------------------------------------------------- favourites, playlists, books

    public static Disposable addSongsToFavorites(Context context, List<Song> songs) {
        // Runs on io; on success the player's favourites are refreshed and a toast is shown, and
        // errors are only logged. The returned Disposable lets the caller cancel the callback.
        return Single.fromCallable(() -> {
            GreenDAOHelper helper = AppModule.getInstance().getDaoHelper();
            for (Song song : songs) helper.addToFavorite(song);
            return songs.size();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(count -> {
            MusicPlayer.updateFavorites();
            showToastRes(context, R.string.str_msg_add_song_to_playlist_ok, "as2fav_ok");
        }, e -> DebugLog.loge(e));
    }

    public static Disposable addToFavorites(Context context, List<Song> songs) {
        return addSongsToFavorites(context, songs);
    }

    public static Disposable loadFavoriteState(Context context, Song song, ImageView favoriteView) {
        // The returned Disposable should be disposed if the view goes away before the lookup ends.
        return Single.fromCallable(() -> AppModule.getInstance().getDaoHelper().isExistSongInFavorites(song.getId()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(favorite -> favoriteView.setActivated(favorite), DebugLog::loge);
    }

    public static void toggleFavoriteWithUi(Context context, Song song, ImageView favoriteView, String screenName) {
        Single.fromCallable(() -> {
            GreenDAOHelper helper = AppModule.getInstance().getDaoHelper();
            // The check and the change happen in one background call: a present song is removed
            // and gives false, an absent one is added and gives true.
            if (helper.isExistSongInFavorites(song.getId())) {
                helper.removeSongOutFavorite(song.getId());
                return false;
            }
            helper.addToFavorite(song);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(favorite -> {
            // The view may be null; the player and analytics are still updated.
            if (favoriteView != null) favoriteView.setActivated(favorite);
            // Refreshes the player's favourites so its own favourite state follows.
            MusicPlayer.updateFavorites();
            FirebaseEvents.logPopupEvent(screenName, favorite ? "add_favorite" : "remove_favorite", "");
        }, DebugLog::loge);
    }

    /**
     * Adds the songs not yet in the playlist at its end. First is the number added, second the
     * number already there.
     */
    public static Pair<Integer, Integer> addSongsToPlaylistSync(List<Song> songs, Playlist playlist) {
        GreenDAOHelper helper = AppModule.getInstance().getDaoHelper();
        long playlistId = playlist.getId();
        // New songs go after the current last position: a maximum of 4 gives positions 5, 6 and so
        // on.
        int pos = helper.getMaxPosOfPlaylist(playlistId) + 1;
        int existed = 0;
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (Song song : songs) {
            // A song without a database id is counted as already there and skipped.
            if (song.getId() == null || helper.isExistSongInPlayList(song.getId(), playlistId)) {
                existed++;
                continue;
            }
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlistId);
            join.setSongId(song.getId());
            // pos grows only for songs actually added, so the new positions are consecutive.
            join.setPos(pos++);
            joins.add(join);
        }
        // All new joins are saved in one call after the loop, even when the list is empty.
        helper.saveJoins(joins);
        // Three songs, one of them already in the playlist, give Pair(2, 1).
        return new Pair<>(joins.size(), existed);
    }

    public static Disposable addSongsToPlaylistNamed(Context context, List<Song> songs, String playlistName) {
        return addSongsToPlaylist(context, songs, playlistName, context.getString(R.string.str_msg_add_song_to_playlist_ok), "as2plnot");
    }

    /**
     * Creates the playlist when no playlist has the name yet, then adds the songs to it.
     */
    public static Disposable addSongsToPlaylist(Context context, List<Song> songs, String playlistName, String successMessage, String errorTag) {
        return Single.fromCallable(() -> {
            GreenDAOHelper helper = AppModule.getInstance().getDaoHelper();
            Playlist playlist = helper.getPlaylistByName(playlistName);
            // A new playlist is sorted by manual order, ascending, with created and modified set
            // to now. Its saved id is stored back on the object so the joins can use it.
            if (playlist == null) {
                playlist = new Playlist();
                playlist.setPlaylistName(playlistName);
                playlist.setCreated(System.currentTimeMillis());
                playlist.setModified(System.currentTimeMillis());
                playlist.setSortType(SongSort.MANUAL.getType());
                playlist.setIsSortAsc(1);
                playlist.setId(helper.savePlayListWithoutFireEvent(playlist));
            }
            return addSongsToPlaylistSync(songs, playlist);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // Posted on success even when no song was new.
            EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_LIST_CHANGED));
            // The success text is the caller's ready-made message.
            showToastWithAnalytics(context, successMessage, "as2plok");
        }, e -> {
            DebugLog.loge(e);
            // Errors show the common error toast, logged under the caller's errorTag.
            showToastRes(context, R.string.msg_error_common, errorTag);
        });
    }

    public static void removeSongFromPlaylistAsync(Song song, long playlistId) {
        Completable.fromAction(() -> AppModule.getInstance().getDaoHelper().removeSongOutPlaylist(song.getId(), playlistId))
                .subscribeOn(Schedulers.io()).subscribe(() -> {
                }, DebugLog::loge);
    }

    public static Single<Boolean> removeSongsFromPlaylistAsync(List<Song> songs, Playlist playlist) {
        // Gives null rather than a Single when the playlist or its id is missing, so callers must
        // check before subscribing.
        if (playlist == null || playlist.getId() == null) return null;
        // Nothing runs until subscribed, and the caller picks the schedulers.
        return Single.fromCallable(() -> {
            // The favourites playlist is emptied song by song through the favourites table instead
            // of through playlist joins.
            if (playlist.getFavorite()) {
                for (Song song : songs) AppModule.getInstance().getDaoHelper().removeSongOutFavorite(song.getId());
            } else {
                AppModule.getInstance().getDaoHelper().removeSongsOutPlaylist(songs, playlist.getId());
            }
            return true;
        });
    }

    public static Disposable addSongsToAudioBook(Context context, List<Song> songs) {
        return Single.fromCallable(() -> {
            GreenDAOHelper helper = AppModule.getInstance().getDaoHelper();
            List<AudioBook> audioBooks = new ArrayList<>();
            // Audio books are keyed by cursor id; songs already there are skipped, and new ones
            // are numbered after the highest order.
            int pos = helper.getMaxPosOfAudioBook() + 1;
            for (Song song : songs) {
                if (helper.getAnAudioBook(song.getCursorId()) == null) {
                    AudioBook audioBook = new AudioBook(song.getCursorId(), -1L, 1);
                    audioBook.setOrder(pos++);
                    audioBooks.add(audioBook);
                }
            }
            helper.saveAudioBooks(audioBooks);
            // The count reaches the subscriber, which shows the toast even when it is 0.
            return audioBooks.size();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                count -> showToastRes(context, R.string.str_msg_add_song_to_playlist_ok, "as2book_ok"), DebugLog::loge);
    }

    public static void removeSongsFromAudioBook(Context context, List<Song> songs) {
        // No observeOn, so the event is posted from the io thread; EventBus then delivers it by
        // each subscriber's thread mode.
        Completable.fromAction(() -> AppModule.getInstance().getDaoHelper().removeSongListFromAudioBook(songs))
                .subscribeOn(Schedulers.io()).subscribe(() -> EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_LIST_CHANGED)),
                        DebugLog::loge);
    }

    public static void saveSongOrderAsync(List<Song> songs) {
        // Copied first, so later changes by the caller do not reach the save running on io.
        List<Song> copy = new ArrayList<>(songs);
        Completable.fromAction(() -> AppModule.getInstance().getDaoHelper().saveSongOrderInAudioSong(copy))
                .subscribeOn(Schedulers.io()).subscribe(() -> {
                }, DebugLog::loge);
    }

    public static void showRemoveFromAudioBooksDialog(Context context, List<Song> songs) {
        DialogUtils.showMessageDialogRes(context, R.string.action_remove_from_books_list,
                (dialog, which) -> removeSongsFromAudioBook(context, songs), null);
    }

    /**
     * Empty library: the callback runs when there are songs, so it can open the player.
     */
    public static Disposable checkNoSongsThenPlay(Runnable onHasSongs) {
        // isNoSongs is read on io, and the callback runs on the main thread only when it is false.
        return Single.fromCallable(() -> AppModule.getInstance().getDaoHelper().isNoSongs())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(noSongs -> {
                    if (!noSongs) onHasSongs.run();
                }, DebugLog::loge);
    }

    // ---------------------------------------------------------------- delete, trash, restore

    /**
     * Moves the songs to the trash after the user confirms.
     */
    public static void showDeleteDialog(Context context, List<Song> songs, String source) {
        showDeleteSongsDialog(context, songs, null, null, null, source);
    }

    public static void showDeleteSongsWithTitle(Context context, List<Song> songs, String title, String content, String screenName) {
        showDeleteSongsDialog(context, songs, title, content, null, screenName);
    }

    public static void showDeleteSongsDialog(Context context, List<Song> songs, String title, String content,
                                             MaterialDialog.SingleButtonCallback onConfirmed, String screenName) {
        // Nothing to delete, so no dialog.
        if (songs == null || songs.isEmpty()) return;
        String dialogTitle = !TextUtils.isEmpty(title) ? title : context.getString(R.string.delete);
        String dialogContent = !TextUtils.isEmpty(content) ? content
                : context.getString(R.string.str_lbl_no_of_tracks) + " " + songs.size();
        DialogUtils.showTwoButtonDialog(context, dialogTitle, dialogContent, (dialog, which) -> {
            // The trash move is only started here, so the caller's callback runs before it has
            // finished.
            moveSongsToTrash(context, songs);
            if (onConfirmed != null) onConfirmed.onClick(dialog, which);
            FirebaseEvents.logPopupEvent(screenName, "ok", "popup_delete_song");
        }, (dialog, which) -> FirebaseEvents.logPopupEvent(screenName, "cancel", "popup_delete_song"));
    }

    private static void moveSongsToTrash(Context context, List<Song> songs) {
        List<Song> copy = new ArrayList<>(songs);
        Completable.fromAction(() -> {
            // The queue is updated before the songs go to the trash, both on io.
            MusicPlayer.updateQueue(copy);
            AppModule.getInstance().getDaoHelper().putSongsToTrash(copy);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            showToastRes(context, R.string.str_msg_delete_song_ok, "del_song_ok");
            // Two events: song lists drop the songs and the trash list shows them.
            EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
            EventBus.getDefault().post(new EventEnvelope(Event.TRASH_LIST_CHANGED));
        }, DebugLog::loge);
    }

    public static void showDeleteConfirmDialog(Context context, List<Song> songs, String screenName) {
        DialogUtils.showTwoButtonDialog(context, context.getString(R.string.delete),
                context.getString(R.string.str_lbl_no_of_tracks) + " " + songs.size(),
                (dialog, which) -> deleteSongsFromTrash(context, songs, screenName), null);
    }

    /**
     * Deletes the files for good. Files the app may not delete itself on Android 11+ are passed to
     * the system's delete request, whose result BaseActivity handles.
     */
    public static void deleteSongsFromTrash(Context context, List<Song> songs, String sourceTag) {
        List<Song> copy = new ArrayList<>(songs);
        Single.fromCallable(() -> {
            List<Song> deleted = new ArrayList<>();
            List<Song> refused = new ArrayList<>();
            for (Song song : copy) {
                File file = new File(song.getData());
                // A missing file counts as deleted. Of 5 songs with 1 missing, 3 deleted and 1
                // refused, 4 app rows are removed and 1 song is kept for the system request.
                if (!file.exists() || file.delete()) deleted.add(song);
                else refused.add(song);
            }
            // Only the app's own rows are removed; refused songs keep theirs.
            AppModule.getInstance().getDaoHelper().deleteSongsJustInDBApp(deleted);
            return refused;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(refused -> {
            // createDeleteRequest exists from Android 11 and needs an Activity to start it;
            // otherwise the result toast counts only the songs actually deleted.
            if (!refused.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context instanceof Activity) {
                List<Uri> uris = new ArrayList<>();
                for (Song song : refused) {
                    // Media store uris are built from each song's cursor id.
                    uris.add(android.content.ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getCursorId()));
                }
                // Set before the request starts, so it is in place when the result reaches the
                // activity.
                BaseActivity.pendingSongs = refused;
                PendingIntent request = MediaStore.createDeleteRequest(context.getContentResolver(), uris);
                ((Activity) context).startIntentSenderForResult(request.getIntentSender(), BaseActivity.REQUEST_DELETE, null, 0, 0, 0);
                // This path returns without a toast or events.
                return;
            }
            // 5 songs with 1 refused show a count of 4.
            String message = context.getString(R.string.str_delper_result_tx) + " " + (copy.size() - refused.size());
            showToastWithAnalytics(context, message, sourceTag);
            EventBus.getDefault().post(new EventEnvelope(Event.TRASH_DELETE_SUCCESS));
            EventBus.getDefault().post(new EventEnvelope(Event.TRASH_LIST_CHANGED));
        }, DebugLog::loge);
    }

    public static void showRestoreDialog(Context context, List<Song> songs, String screenName) {
        DialogUtils.showTwoButtonDialog(context, context.getString(R.string.str_restore_txt),
                context.getString(R.string.str_lbl_no_of_tracks) + " " + songs.size(), (dialog, which) -> {
                    // Copied before the io work, so later changes to the caller's list do not
                    // reach it.
                    List<Song> copy = new ArrayList<>(songs);
                    Completable.fromAction(() -> AppModule.getInstance().getDaoHelper().restoreSongsOutTrash(copy))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                                EventBus.getDefault().post(new EventEnvelope(Event.TRASH_RESTORE_SUCCESS));
                                EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
                            }, DebugLog::loge);
                    // Logged on confirm, before the restore finishes.
                    FirebaseEvents.logPopupEvent(screenName, "restore", "popup_restore_song");
                }, null);
    }

    public static void showInfoDialog(Context context, String title, String content, String screenName) {
        DialogUtils.showInfoDialog(context, title, content, context.getString(R.string.str_ok),
                (dialog, which) -> FirebaseEvents.logPopupEvent(screenName, "ok", "popup_info"));
    }

    public static void showErrorDialog(Context context, String title, String content, String screenName) {
        // Shows the same dialog as showInfoDialog.
        showInfoDialog(context, title, content, screenName);
    }

    /**
     * Offers to try the rename again, for example after the file was released by another app.
     */
    public static void showRenameFailedDialog(Context context, String title, String content, Song song, String newName,
                                              String fileType, String screenName) {
        // Confirming calls renameSong again with the same arguments.
        DialogUtils.showTitledDialog(context, title, content, context.getString(R.string.str_ok),
                (dialog, which) -> MusicPlayer.renameSong(context, song, newName, fileType, screenName), null);
    }

    // ---------------------------------------------------------------- menus and navigation

    public static void showAddToPlaylistMenu(Context context, List<Song> songs, View anchor, MaterialDialog dialog, boolean fromBooks) {
        if (!(context instanceof BaseActivity) || songs == null || songs.isEmpty()) return;
        BaseActivity activity = (BaseActivity) context;
        // Needs a BaseActivity, whose compositeDisposable owns the helper's work.
        new AddToPlaylistHelper(activity, activity.compositeDisposable, "audio_book").show(songs.toArray(new Song[0]));
    }

    public static void showSongMenu(Context context, Fragment fragment, List<Song> songs, View anchor, MaterialDialog dialog, boolean single) {
        if (!(context instanceof BaseActivity) || songs == null || songs.isEmpty()) return;
        BaseActivity activity = (BaseActivity) context;
        SongMenuHelper helper = new SongMenuHelper(activity, activity.compositeDisposable, "audio_book");
        helper.setSortMode(6);
        helper.showMultiSongMenu(songs, null);
    }

    public static void showGoToOptionsDialog(Context context, Song song) {
        DialogUtils.createDialogBuilder(context)
                .items(context.getString(R.string.str_jump_to_album), context.getString(R.string.str_jump_to_artist),
                        context.getString(R.string.str_jump_to_folder))
                .itemsCallback((dialog, itemView, position, text) -> {
                    // Position 0 opens the album, 1 the artist, and any other position the folder.
                    if (position == 0) handleSongQueueAction(context, song);
                    else if (position == 1) handleSongPlayNextAction(context, song);
                    else openSongFolder(context, song);
                })
                .show();
    }

    /**
     * Opens the album of the song in the main screen.
     */
    public static void handleSongQueueAction(Context context, Song song) {
        if (context instanceof AbsMainActivity) ((AbsMainActivity) context).openAlbumOfSong(song);
    }

    /**
     * Opens the artist of the song in the main screen.
     */
    public static void handleSongPlayNextAction(Context context, Song song) {
        if (context instanceof AbsMainActivity) ((AbsMainActivity) context).openArtistOfSong(song);
    }

    public static void openSongFolder(Context context, Song song) {
        if (!(context instanceof AbsMainActivity)) return;
        // The folder lookup runs on io, and the main activity opens it on the main thread.
        Single.fromCallable(() -> AppModule.getInstance().getDaoHelper().getTheFolderOfSong(song))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(folder -> ((AbsMainActivity) context).openFolderDetail(folder), DebugLog::loge);
    }

    public static void showSleepTimer(androidx.appcompat.app.AppCompatActivity activity, String screenName) {
        SleepTimerView sleepTimerView = new SleepTimerView(activity);
        sleepTimerView.trackingSource = screenName;
        sleepTimerView.showDialog(activity);
    }

    public static void goToHome(Context context) {
        // Opens the launcher as the Home key does; NEW_TASK lets any context start it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is added only for non-Activity contexts, which need it to start an
            // activity.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * The system equalizer for the playing session, or the app's own when none answers.
     */
    public static void openEqualizer(Context context) {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        // The system panel is used only when some app handles the intent and the context is an
        // Activity, which startActivityForResult needs; otherwise the app's own equalizer opens.
        if (isIntentResolvable(context, intent) && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            Intent own = new Intent(context, com.obralix.music.ui.equalizer.ActivityEqualizer.class);
            if (!(context instanceof Activity)) own.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(own);
        }
    }

    public static void openSoundEffect(Context context) {
        openEqualizer(context);
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as not ignoring.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    @SuppressLint("BatteryLife")
    public static MaterialDialog buildIgnoreBatteryOptimizationDialog(Context context, MaterialDialog.SingleButtonCallback onDone) {
        return DialogUtils.createDialogBuilder(context)
                .content(R.string.str_ignore_battery_optimization)
                .positiveText(R.string.str_ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    try {
                        // The package uri aims the request at this app; a failure to start it is
                        // logged, and onDone still runs.
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                    if (onDone != null) onDone.onClick(dialog, which);
                })
                .build();
    }

    /**
     * The dialog that tells why playback stopped when the system killed the app, with the way to
     * exempt it from battery optimisation.
     */
    public static MaterialDialog showAvoidStopDialog(Context context, String trackingName) {
        return buildIgnoreBatteryOptimizationDialog(context,
                (dialog, which) -> FirebaseEvents.logPopupEvent(trackingName, "ok", "popup_avoid_stop"));
    }

    // ---------------------------------------------------------------- share and ringtone

    public static void shareSong(Context context, Song song) {
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        shareSongs(context, songs);
    }

    public static void shareSongs(Context context, List<Song> songs) {
        if (songs == null || songs.isEmpty()) return;
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (Song song : songs) {
                // Files are shared as FileProvider content uris; a file outside the provider's
                // paths throws, and the catch logs it, so nothing is shared.
                uris.add(FileProvider.getUriForFile(context, "com.toh.mp3.music.player.provider", new File(song.getData())));
            }
            // One file uses ACTION_SEND with a single stream; more use SEND_MULTIPLE with a list.
            Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
            intent.setType("audio/*");
            // Lets the receiving app read the content uris.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (uris.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            Intent chooser = Intent.createChooser(intent, context.getString(R.string.str_settings_share));
            if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static boolean canWriteSettings(Context context) {
        // Before Android 6 there is no runtime check, so writing counts as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static void requestWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Marks the song's media entry as a ringtone and makes it the default one.
     */
    public static void setAsRingtone(Context context, Song song) {
        try {
            Uri uri = android.content.ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getCursorId());
            android.content.ContentValues values = new android.content.ContentValues();
            // The row is flagged as a ringtone before it becomes the default; setting the default
            // needs write-settings permission (see canWriteSettings), and any failure shows the
            // error toast.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            context.getContentResolver().update(uri, values, null, null);
            android.media.RingtoneManager.setActualDefaultRingtoneUri(context, android.media.RingtoneManager.TYPE_RINGTONE, uri);
            // The toast shows the label followed by the song's title.
            showToastWithAnalytics(context, context.getString(R.string.str_lbl_set_as_ringtone) + ": " + song.getTitle(), "ringtone_ok");
        } catch (Exception e) {
            DebugLog.loge(e);
            showToastRes(context, R.string.msg_error_common, "ringtone_fail");
        }
    }

    // ---------------------------------------------------------------- widgets

    public static BaseMusicWidget getWidgetInstance(MusicAppWidget widget) {
        try {
            // A widget object is created by reflection only to read its name; any failure, or a
            // class that is not a BaseMusicWidget, gives null.
            Object instance = widget.getClassWidget().newInstance();
            return instance instanceof BaseMusicWidget ? (BaseMusicWidget) instance : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isWidgetStateEnabled(MusicAppWidget widget) {
        BaseMusicWidget instance = getWidgetInstance(widget);
        return instance != null && WidgetStatePreferenceHelper.INSTANCE.isWidgetEnabled(instance.getWidgetName());
    }

    public static void requestPinWidget(Context context, FragmentManager fragmentManager, MusicAppWidget widget) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Pinning needs Android 8 or later and a launcher that supports it; otherwise a toast says
        // the device does not support it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isRequestPinAppWidgetSupported()) {
            manager.requestPinAppWidget(new ComponentName(context, widget.getClassWidget()), null, null);
        } else {
            showToastRes(context, R.string.msg_device_not_support_this_feature, "pin_widget");
        }
    }

    // ---------------------------------------------------------------- hints and rating

    public static boolean isPreviousHintShown(Context context) {
        return SharedPreference.getBoolean(context, PREF_PREVIOUS_HINT, false);
    }

    public static void setPreviousHintShown(Context context) {
        SharedPreference.setBoolean(context, PREF_PREVIOUS_HINT, true);
    }

    public static boolean isRated(Context context) {
        return SharedPreference.getBoolean(context, PREF_RATED, false);
    }

    public static boolean isRateDisabled(Context context) {
        return SharedPreference.getBoolean(context, PREF_RATE_DISABLED, false);
    }

    public static void markRatePromptShown(Context context) {
        // Records when the prompt was shown, in epoch milliseconds.
        SharedPreference.setLong(context, PREF_RATE_SHOWN, System.currentTimeMillis());
    }

    /**
     * The rate prompt: rate opens the store page, later closes it, dislike stops asking.
     */
    public static MaterialDialog createRateDialog(Context context, String where) {
        View view = android.view.LayoutInflater.from(context).inflate(R.layout.dialog_rate, null, false);
        // Not cancelable, so the dialog closes only through its three buttons.
        MaterialDialog dialog = DialogUtils.createDialogBuilder(context).customView(view, false).cancelable(false).build();
        view.findViewById(R.id.tv_rate).setOnClickListener(v -> {
            // Marked as rated before the store opens.
            SharedPreference.setBoolean(context, PREF_RATED, true);
            AppLinks.rateApp(context);
            FirebaseEvents.logPopupEvent(where, "rate", "popup_rate");
            dialog.dismiss();
        });
        view.findViewById(R.id.tv_later).setOnClickListener(v -> {
            FirebaseEvents.logPopupEvent(where, "later", "popup_rate");
            dialog.dismiss();
        });
        view.findViewById(R.id.tv_dislike).setOnClickListener(v -> {
            // Dislike sets the disabled flag; later leaves both flags untouched.
            SharedPreference.setBoolean(context, PREF_RATE_DISABLED, true);
            FirebaseEvents.logPopupEvent(where, "dislike", "popup_rate");
            dialog.dismiss();
        });
        return dialog;
    }

    // ---------------------------------------------------------------- language

    /**
     * The language code of the list that the code names, matched without case and region; the
     * code itself when none matches.
     */
    public static String findLanguageCode(Context context, String code) {
        // An empty or null code is returned as given.
        if (TextUtils.isEmpty(code)) return code;
        String[] languages = context.getResources().getStringArray(R.array.key_language_support);
        for (String language : languages) {
            // First pass: the whole code, ignoring case.
            if (language.equalsIgnoreCase(code)) return language;
        }
        // Second pass compares only the part before the first - or _, so 'en_GB' matches the first
        // entry whose base is 'en', whatever its region.
        String base = code.split("[-_]")[0];
        for (String language : languages) {
            if (language.split("[-_]")[0].equalsIgnoreCase(base)) return language;
        }
        return code;
    }
}
