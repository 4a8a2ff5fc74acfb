package com.obralix.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import contacts.ContactsStandIn;
import documents.ExternalStorageDocumentsStandIn;
import mediastore.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the host's part under Robolectric and no more. The device's media store (stubs/mediastore) over
 * the folder -Dmedia.dir, storage and media permissions (unless "no-permission"), media info for Robolectric's
 * MediaPlayer; then the Application and the launcher activity from the manifest, the visible screen, and the steps
 * of the arguments, each followed by the screen:
 * tap:ID-OR-TEXT[#N], type:ID=TEXT, enter, back, intent:ACTION[;key=value;key:int=1;key:long=1;key:bool=true], wait:MS,
 * allow / deny (answer the system's permission or media-request dialog, or its overlay / write-settings / exact-alarm screen),
 * scroll:ID-OR-TEXT, swipe:left|right[:ID], drag:TEXT=TEXT (or ID-OR-TEXT[#N]@X,Y=X,Y, in percent of the view), broadcast:ACTION[;key=value;keycode=N], view:PATH,
 * shade, notify:TITLE[/ACTION], pick:PATH (answer the system picker), widget:[PROVIDER/]ID-OR-TEXT,
 * shortcut:LABEL, clock:HH:mm, copy:FILE=FOLDER (a file arrives in the media folder).
 * The device's contacts (stubs/contacts) are those of the folder's contacts.txt.
 * Run: mvn -q test-compile exec:java -Drobolectric.usePreinstrumentedJars=false -Dexec.classpathScope=test
 * -Dexec.mainClass=com.obralix.music.StartApp -Dmedia.dir=FOLDER -Dexec.args="tap:Songs back"
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the device decodes pictures
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceBassBoost.class, StartApp.DeviceVirtualizer.class,
        StartApp.DeviceLauncher.class, StartApp.DeviceMediaPlayer.class, StartApp.DeviceEqualizer.class,
        StartApp.DeviceWebView.class, StartApp.DeviceMediaSessions.class, StartApp.DeviceCollectionAdapter.class,
        StartApp.DeviceWallpaper.class},
        qualifiers = "w411dp-h891dp")
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        Result r = JUnitCore.runClasses(StartApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").split("\n")));
        steps.removeIf(String::isEmpty);
        Host host = new Host(!steps.remove("no-permission"));
        String first = steps.isEmpty() ? "" : steps.get(0);
        host.launch(first.startsWith("intent:") ? host.intent(steps.remove(0).substring(7))
                : first.startsWith("view:") ? host.viewIntent(steps.remove(0).substring(5)) : null);
        System.out.println(host.screen());
        for (String step : steps) {
            System.out.println("> " + step);
            host.step(step);
            System.out.println(host.screen());
        }
        host.close();
    }

    /** The device's media scanner: MediaScannerConnection.scanFile reaches the media store and answers the callback. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                Bundle in = new Bundle();
                in.putString(Intent.EXTRA_TEXT, path);
                Bundle out = context.getContentResolver().call(MediaStore.AUTHORITY, "scan_file", null, in);
                Uri uri = out == null ? null : out.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) Host.feedPlayer(context.getContentResolver(), uri);
                if (callback != null) callback.onScanCompleted(path, uri);
            }
        }
    }

    /** The device's bass boost (and virtualizer): strength control supported, strength 0 until set (Robolectric answers 4 bytes). */
    @Implements(android.media.audiofx.BassBoost.class)
    public static class DeviceBassBoost extends org.robolectric.shadows.ShadowAudioEffect {
        @Override
        protected java.util.Optional<java.nio.ByteBuffer> getDefaultParameter(java.nio.ByteBuffer parameter) {
            return java.util.Optional.of(java.nio.ByteBuffer.wrap(parameter.getInt(0) == 0 ? new byte[]{1, 0, 0, 0} : new byte[2]));
        }
    }

    @Implements(android.media.audiofx.Virtualizer.class)
    public static class DeviceVirtualizer extends DeviceBassBoost {
    }

    /**
     * The device's equalizer: five bands of -15..15 dB and three presets, each setting the bands to its levels
     * (Robolectric's has no bands, range or presets).
     */
    @Implements(android.media.audiofx.Equalizer.class)
    public static class DeviceEqualizer extends org.robolectric.shadows.ShadowAudioEffect {
        private static final int[] CENTRES = {60_000, 230_000, 910_000, 3_600_000, 14_000_000};   // mHz
        private static final String[] PRESETS = {"Normal", "Classical", "Rock"};
        private static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {500, 300, -100, 300, 500}};   // mB

        @Override
        protected java.util.Optional<java.nio.ByteBuffer> getDefaultParameter(java.nio.ByteBuffer parameter) {
            java.nio.ByteBuffer p = parameter.duplicate().order(java.nio.ByteOrder.nativeOrder());
            java.nio.ByteBuffer v = java.nio.ByteBuffer.allocate(32).order(java.nio.ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                case 0: v.putShort((short) CENTRES.length); break;                    // number of bands
                case 1: v.putShort((short) -1500).putShort((short) 1500); break;      // level range (mB)
                case 2: v.putShort((short) 0); break;                                 // a band's level
                case 3: v.putInt(CENTRES[p.getInt(4)]); break;                        // a band's centre
                case 7: v.putShort((short) PRESETS.length); break;                    // number of presets
                case 8: v.put(PRESETS[p.getInt(4)].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)).put((byte) 0); break;
                default: return java.util.Optional.empty();
            }
            v.flip();
            return java.util.Optional.of(v);
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            int result = super.native_setParameter(psize, param, vsize, value);
            java.nio.ByteOrder order = java.nio.ByteOrder.nativeOrder();
            if (psize == 4 && java.nio.ByteBuffer.wrap(param).order(order).getInt(0) == 6) {   // the current preset: its levels
                short[] levels = LEVELS[java.nio.ByteBuffer.wrap(value).order(order).getShort(0)];
                for (int band = 0; band < levels.length; band++) {
                    super.native_setParameter(8, java.nio.ByteBuffer.allocate(8).order(order).putInt(2).putInt(band).array(),
                            2, java.nio.ByteBuffer.allocate(2).order(order).putShort(levels[band]).array());
                }
            }
            return result;
        }
    }

    /** The device's MediaPlayer keeps its playback params; the position advances by their speed (Robolectric's takes none). */
    @Implements(android.media.MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        private android.media.PlaybackParams params = new android.media.PlaybackParams().allowDefaults();

        @Implementation
        protected void setPlaybackParams(android.media.PlaybackParams params) {
            boolean playing = isReallyPlaying();
            if (playing) doStop();   // the position so far at the old speed, the next event re-timed at the new one
            this.params = params;
            if (playing) doStart();
        }

        @Implementation
        protected android.media.PlaybackParams getPlaybackParams() {   // a copy, as the device's: the caller's changes wait for set
            return new android.media.PlaybackParams().allowDefaults().setSpeed(params.getSpeed());
        }

        @Implementation
        @Override
        protected void start() {   // on a playing player the device's start() does nothing (Robolectric's restarts its clock)
            if (getState() != State.STARTED) super.start();
        }

        @Override
        public int getCurrentPositionRaw() {
            long since = SystemClock.uptimeMillis() - ReflectionHelpers.<Long>getField(this, "startTime");
            return ReflectionHelpers.<Integer>getField(this, "startOffset") + (isReallyPlaying() ? (int) (since * params.getSpeed()) : 0);
        }

        @Override
        public void postEventDelayed(MediaEvent e, long delay) {   // events at a playback offset come sooner at a higher speed
            super.postEventDelayed(e, isReallyPlaying() ? (long) (delay / params.getSpeed()) : delay);
        }
    }

    /** The device's launcher: it accepts a widget's pin request and places the widget (Robolectric's answers "not supported"). */
    @Implements(AppWidgetManager.class)
    public static class DeviceLauncher extends org.robolectric.shadows.ShadowAppWidgetManager {
        @Implementation
        protected boolean isRequestPinAppWidgetSupported() {
            return true;
        }

        @Implementation
        protected boolean requestPinAppWidget(ComponentName provider, Bundle extras, PendingIntent successCallback) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> Host.placeWidget(provider, successCallback));
            return true;
        }

        /** The launcher applies a widget's views on its main thread, into its widget view (AppWidgetHostView) that holds them. */
        @Implementation
        protected void updateAppWidget(int id, RemoteViews views) {
            if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> updateAppWidget(id, views));
                return;
            }
            if (!ReflectionHelpers.<Map<Integer, ?>>getField(this, "widgetInfos").containsKey(id)) return;   // none placed: ignored
            hostView(id);
            super.updateAppWidget(id, views);
            hostView(id);
        }

        /** A partial update: the launcher reapplies its actions on the widget's shown views (on its main thread). */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                for (int id : ids) {
                    if (ReflectionHelpers.<Map<Integer, ?>>getField(this, "widgetInfos").containsKey(id)) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
                }
            });
        }

        /** A tap on a widget is noted for the device's usage statistics, which keep nothing here. */
        @Implementation
        protected void noteAppWidgetTapped(int id) {
        }

        private void hostView(int id) {
            View v = getViewFor(id);
            if (v.getParent() == null) new android.appwidget.AppWidgetHostView(RuntimeEnvironment.getApplication()).addView(v);
        }

        /** The launcher binds a collection widget's RemoteViewsService for its list, with the list adapter's connection. */
        @Implementation
        protected boolean bindRemoteViewsService(Context context, int appWidgetId, Intent intent, android.app.IServiceConnection connection, int flags) {
            Object dispatcher = ReflectionHelpers.<java.lang.ref.WeakReference<?>>getField(connection, "mDispatcher").get();
            return context.bindService(intent, ReflectionHelpers.<ServiceConnection>callInstanceMethod(dispatcher, "getServiceConnection"), Context.BIND_AUTO_CREATE);
        }

        /** A placed widget's list reloads from its service, as the launcher's widget view does (AppWidgetHostView.onViewDataChanged). */
        @Implementation
        protected void notifyAppWidgetViewDataChanged(int id, int viewId) {
            notifyAppWidgetViewDataChanged(new int[]{id}, viewId);
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            Map<Integer, ?> placed = ReflectionHelpers.getField(this, "widgetInfos");
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                for (int id : ids) {
                    View list = placed.containsKey(id) ? getViewFor(id).findViewById(viewId) : null;
                    Object adapter = list instanceof android.widget.AdapterView ? ((android.widget.AdapterView<?>) list).getAdapter() : null;
                    if (adapter instanceof android.widget.BaseAdapter) ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * A collection widget's list adapter runs as on Android, its service bound by the launcher (Robolectric's stand-in
     * never loads the factory's data); a BaseAdapter, whose shadow it keeps.
     */
    @Implements(className = "android.widget.RemoteViewsAdapter", isInAndroidSdk = false)
    public static class DeviceCollectionAdapter extends org.robolectric.shadows.ShadowBaseAdapter {
    }

    /**
     * The device's wallpaper: it holds the picture set as the home screen's (Robolectric's shadow fails to load on SDK 35:
     * it uses API 36's WallpaperDescription).
     */
    @Implements(android.app.WallpaperManager.class)
    public static class DeviceWallpaper {
        public static android.graphics.Bitmap home;   // the home screen's picture

        @Implementation
        protected int setBitmap(android.graphics.Bitmap picture, android.graphics.Rect crop, boolean allowBackup, int which) {
            home = picture;
            return 1;
        }

        @org.robolectric.annotation.Resetter
        public static void reset() {
            home = null;
        }
    }

    /**
     * The device's web engine, offline: each load plays the page's events to the app's clients (progress, page started,
     * visited history, title, page finished; a load not yet played when another begins is cancelled, as the engine
     * cancels a navigation not yet committed), back and forward move through its history and play them again, and a URL
     * whose file is no page or picture (an .mp3, a .zip) goes to the download listener. The page it shows offline is
     * its address: find requests count the matches in it and report them to the find listener.
     */
    @Implements(android.webkit.WebView.class)
    public static class DeviceWebView extends org.robolectric.shadows.ShadowWebView {
        @org.robolectric.annotation.RealObject android.webkit.WebView web;
        android.webkit.WebView.FindListener findListener;
        String found = "";
        int match, loads, progress;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(url));
            if (type != null && !type.startsWith("text/") && !type.startsWith("image/")) {
                if (getDownloadListener() != null) getDownloadListener().onDownloadStart(url, getSettings().getUserAgentString(), null, type, -1);
                return;
            }
            super.loadUrl(url, headers);   // the address it shows from now on
            play(url, true);
        }

        void play(String url, boolean newEntry) {
            int load = ++loads;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (load != loads) return;
                if (newEntry) pushEntryToHistory(url);
                android.webkit.WebViewClient client = getWebViewClient() != null ? getWebViewClient() : new android.webkit.WebViewClient();
                android.webkit.WebChromeClient chrome = getWebChromeClient() != null ? getWebChromeClient() : new android.webkit.WebChromeClient();
                chrome.onProgressChanged(web, progress = 10);
                client.onPageStarted(web, url, null);
                client.doUpdateVisitedHistory(web, url, false);
                chrome.onReceivedTitle(web, getTitle());
                chrome.onProgressChanged(web, progress = 100);
                client.onPageFinished(web, url);
            });
        }

        @Implementation
        protected int getProgress() {
            return progress;
        }

        @Implementation
        @Override
        protected void reload() {
            super.reload();
            play(getUrl(), false);
        }

        @Implementation
        @Override
        protected void goBack() {
            boolean can = canGoBack();
            super.goBack();
            if (can) play(getUrl(), false);
        }

        @Implementation
        @Override
        protected void goForward() {
            boolean can = canGoForward();
            super.goForward();
            if (can) play(getUrl(), false);
        }

        @Implementation
        protected void setFindListener(android.webkit.WebView.FindListener listener) {
            findListener = listener;
        }

        @Implementation
        protected void findAllAsync(String find) {
            found = find;
            match = 0;
            find(0);
        }

        @Implementation
        protected void findNext(boolean forward) {
            find(forward ? 1 : -1);
        }

        @Implementation
        protected void clearMatches() {
            found = "";
        }

        /** Counts the matches in the page, moves the active one by step, and reports them as the engine does (posted). */
        void find(int step) {
            String page = String.valueOf(getUrl()).toLowerCase(), text = found.toLowerCase();
            int count = 0;
            for (int at = text.isEmpty() ? -1 : page.indexOf(text); at >= 0; at = page.indexOf(text, at + 1)) count++;
            match = count == 0 ? 0 : Math.floorMod(match + step, count);
            int n = count, active = match;
            if (findListener != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> findListener.onFindResultReceived(active, n, true));
        }
    }

    /**
     * The device's media session service: it knows the app's active sessions, newest first, to send them the media keys
     * (Robolectric's keeps none).
     */
    @Implements(android.media.session.MediaSession.class)
    public static class DeviceMediaSessions extends org.robolectric.shadows.ShadowMediaSession {
        static final Deque<android.media.session.MediaSession> active = new java.util.concurrent.ConcurrentLinkedDeque<>();
        @org.robolectric.annotation.RealObject android.media.session.MediaSession session;

        @Implementation
        protected void setActive(boolean on) {
            org.robolectric.util.reflector.Reflector.reflector(Session.class, session).setActive(on);
            active.remove(session);
            if (on) active.push(session);
        }

        @Implementation
        protected void release() {
            active.remove(session);
            org.robolectric.util.reflector.Reflector.reflector(Session.class, session).release();
        }

        @org.robolectric.annotation.Resetter
        public static void reset() {
            org.robolectric.shadows.ShadowMediaSession.reset();
            active.clear();
        }

        /** The session the media keys go to: the newest active one that plays, else the newest active one. */
        static android.media.session.MediaSession mediaButtonSession() {
            for (android.media.session.MediaSession s : active) {
                android.media.session.PlaybackState state = ReflectionHelpers.getField(s, "mPlaybackState");
                if (state != null && state.isActive()) return s;
            }
            return active.peek();
        }

        @org.robolectric.util.reflector.ForType(android.media.session.MediaSession.class)
        interface Session {
            @org.robolectric.util.reflector.Direct void setActive(boolean on);
            @org.robolectric.util.reflector.Direct void release();
        }
    }

    /** Android's side of the run: media store, permissions, activities, services, system dialogs. */
    public static class Host {
        static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        final Map<Activity, int[]> forResult = new HashMap<>();   // child -> request code (its parent is below it)
        final Map<ComponentName, ServiceConnection> started = new HashMap<>();
        final Set<ServiceConnection> seenBinds = new HashSet<>();
        final Set<Intent> hostBinds = Collections.newSetFromMap(new IdentityHashMap<>());
        final List<Intent> pendingStarts = new ArrayList<>();
        final Deque<List<?>> asked = new java.util.concurrent.ConcurrentLinkedDeque<>();   // the app's activity starts, service starts and stops, in turn
        final Set<Object> seenRequests = new HashSet<>();
        final Set<String> denied = new HashSet<>();
        static final List<String> SYSTEM_SCREENS = Arrays.asList(PackageManager.ACTION_REQUEST_PERMISSIONS,
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        Object dialog;   // the system dialog waiting for allow/deny: a permission or settings screen's intent, or a MediaStore request
        Application app;
        int toasts, startId;
        static long lastTap;   // the device's clock at the last tap

        public Host(boolean grant) {
            System.setProperty("robolectric.bindRealServices", "true");
            System.setProperty("robolectric.windowManager.useRequestedSize", "true");   // a window's frame: its size, placed by its gravity
            // The device's wall clock reads today's date and moves with its uptime clock (Robolectric's wall clock, which
            // the app's packages read through robolectric.properties' instrumentedPackages, is its uptime clock).
            SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
            System.setProperty("robolectric.installFakeMediaProvider", "false");   // the media store is the stand-in below
            File media = new File(System.getProperty("media.dir", "media")).getAbsoluteFile();
            if (media.isDirectory()) {
                ShadowEnvironment.setExternalStorageDirectory(media.toPath());
                ShadowEnvironment.setExternalStoragePublicDirectory(media.toPath());   // Pictures, DCIM, Music, Movies, Download
                for (File dir : new File[]{media, Environment.getDataDirectory()}) {   // the disk's real free space
                    ShadowStatFs.registerStats(dir, (int) (media.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                            (int) (media.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (media.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
                }
            }
            MediaStoreStandIn store = new MediaStoreStandIn() {   // a file the app adds reaches the player and retriever too
                @Override
                public Uri insert(Uri uri, ContentValues values) {
                    Uri row = super.insert(uri, values);
                    feedPlayer(getContext().getContentResolver(), row);
                    return row;
                }
            };
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            info.exported = true;
            store.attachInfo(system(), info);
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
            ContactsStandIn contacts = new ContactsStandIn();   // the device's contacts, from the folder's contacts.txt
            ProviderInfo contactsInfo = new ProviderInfo();
            contactsInfo.authority = android.provider.ContactsContract.AUTHORITY;
            contactsInfo.exported = true;
            contacts.attachInfo(system(), contactsInfo);
            ShadowContentResolver.registerProviderInternal(contactsInfo.authority, contacts);
            ContentResolver resolver = system().getContentResolver();
            try (Cursor c = resolver.query(Uri.parse("content://media/external/file"), new String[]{"_id", "media_type"},
                    "media_type IN (2, 3)", null, null)) {
                while (c.moveToNext()) {
                    feedPlayer(resolver, Uri.parse("content://media/external/" + (c.getInt(1) == 2 ? "audio" : "video")
                            + "/media/" + c.getLong(0)));
                }
            }
            if (grant) shadowOf(new ContextWrapper(system())).grantPermissions(STORAGE);
            deviceApps();
            ShadowInstrumentation inst = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            for (String kind : new String[]{"startedActivities", "startedServices", "stoppedServices"}) {   // each request noted in turn
                ReflectionHelpers.setField(inst, kind, new ArrayList<Object>(ReflectionHelpers.<List<?>>getField(inst, kind)) {
                    @Override
                    public boolean add(Object o) {
                        asked.add(this);
                        return super.add(o);
                    }
                });
            }
        }

        /** The system's context (the media provider's own; the Application is not created yet). */
        static Context system() {
            return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        }

        /**
         * Robolectric's MediaPlayer and MediaMetadataRetriever learn the file's length and tags, as the codecs would; a file
         * in which the media store found no length (no audio or video) fails to open, as the codecs fail on it.
         */
        static void feedPlayer(ContentResolver resolver, Uri uri) {
            try (Cursor c = resolver.query(uri, new String[]{"_data", "duration", "title", "artist", "album", "year", "track"},
                    null, null, null)) {
                if (c == null || !c.moveToFirst()) return;
                String path = c.getString(0);
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0);
                for (DataSource source : new DataSource[]{DataSource.toDataSource(path),
                        DataSource.toDataSource(system(), Uri.fromFile(new File(path))), DataSource.toDataSource(system(), uri)}) {
                    if (c.getInt(1) > 0) ShadowMediaPlayer.addMediaInfo(source, info);
                    else ShadowMediaPlayer.addException(source, new java.io.IOException("Prepare failed.: status=0x1"));
                }
                int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_TITLE,
                        MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM,
                        MediaMetadataRetriever.METADATA_KEY_YEAR, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER};
                for (int i = 0; i < keys.length; i++) {
                    if (!c.isNull(i + 1)) ShadowMediaMetadataRetriever.addMetadata(path, keys[i], c.getString(i + 1));
                }
            }
        }

        /** Starts the Application from the manifest (first use), then the launcher or the given intent. */
        public Activity launch(Intent intent) {
            org.robolectric.shadows.ShadowChoreographer.setPaused(true);   // frames come as the clock runs, as on a display
            // a new process: ButterKnife's static double-click guard starts open (an earlier test in this JVM may have
            // left it shut, its re-enable post dropped with that test's main looper)
            org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));   // a device is up a while before the app starts
            // The device's graphics runtime is ready before the app runs: its JNI class references (buffers, file
            // descriptors) are set up here, on the main thread. Robolectric's native runtime sets them up on first
            // use, and several threads using it first at once (the Photo tab's thumbnail threads) abort the process.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
            app = RuntimeEnvironment.getApplication();
            // the device's music volume starts at its default (Robolectric's starts every stream at 0)
            app.getSystemService(android.media.AudioManager.class).setStreamVolume(android.media.AudioManager.STREAM_MUSIC,
                    android.media.AudioSystem.getDefaultStreamVolume(android.media.AudioManager.STREAM_MUSIC), 0);
            // a fresh install may not modify system settings (display over other apps starts not granted in Robolectric too)
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                    app.getPackageName(), AppOpsManager.MODE_ERRORED);
            explicitBroadcasts();
            startProviders();
            // A recreated activity (theme or language change) gets its window focus only once a frame has attached its
            // views: frames come at once while it is rebuilt, then as the clock runs again (settle and frames pause them).
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle saved) {
                    if (saved == null) return;
                    org.robolectric.shadows.ShadowChoreographer.setPaused(false);
                    // a frame already due at the next vsync would hold back the new window's: it comes now instead
                    ReflectionHelpers.setField(android.view.Choreographer.getInstance(), "mFrameScheduled", false);
                }
                @Override public void onActivityStarted(Activity a) { }
                @Override public void onActivityResumed(Activity a) { }
                @Override public void onActivityPaused(Activity a) { }
                @Override public void onActivityStopped(Activity a) { }
                @Override public void onActivitySaveInstanceState(Activity a, Bundle out) { }
                @Override public void onActivityDestroyed(Activity a) { }
            });
            if (intent == null) intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            open(intent);
            settle();
            // The main screen picks its first tab a moment after it starts, before a user could tap.
            step("wait:300");
            lastTap = SystemClock.uptimeMillis();   // the user sees the screen before the first tap
            return top();
        }

        /**
         * Creates the content providers of the manifest, as Android does when the app's process starts (Robolectric
         * only creates one when its authority is first used): androidx.startup's provider sets up WorkManager.
         */
        void startProviders() {
            // The app runs in its default process, named after the package (WorkManager runs work there only).
            if (app.getApplicationInfo().processName == null) app.getApplicationInfo().processName = app.getPackageName();
            try {
                ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
                for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
                    ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(p.authority.split(";")[0]);
                    if (client != null) client.close();
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        public Activity top() {
            return stack.isEmpty() ? null : stack.peek().get();
        }

        Intent intent(String spec) {
            String[] parts = spec.split(";");
            Intent launch = app().getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Intent i = parts[0].isEmpty() ? launch : new Intent(parts[0]).setComponent(launch.getComponent())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (int k = 1; k < parts.length; k++) {
                String[] kv = parts[k].split("=", 2);
                String[] name = kv[0].split(":");
                String type = name.length > 1 ? name[1] : "";
                String value = kv.length > 1 ? kv[1] : "";
                if (type.equals("int")) i.putExtra(name[0], Integer.parseInt(value));
                else if (type.equals("long")) i.putExtra(name[0], Long.parseLong(value));
                else if (type.equals("bool")) i.putExtra(name[0], Boolean.parseBoolean(value));
                else i.putExtra(name[0], value);
            }
            return i;
        }

        private Application app() {
            return app != null ? app : (app = RuntimeEnvironment.getApplication());
        }

        public void step(String step) {
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("tap:")) {
                tap(arg);
                frames(500);
            }
            else if (step.startsWith("type:")) type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            else if (step.equals("enter")) enter();
            else if (step.equals("back")) back();
            else if (step.startsWith("intent:")) open(intent(arg));
            else if (step.startsWith("wait:")) frames(Long.parseLong(arg), java.time.Instant.now().toEpochMilli());
            else if (step.equals("allow") || step.equals("deny")) {
                answer(step.equals("allow"));
                frames(300);   // the system dialog's exit: what the answer changed beneath it has settled when it is gone
            }
            else if (step.equals("shade")) System.out.print(shade());
            else if (step.startsWith("notify:")) tapNotification(arg);
            else if (step.startsWith("widget:")) tapWidget(arg);
            else if (step.startsWith("shortcut:")) startShortcut(arg);
            else if (step.startsWith("pick:")) pick(arg);
            else if (step.startsWith("clock:")) clock(arg);
            else if (step.startsWith("scroll:")) scroll(arg);
            else if (step.startsWith("swipe:")) swipe(arg);
            else if (step.startsWith("drag:")) drag(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            else if (step.startsWith("broadcast:")) broadcast(arg);
            else if (step.startsWith("view:")) open(viewIntent(arg));
            else if (step.startsWith("copy:")) copyIn(arg.substring(0, arg.lastIndexOf('=')), arg.substring(arg.lastIndexOf('=') + 1));
            else System.out.println("(unknown step " + step + ")");
            settle();
        }

        // ---- activities, as the activity manager runs them ----

        void open(Intent intent) {
            PackageManager pm = app().getPackageManager();
            ComponentName cn = intent.getComponent();
            if (cn == null && pm.resolveActivity(intent, 0) != null) {
                ActivityInfo ai = pm.resolveActivity(intent, 0).activityInfo;
                cn = new ComponentName(ai.packageName, ai.name);
            }
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                String action = String.valueOf(intent.getAction());   // the system dialogs show as "system dialog"
                if (SYSTEM_SCREENS.contains(action)) dialog = intent;   // answered by allow/deny
                else if (!action.matches("create_.*_request")) {
                    System.out.println("(opens outside the app: " + intent + ")");
                }
                return;
            }
            int mode = ActivityInfo.LAUNCH_MULTIPLE;
            try {
                mode = pm.getActivityInfo(cn, 0).launchMode;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            ActivityController<? extends Activity> existing = null;
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass().getName().equals(cn.getClassName())) existing = c;
            }
            boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            boolean clearTask = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK))
                    == (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);   // a new task: a new instance
            if (existing != null && !clearTask && (mode >= ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || (singleTop && existing == stack.peek()))) {
                while (stack.peek() != existing) finishTop(false);
                existing.pause().newIntent(intent);
                existing.resume();
                return;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) while (!stack.isEmpty()) finishTop(false);
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) below.pause();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
                stack.push(Robolectric.buildActivity(cls, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("activity class not found: " + cn, e);
            } finally {
                if (below != null) below.stop();
            }
        }

        void finishTop(boolean deliverResult) {
            ActivityController<? extends Activity> c = stack.pop();
            Activity child = c.get();
            c.pause().stop().destroy();
            int[] request = forResult.remove(child);
            ActivityController<? extends Activity> below = stack.peek();
            if (below == null) {
                System.out.println("(the app's last activity finished)");
                return;
            }
            below.restart();
            if (deliverResult && request != null) {
                ShadowActivity sc = shadowOf(child);
                shadowOf(below.get()).callOnActivityResult(request[0], sc.getResultCode(), sc.getResultIntent());
            }
            below.resume();
        }

        /** One pass of the host's work; true when it did something. */
        boolean hostWork() {
            boolean busy = false;
            ShadowInstrumentation inst = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            for (List<?> kind; (kind = asked.poll()) != null; busy = true) {   // activity starts, service starts and stops, as the app asked
                if (kind == ReflectionHelpers.getField(inst, "startedServices")) {
                    Intent i = shadowOf(app).getNextStartedService();
                    if (i != null) startService(inst, i);
                    continue;
                }
                if (kind == ReflectionHelpers.getField(inst, "stoppedServices")) {
                    Intent i = shadowOf(app).getNextStoppedService();
                    ServiceConnection keep = i == null ? null : started.remove(i.getComponent());
                    if (keep != null) app.unbindService(keep);
                    continue;
                }
                Intent i = shadowOf(app).getNextStartedActivity();
                if (i == null) continue;
                Activity parent = top();
                ShadowActivity.IntentForResult r = shadowOf(app).peekNextStartedActivityForResult();
                open(i);
                if (r != null && r.intent.filterEquals(i)) {
                    shadowOf(app).getNextStartedActivityForResult();
                    if (top() != parent && top() != null) forResult.put(top(), new int[]{r.requestCode});
                    else picker(parent, r.requestCode, i);
                }
            }
            while (top() != null && top().isFinishing()) {
                finishTop(true);
                busy = true;
            }
            Map<ComponentName, Object> records = ReflectionHelpers.getField(ReflectionHelpers.getField(inst, "realBoundServices"), "records");
            for (Intent i : new ArrayList<>(pendingStarts)) {   // the start command once the service is created
                Object record = records.get(i.getComponent());
                Service s = record == null ? null : ReflectionHelpers.getField(record, "service");
                if (s != null || record == null) pendingStarts.remove(i);
                if (s != null) s.onStartCommand(i, 0, ++startId);
                busy = true;
            }
            for (ComponentName cn : new ArrayList<>(started.keySet())) {   // stopSelf() ends a started service
                Object record = records.get(cn);
                Service s = record == null ? null : ReflectionHelpers.getField(record, "service");
                if (s != null && shadowOf(s).isStoppedBySelf()) {
                    ReflectionHelpers.setField(shadowOf(s), "selfStopped", false);
                    app.unbindService(started.remove(cn));
                    busy = true;
                }
            }
            Activity a = top();
            if (a != null) {
                ShadowActivity.IntentSenderRequest s = shadowOf(a).getLastIntentSenderRequest();
                if (s != null && seenRequests.add(s)) dialog = s;
            }
            return busy;
        }

        /** startService: runs onStartCommand on the service, created (and kept alive) through a host binding if needed. */
        void startService(ShadowInstrumentation inst, Intent intent) {
            Map<ComponentName, Object> records = ReflectionHelpers.getField(ReflectionHelpers.getField(inst, "realBoundServices"), "records");
            ComponentName cn = intent.getComponent();
            if (hostBinds.remove(intent) || cn == null || !cn.getPackageName().equals(app.getPackageName())) return;
            Object record = records.get(cn);
            if (record != null) {   // a bindService also lands here: skip those
                for (ServiceConnection conn : ReflectionHelpers.<Set<ServiceConnection>>getField(record, "connections")) {
                    if (seenBinds.add(conn)) return;
                }
            }
            if (!started.containsKey(cn)) {
                ServiceConnection keep = new ServiceConnection() {
                    @Override public void onServiceConnected(ComponentName name, IBinder service) { }
                    @Override public void onServiceDisconnected(ComponentName name) { }
                };
                started.put(cn, keep);
                Intent bind = new Intent().setComponent(cn);
                hostBinds.add(bind);
                seenBinds.add(keep);
                app.bindService(bind, keep, Context.BIND_AUTO_CREATE);
                ShadowLooper.shadowMainLooper().idle();
                record = records.get(cn);
            }
            Service service = record == null ? null : ReflectionHelpers.getField(record, "service");
            if (service != null) service.onStartCommand(intent, 0, ++startId);
            else if (record != null) pendingStarts.add(intent);   // created after a pending frame (its sync barrier holds the queue)
        }

        /**
         * The frames the device draws as the clock runs (a pager's page slides in, an animation ends, only as frames are
         * drawn), and the host's work as it comes (a service started during the wait gets its command then).
         */
        void frames(long ms) {
            frames(ms, 0);
        }

        /**
         * The frames, with as much real time passing from real (the machine's clock, ms; 0: none), up to 5 s, in which
         * the app's threads time their work (a longer wait, a sleep timer's minutes, stands for time they idle).
         */
        void frames(long ms, long real) {
            for (long t = 0; t < ms; t += 50) {
                draw();
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(Math.min(50, ms - t)));
                org.robolectric.shadows.ShadowChoreographer.setPaused(true);
                if (app != null) hostWork();
                long ahead = real == 0 ? 0 : real + Math.min(Math.min(t + 50, ms), 5000) - java.time.Instant.now().toEpochMilli();
                if (ahead > 0) java.util.concurrent.locks.LockSupport.parkNanos(ahead * 1_000_000);
            }
        }

        Bitmap frame;

        /**
         * A frame of each shown window (the activity's, its dialogs and popups, other windows on top), as the device's
         * renderer makes it: in a hardware-drawn window each view that changed records its drawing on a canvas of its
         * own size (a whole-window bitmap canvas would give every view the window's size); others draw in software.
         */
        void draw() {
            for (View root : windows()) {
                if (root.getWidth() == 0 || root.getHeight() == 0 || !root.isAttachedToWindow()) continue;
                Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(root, "mAttachInfo"), "mThreadedRenderer");
                if (renderer != null) {
                    ReflectionHelpers.callInstanceMethod(renderer, "updateViewTreeDisplayList", ReflectionHelpers.ClassParameter.from(View.class, root));
                    continue;
                }
                if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(frame));
            }
        }

        /** Runs the main looper and the host's work until the app is quiet (background threads idle too). */
        public void settle() {
            ShadowLooper main = ShadowLooper.shadowMainLooper();
            for (int round = 0, quiet = 0; round < 300 && quiet < 6; round++) {
                boolean busy = !main.isIdle();
                main.idle();
                busy |= app != null && hostWork();
                if (app != null) draw();
                if (app != null) widgets();   // the launcher's frame: a widget's list asks for its rows
                main.idleFor(Duration.ofMillis(10));
                org.robolectric.shadows.ShadowChoreographer.setPaused(true);
                busy |= workersRunning();
                quiet = busy ? 0 : quiet + 1;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
            stampFiles();
        }

        /**
         * The device's file system dates the files the app wrote by the device's wall clock (the machine's, which dated
         * them, runs ahead of it): those of the media folder and the app's data.
         */
        void stampFiles() {
            long now = org.robolectric.shadows.ShadowSystem.currentTimeMillis();
            for (File dir : new File[]{Environment.getExternalStorageDirectory(), app == null ? null : app.getDataDir()}) {
                if (dir == null || !dir.isDirectory()) continue;
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir.toPath())) {
                    files.map(java.nio.file.Path::toFile).filter(f -> f.lastModified() > now).forEach(f -> f.setLastModified(now));
                } catch (java.io.IOException | java.io.UncheckedIOException e) {   // a file the app deleted meanwhile
                }
            }
        }

        /** Lets the clock and the app's threads run (up to 20 s) until the condition holds: slow on a busy machine. */
        public void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
            for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
                Thread.sleep(100);
                step("wait:100");
            }
        }

        static boolean workersRunning() {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getState() == Thread.State.RUNNABLE && t != Thread.currentThread()
                        && t.getName().matches("(?i).*(Rx|pool-|DefaultDispatcher|AsyncTask|AsyncLayoutInflator|VideoContentObserver|PhotoContentObserver|RemoteViewsCache|arch_disk_io|glide|WM\\.task).*")) {
                    return true;
                }
            }
            return false;
        }

        // ---- the user's input ----

        void tap(String what) {
            java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(what);
            if (nth.matches() && find(what, false) == null) {   // Text#2: the second of the views that match
                List<View> all = uncovered(findAll(nth.group(1), false));
                int n = Integer.parseInt(nth.group(2));
                if (all.size() < n) System.out.println("(fewer than " + n + " shown match " + nth.group(1) + ")");
                else tap(all.get(n - 1));
                return;
            }
            View v = find(what, false);
            for (int i = 0; v == null && i < 100; i++) {   // a view the app shows after background work, slow on a busy machine
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
                v = find(what, false);
            }
            if (v == null) {
                System.out.println("(nothing shown matches " + what + ")");
                return;
            }
            tap(v);
        }

        public void tap(View v) {
            frames(lastTap + 600 - SystemClock.uptimeMillis());   // a person's pace: the app drops a tap within 500 ms of the one before
            lastTap = SystemClock.uptimeMillis();
            Rect r = new Rect();
            View root = v.getRootView();
            if (v.getGlobalVisibleRect(r) && !r.isEmpty()) {
                int[] at = new int[2], to = new int[2];
                root.getLocationOnScreen(at);
                View window = window(windows(), at[0] + r.centerX(), at[1] + r.centerY());   // the window the touch reaches
                if (window != null) window.getLocationOnScreen(to);
                float x = r.exactCenterX() + at[0] - to[0], y = r.exactCenterY() + at[1] - to[1];
                long now = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
                MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
                boolean handled = window != null && window.dispatchTouchEvent(down) & window.dispatchTouchEvent(up);
                if (handled || window != root) return;
            }
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.isClickable()) {
                    c.performClick();
                    return;
                }
            }
            v.performClick();
        }

        /** The user scrolls the list or page that holds it until the id or text is shown: down, then up. */
        void scroll(String what) {
            for (int dir : new int[]{1, -1}) {
                for (int i = 0; i < 200 && find(what, false) == null; i++) {
                    View list = scroller(dir);
                    if (list == null) break;
                    if (list instanceof android.widget.AbsListView) ((android.widget.AbsListView) list).scrollListBy(dir * list.getHeight() / 3);
                    else list.scrollBy(0, dir * list.getHeight() / 3);
                    frames(500);
                }
            }
            View v = find(what, false);
            if (v == null) System.out.println("(nothing to scroll to matches " + what + ")");
            else v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);   // wholly in view
        }

        /** The largest shown list or scroll view of the top window that can still scroll that way (1 down, -1 up). */
        View scroller(int dir) {
            List<View> roots = windows();
            List<View> found = new ArrayList<>();
            for (int w = roots.size() - 1; w >= 0 && found.isEmpty(); w--) collect(roots.get(w), v -> v.canScrollVertically(dir), found);
            View best = null;
            for (View v : found) if (best == null || v.getWidth() * v.getHeight() > best.getWidth() * best.getHeight()) best = v;
            return best;
        }

        static void collect(View v, java.util.function.Predicate<View> match, List<View> into) {
            if (!shown(v)) return;
            if (match.test(v)) into.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), match, into);
        }

        /** A finger's swipe across the pager (or the view of that id): left shows the next page, right the one before. */
        void swipe(String arg) {
            String[] parts = arg.split(":", 2);
            int dir = parts[0].equals("left") ? 1 : -1;
            View pager = parts.length > 1 ? find(parts[1], false) : null;
            if (parts.length == 1) {
                List<View> roots = windows();
                List<View> found = new ArrayList<>();
                for (int w = roots.size() - 1; w >= 0 && found.isEmpty(); w--) collect(roots.get(w), v -> v.canScrollHorizontally(dir), found);
                for (View v : found) if (pager == null || v.getWidth() * v.getHeight() > pager.getWidth() * pager.getHeight()) pager = v;
            }
            if (pager == null) {
                System.out.println("(nothing shown to swipe " + arg + ")");
                return;
            }
            Rect r = new Rect();
            pager.getGlobalVisibleRect(r);
            float from = r.left + r.width() * (dir > 0 ? 0.85f : 0.15f), to = r.left + r.width() * (dir > 0 ? 0.15f : 0.85f);
            gesture(pager.getRootView(), new float[]{from, r.exactCenterY()}, new float[]{to, r.exactCenterY()}, 0);
            frames(500);
        }

        /**
         * The user drags a row by its handle (a touch-listening view of the row, else the row after a long press) onto
         * another row; or, as VIEW[#N]@X,Y=X,Y, a finger drags on the view (a dial, a slider) between two points given in
         * percent of its width and height.
         */
        void drag(String from, String to) {
            if (from.matches(".+@\\d+,\\d+")) {
                String name = from.substring(0, from.lastIndexOf('@'));
                java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(name);
                List<View> all = nth.matches() && find(name, false) == null ? uncovered(findAll(nth.group(1), false)) : null;
                View v = all == null ? find(name, false) : all.size() < Integer.parseInt(nth.group(2)) ? null : all.get(Integer.parseInt(nth.group(2)) - 1);
                if (v == null) {
                    System.out.println("(nothing shown matches " + from + ")");
                    return;
                }
                int[] at = new int[2];
                v.getLocationInWindow(at);
                float[][] p = new float[2][];
                String[] points = {from.substring(from.lastIndexOf('@') + 1), to};
                for (int i = 0; i < 2; i++) {
                    String[] xy = points[i].split(",");
                    p[i] = new float[]{at[0] + v.getWidth() * Float.parseFloat(xy[0]) / 100, at[1] + v.getHeight() * Float.parseFloat(xy[1]) / 100};
                }
                gesture(v.getRootView(), p[0], p[1], 0);
                frames(500);
                return;
            }
            View grab = find(from, false), target = find(to, false);
            if (grab == null || target == null) {
                System.out.println("(nothing shown matches " + (grab == null ? from : to) + ")");
                return;
            }
            View row = row(grab), onto = row(target);
            List<View> handles = new ArrayList<>();
            collect(row, v -> ReflectionHelpers.getField(v, "mListenerInfo") != null
                    && ReflectionHelpers.getField(ReflectionHelpers.getField(v, "mListenerInfo"), "mOnTouchListener") != null, handles);
            View hold = handles.isEmpty() ? grab : handles.get(0);
            Rect a = new Rect(), b = new Rect(), r = new Rect();
            hold.getGlobalVisibleRect(a);
            row.getGlobalVisibleRect(r);
            onto.getGlobalVisibleRect(b);
            // the row is carried just past the other's middle line, so that the two change places
            float y = a.exactCenterY() + b.exactCenterY() - r.exactCenterY() + Math.signum(b.centerY() - r.centerY()) * (b.height() / 2f + 1);
            gesture(hold.getRootView(), new float[]{a.exactCenterX(), a.exactCenterY()}, new float[]{a.exactCenterX(), y}, handles.isEmpty() ? 700 : 0);
            frames(500);
        }

        static View row(View v) {
            while (v.getParent() instanceof View && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
            return v;
        }

        /** Touch down, a move in 10 steps (16 ms apart, frames between them), up; held first for the given time. */
        void gesture(View root, float[] from, float[] to, long hold) {
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
            if (hold > 0) ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(hold));
            for (int i = 1; i <= 10; i++) {
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(16));
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, 0));
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(16));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to[0], to[1], 0));
        }

        /**
         * What the system broadcasts, to the manifest's receivers and the registered ones; keycode=N is a media button's
         * press and release, which Android sends to the media session that takes the keys (with none, the key is dropped).
         */
        void broadcast(String spec) {
            Intent i = intent(spec).setComponent(null).setFlags(0);
            i.setAction(spec.split(";")[0]);
            if (i.hasExtra("keycode")) {
                int code = Integer.parseInt(i.getStringExtra("keycode"));
                i.removeExtra("keycode");
                android.media.session.MediaSession session = DeviceMediaSessions.mediaButtonSession();
                if (session == null) System.out.println("(no media session takes the key)");
                Object system = new android.media.session.MediaSessionManager.RemoteUserInfo("android", android.os.Process.myPid(),
                        android.os.Process.SYSTEM_UID);
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    long now = SystemClock.uptimeMillis();
                    Intent key = new Intent(i).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, code, 0));
                    if (session != null) ReflectionHelpers.callInstanceMethod(session, "dispatchMediaButton",
                            ReflectionHelpers.ClassParameter.from(system.getClass(), system), ReflectionHelpers.ClassParameter.from(Intent.class, key));
                    ShadowLooper.shadowMainLooper().idle();
                }
                return;
            }
            app.sendBroadcast(i);
        }

        /** Another app (a file manager) opens the media folder's file: VIEW with its media-store uri and type, resolved by the manifest's filters. */
        public Intent viewIntent(String path) {
            File file = new File(android.os.Environment.getExternalStorageDirectory(), path);
            String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
            Uri uri = Uri.fromFile(file);
            try (Cursor c = app().getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id", "media_type", "mime_type"},
                    "_data = ?", new String[]{file.getPath()}, null)) {
                if (c != null && c.moveToFirst() && c.getInt(1) >= 1 && c.getInt(1) <= 3) {
                    uri = Uri.parse("content://media/external/" + new String[]{"", "images", "audio", "video"}[c.getInt(1)] + "/media/" + c.getLong(0));
                    type = c.getString(2);
                }
            }
            return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        /**
         * copy:FILE=FOLDER, a file arrives from outside the app while it runs (a download, a copy from a computer): it
         * lands in that folder of the media folder and the system's scanner adds it to the media store.
         */
        void copyIn(String file, String folder) {
            File from = new File(file), to = new File(new File(Environment.getExternalStorageDirectory(), folder), from.getName());
            try {
                to.getParentFile().mkdirs();
                java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (java.io.IOException e) {
                System.out.println("(cannot copy " + file + ": " + e + ")");
                return;
            }
            MediaScannerConnection.scanFile(system(), new String[]{to.getPath()}, null, null);
        }

        void type(String what, String text) {
            View v = find(what, true);
            if (!(v instanceof TextView)) {
                System.out.println("(no field matches " + what + ")");
                return;
            }
            v.requestFocus();
            ((TextView) v).setText(text);
            if (v instanceof EditText) ((EditText) v).setSelection(text.length());
        }

        /**
         * The keyboard's action key (Go, Search, Done; else Enter) on the field that has the focus, as the keyboard sends
         * it; the window typed into has the window focus meanwhile (the start gives windows none: key events from the
         * keyboard would be dropped).
         */
        void enter() {
            List<View> roots = windows();
            View focus = null;
            for (int w = roots.size() - 1; w >= 0 && focus == null; w--) focus = roots.get(w).findFocus();
            if (!(focus instanceof TextView)) {
                System.out.println("(no field has the focus)");
                return;
            }
            Object window = ReflectionHelpers.getField(focus, "mAttachInfo");
            boolean had = ReflectionHelpers.getField(window, "mHasWindowFocus");
            ReflectionHelpers.setField(window, "mHasWindowFocus", true);
            ((TextView) focus).onEditorAction(((TextView) focus).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
            ShadowLooper.shadowMainLooper().idle();   // the window takes the keys
            ReflectionHelpers.setField(window, "mHasWindowFocus", had);
        }

        void back() {
            List<View> roots = windows();
            if (roots.isEmpty()) return;
            View root = roots.get(roots.size() - 1);
            // An activity's or dialog's window: the system calls its onBackPressed
            Object window = root.getClass().getName().equals("com.android.internal.policy.DecorView") ? ReflectionHelpers.getField(root, "mWindow") : null;
            Object callback = window instanceof Window ? ((Window) window).getCallback() : null;
            while (callback instanceof androidx.appcompat.view.WindowCallbackWrapper) {
                callback = ((androidx.appcompat.view.WindowCallbackWrapper) callback).getWrapped();
            }
            if (callback instanceof Activity) {
                ((Activity) callback).onBackPressed();
                return;
            }
            if (callback instanceof Dialog) {
                ((Dialog) callback).onBackPressed();
                return;
            }
            long now = SystemClock.uptimeMillis();
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            root.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        }

        /** The user's answer to the system dialog: runtime permissions, or MediaStore's delete/write/trash/favorite request. */
        void answer(boolean allow) {
            Activity a = top();
            Object request = dialog;
            dialog = null;
            if (a == null || request == null) {
                System.out.println("(no system dialog is shown)");
                return;
            }
            // The system dialog is an activity over the app's: the app's pauses under it and resumes after the answer.
            stack.peek().pause();
            if (request instanceof Intent) {
                systemScreen(a, (Intent) request, allow);
                return;
            }
            ShadowActivity.IntentSenderRequest s = (ShadowActivity.IntentSenderRequest) request;
            PendingIntent pi = ((RoboIntentSender) s.intentSender).getPendingIntent();
            Intent asked = shadowOf(pi).getSavedIntent();
            if (allow && asked.getAction() != null && asked.getClipData() != null) {
                ClipData clip = asked.getClipData();
                ContentValues values = asked.getParcelableExtra("content_values");
                for (int k = 0; k < clip.getItemCount(); k++) {
                    Uri uri = clip.getItemAt(k).getUri();
                    if (asked.getAction().equals("create_delete_request")) app.getContentResolver().delete(uri, null, null);
                    else if (values != null) app.getContentResolver().update(uri, values, null, null);
                }
            }
            shadowOf(a).callOnActivityResult(s.requestCode, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            stack.peek().resume();
        }

        /**
         * The answer on the permission dialog or the overlay / write-settings screen, back to the activity that asked
         * through its own result path (as the activity manager delivers it); allow grants only what the manifest declares.
         */
        void systemScreen(Activity a, Intent asked, boolean allow) {
            Intent data = null;
            if (asked.getAction().equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
                String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                List<String> declared;
                try {
                    String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                    declared = Arrays.asList(requested == null ? new String[0] : requested);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                int[] results = new int[names.length];
                for (int k = 0; k < names.length; k++) {
                    boolean granted = allow && declared.contains(names[k]);
                    if (granted) shadowOf(app).grantPermissions(names[k]);
                    // a first denial lets the app explain and ask again; a second one is for good
                    else shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[k], denied.add(names[k]));
                    results[k] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            } else if (asked.getAction().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                ShadowSettings.setCanDrawOverlays(allow);
            } else if (asked.getAction().equals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)) {   // a grant is broadcast to the app
                ShadowAlarmManager.setCanScheduleExactAlarms(allow);
                if (allow) app.sendBroadcast(new Intent(android.app.AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED).setPackage(app.getPackageName()));
            } else {
                shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                        app.getPackageName(), allow ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
            }
            ShadowInstrumentation inst = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Map<Intent.FilterComparison, Object> asks = ReflectionHelpers.getField(inst, "intentRequestCodeMap");
            Object target = asks.get(new Intent.FilterComparison(asked));
            if (target != null && ReflectionHelpers.<Integer>getField(target, "requestCode") >= 0) {
                shadowOf(a).receiveResult(asked, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
            stack.peek().resume();
        }

        // ---- what is shown ----

        /** Root views of the shown windows, bottom to top: the top activity's window, then its dialogs and popups. */
        List<View> windows() {
            List<View> shown = new ArrayList<>();
            Set<View> below = new HashSet<>();
            for (ActivityController<? extends Activity> c : stack) below.add(c.get().getWindow().getDecorView());
            if (top() != null) shown.add(top().getWindow().getDecorView());
            Object wmg = ReflectionHelpers.callStaticMethod(StartApp.class.getClassLoader(), "android.view.WindowManagerGlobal", "getInstance");
            for (View root : new ArrayList<View>(ReflectionHelpers.getField(wmg, "mViews"))) {
                Context ctx = root.getContext();
                while (!(ctx instanceof Activity) && ctx instanceof ContextWrapper) ctx = ((ContextWrapper) ctx).getBaseContext();
                if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow() && !below.contains(root)
                        && (!(ctx instanceof Activity) || ctx == top())) {
                    shown.add(root);
                }
            }
            return shown;
        }

        /** The shown view of that id or text: the top window's first, exact id or text before text containing it, one not covered first. */
        View find(String what, boolean field) {
            List<View> all = findAll(what, field);
            List<View> open = uncovered(all);
            return !open.isEmpty() ? open.get(0) : all.isEmpty() ? null : all.get(0);
        }

        List<View> findAll(String what, boolean field) {
            List<View> roots = windows(), hits = new ArrayList<>();
            for (int exact = 1; exact >= 0; exact--) {
                for (int w = roots.size() - 1; w >= 0; w--) {
                    boolean exactly = exact == 1;
                    collect(roots.get(w), v -> {
                        String text = v instanceof TextView ? String.valueOf(field ? ((TextView) v).getHint() : ((TextView) v).getText()) : "";
                        boolean match = what.equals(idName(v)) || (exactly ? text.equalsIgnoreCase(what) : text.toLowerCase().contains(what.toLowerCase()));
                        return match && (!field || v instanceof EditText);
                    }, hits);
                }
            }
            return new ArrayList<>(new java.util.LinkedHashSet<>(hits));
        }

        /** The first shown view under v of that id or text (exact, or text containing it). */
        static View find(View v, String what, boolean exact, boolean field) {
            List<View> hits = new ArrayList<>();
            collect(v, c -> {
                String text = c instanceof TextView ? String.valueOf(field ? ((TextView) c).getHint() : ((TextView) c).getText()) : "";
                return (what.equals(idName(c)) || (exact ? text.equalsIgnoreCase(what) : text.toLowerCase().contains(what.toLowerCase())))
                        && (!field || c instanceof EditText);
            }, hits);
            return hits.isEmpty() ? null : hits.get(0);
        }

        /** The views a touch at their centre reaches: no window, nor another fragment or panel on top, takes it first. */
        List<View> uncovered(List<View> views) {
            List<View> open = new ArrayList<>(), roots = windows();
            for (View v : views) {
                Rect r = new Rect();
                int[] at = new int[2];
                v.getRootView().getLocationOnScreen(at);
                View hit = v.getGlobalVisibleRect(r) ? hit(v.getRootView(), r.centerX(), r.centerY()) : null;
                if (!r.isEmpty() && window(roots, at[0] + r.centerX(), at[1] + r.centerY()) != v.getRootView()) continue;
                boolean reached = hit == null;
                for (View c = hit; !reached && c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) reached = c == v;
                for (View c = v; !reached && c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) reached = c == hit;
                if (reached) open.add(v);
            }
            return open;
        }

        /**
         * The window a touch at that point of the screen reaches, as the device's input dispatcher picks it: the topmost
         * touchable one that holds the point, or one above it that is touch-modal (a dialog, a focusable popup: it takes
         * touches outside its bounds; a non-focusable or FLAG_NOT_TOUCH_MODAL one lets them through).
         */
        static View window(List<View> roots, int x, int y) {
            for (int w = roots.size() - 1; w >= 0; w--) {
                View root = roots.get(w);
                int flags = root.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) root.getLayoutParams()).flags : 0;
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
                if (new Rect(at[0], at[1], at[0] + root.getWidth(), at[1] + root.getHeight()).contains(x, y)
                        || (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) return root;
            }
            return null;
        }

        /**
         * The view that takes a touch at that point, as a ViewGroup hands it on: the topmost children (by Z) first; a
         * list takes it on its empty area too.
         */
        static View hit(View v, int x, int y) {
            if (v instanceof ViewGroup) {
                List<View> children = new ArrayList<>();
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) children.add(((ViewGroup) v).getChildAt(i));
                children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
                Rect r = new Rect();
                for (int i = children.size() - 1; i >= 0; i--) {
                    View c = children.get(i);
                    View h = c.getVisibility() == View.VISIBLE && c.getGlobalVisibleRect(r) && r.contains(x, y) ? hit(c, x, y) : null;
                    if (h != null) return h;
                }
            }
            boolean list = v instanceof androidx.recyclerview.widget.RecyclerView ? ((androidx.recyclerview.widget.RecyclerView) v).getLayoutManager() != null
                    : v instanceof android.widget.AbsListView && v.isEnabled();
            return v.isClickable() || v.isLongClickable() || list ? v : null;
        }

        static boolean shown(View v) {
            if (v.getVisibility() != View.VISIBLE) return false;
            boolean laidOut = v.getRootView().getWidth() > 0 && (v.getWidth() > 0 || v.getHeight() > 0);
            return !laidOut || v.getGlobalVisibleRect(new Rect());
        }

        static String idName(View v) {
            if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) return null;   // no id, or a generated one (no resource)
            try {
                String pkg = v.getResources().getResourcePackageName(v.getId());
                String name = v.getResources().getResourceEntryName(v.getId());
                return pkg.equals("android") ? "android:" + name : name;
            } catch (RuntimeException e) {
                return null;
            }
        }

        public String screen() {
            StringBuilder out = new StringBuilder();
            Activity a = top();
            out.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
            for (View root : windows()) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if (a == null || root != a.getWindow().getDecorView()) {
                    int type = lp == null ? 0 : lp.type;
                    out.append(type == WindowManager.LayoutParams.TYPE_APPLICATION ? "-- dialog"
                            : type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                            ? "-- popup" : "-- window " + (lp == null ? "" : lp.getTitle())).append('\n');
                }
                dump(root, 1, out);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                CharSequence text = ShadowToast.getTextOfLatestToast();
                View custom = ShadowToast.getLatestToast().getView();
                out.append("toast: ").append(text == null && custom != null ? text(custom) : text).append('\n');
            }
            out.append(deviceScreen());
            if (dialog instanceof Intent && ((Intent) dialog).getAction().equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
                out.append("system dialog: allow ").append(String.join(", ", ((Intent) dialog)
                        .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))).append("? (allow/deny)\n");
            } else if (dialog instanceof Intent) {
                String screen = ((Intent) dialog).getAction();
                out.append("system screen: ").append(screen.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION) ? "Display over other apps"
                        : screen.equals(Settings.ACTION_MANAGE_WRITE_SETTINGS) ? "Modify system settings" : "Alarms & reminders").append(" for this app? (allow/deny)\n");
            } else if (dialog != null) {
                Intent asked = shadowOf(((RoboIntentSender) ((ShadowActivity.IntentSenderRequest) dialog).intentSender).getPendingIntent()).getSavedIntent();
                out.append("system dialog: ").append(asked.getAction()).append(' ')
                        .append(asked.getClipData() == null ? 0 : asked.getClipData().getItemCount()).append(" item(s)? (allow/deny)\n");
            }
            return out.toString();
        }

        /** The first text a custom view shows (a toast's own layout). */
        static CharSequence text(View v) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                CharSequence hit = text(((ViewGroup) v).getChildAt(i));
                if (hit != null) return hit;
            }
            return null;
        }

        private static void dump(View v, int depth, StringBuilder out) {
            if (!shown(v)) return;
            String id = idName(v);
            if (id != null && id.startsWith("android:") && !(v instanceof TextView)) id = null;
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
            CharSequence desc = v.getContentDescription();
            CharSequence hint = v instanceof EditText ? ((EditText) v).getHint() : null;
            if (id != null || (text != null && text.length() > 0) || (desc != null && desc.length() > 0) || hint != null) {
                out.append("  ".repeat(depth)).append(v.getClass().getSimpleName().isEmpty() ? v.getClass().getName() : v.getClass().getSimpleName());
                if (id != null) out.append(" #").append(id);
                if (text != null && text.length() > 0) out.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
                else if (hint != null) out.append(" hint=\"").append(hint).append('"');
                if (desc != null && desc.length() > 0) out.append(" [").append(desc).append(']');
                if (v instanceof Checkable) out.append(((Checkable) v).isChecked() ? " (on)" : " (off)");
                if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
                    out.append(" ").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
                } else if (!(v instanceof ProgressBar)) {   // a dial or slider of the app's own: its level
                    try {
                        java.lang.reflect.Method level = v.getClass().getMethod("getProgress");
                        if (level.getReturnType() == int.class) out.append(" ").append(level.invoke(v));
                    } catch (ReflectiveOperationException ignored) {
                    }
                }
                if (v.isSelected()) out.append(" (selected)");
                if (!v.isEnabled()) out.append(" (disabled)");
                out.append('\n');
                depth++;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth, out);
            }
        }

        /** Ends the run: activities and services go down, as when the process is closed. */
        public void close() {
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> c = stack.pop();
                c.pause().stop().destroy();
            }
            for (ServiceConnection keep : started.values()) app.unbindService(keep);
            started.clear();
            ShadowLooper.shadowMainLooper().idle();
            if (machineZone != null) java.util.TimeZone.setDefault(machineZone);
            machineZone = null;
            if (restoreFetcher != null) restoreFetcher.run();
            restoreFetcher = null;
            System.clearProperty("robolectric.bindRealServices");
            System.clearProperty("robolectric.windowManager.useRequestedSize");
        }

        /**
         * An explicit broadcast reaches only the receiver it names, as on Android (Robolectric hands it also to every
         * manifest receiver whose filter has its action): each manifest receiver keeps its class for explicit
         * broadcasts, and a stand-in with its filter passes it the implicit ones.
         */
        void explicitBroadcasts() {
            ShadowInstrumentation inst = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            List<org.robolectric.shadows.ShadowApplication.Wrapper> wrappers = ReflectionHelpers.getField(inst, "registeredReceivers");
            Set<String> manifest = new HashSet<>();
            try {
                for (ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) manifest.add(r.name);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            for (org.robolectric.shadows.ShadowApplication.Wrapper w : new ArrayList<>(wrappers)) {
                BroadcastReceiver receiver = w.broadcastReceiver;
                if (!manifest.contains(receiver.getClass().getName()) || w.intentFilter.countActions() == 0) continue;
                wrappers.add(new org.robolectric.shadows.ShadowApplication.Wrapper(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getComponent() != null) return;
                        receiver.setPendingResult(getPendingResult());
                        receiver.onReceive(context, intent);
                    }
                }, w.intentFilter, w.context, w.broadcastPermission, w.scheduler, w.flags));
                w.intentFilter = new IntentFilter();
            }
        }

        // ---- the system's other parts: the notification shade, alarms, the launcher, the pickers ----

        static Object widgetManager;   // the device's one widget service, as every context's AppWidgetManager sees it
        static java.util.PriorityQueue<Object> alarms;   // its alarms, which every context's AlarmManager holds
        static android.os.Handler alarmClock;            // and their delivery
        static Runnable restoreFetcher;
        Activity pickerFor;            // the system picker waiting for pick:, the activity that asked and its request
        int pickerCode;
        Intent picker;

        /** The device's other parts: documents provider, alarms delivered as the clock passes them, a launcher that pins. */
        static void deviceApps() {
            ExternalStorageDocumentsStandIn documents = new ExternalStorageDocumentsStandIn();
            ProviderInfo info = new ProviderInfo();
            info.authority = ExternalStorageDocumentsStandIn.AUTHORITY;
            info.packageName = "com.android.externalstorage";
            info.name = ExternalStorageDocumentsStandIn.class.getName();
            info.exported = true;
            documents.attachInfo(system(), info);
            ShadowContentResolver.registerProviderInternal(info.authority, documents);
            shadowOf(system().getPackageManager()).addOrUpdateProvider(info);
            shadowOf(system().getPackageManager()).addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                    new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
            ShadowAlarmManager.setAutoSchedule(true);
            Shadow.<ShadowShortcutManager>extract(system().getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
            widgetManager = null;
            alarms = new java.util.PriorityQueue<>();
            alarmClock = new android.os.Handler(android.os.Looper.getMainLooper()) {
                @Override
                public boolean sendMessageAtTime(android.os.Message alarm, long at) {   // a moment after its time, as on a device
                    return super.sendMessageAtTime(alarm, at + 1);
                }
            };
            try {   // one AppWidgetManager, and one set of alarms, for all contexts (Robolectric keeps them per context)
                Map<String, Object> fetchers = ReflectionHelpers.getStaticField(Class.forName("android.app.SystemServiceRegistry"), "SYSTEM_SERVICE_FETCHERS");
                Object original = fetchers.get(Context.APPWIDGET_SERVICE), alarmFetcher = fetchers.get(Context.ALARM_SERVICE);
                if (Proxy.isProxyClass(original.getClass())) return;
                Class<?> fetcher = Class.forName("android.app.SystemServiceRegistry$ServiceFetcher");
                restoreFetcher = () -> {   // Robolectric resets only its own kinds
                    fetchers.put(Context.APPWIDGET_SERVICE, original);
                    fetchers.put(Context.ALARM_SERVICE, alarmFetcher);
                };
                fetchers.put(Context.ALARM_SERVICE, Proxy.newProxyInstance(fetcher.getClassLoader(), new Class<?>[]{fetcher}, (proxy, m, args) -> {
                    m.setAccessible(true);
                    Object manager = m.invoke(alarmFetcher, args);   // the context's own, which it keeps after close()
                    if (m.getName().equals("getService")) {
                        ReflectionHelpers.setField(shadowOf((android.app.AlarmManager) manager), "scheduledAlarms", alarms);
                        ReflectionHelpers.setField(shadowOf((android.app.AlarmManager) manager), "schedulingHandler", alarmClock);
                    }
                    return manager;
                }));
                fetchers.put(Context.APPWIDGET_SERVICE, Proxy.newProxyInstance(fetcher.getClassLoader(), new Class<?>[]{fetcher}, (proxy, m, args) -> {
                    m.setAccessible(true);
                    if (!m.getName().equals("getService")) return m.invoke(original, args);
                    if (widgetManager == null) {
                        Context app = ((Context) args[0]).getApplicationContext();
                        Object base = app instanceof ContextWrapper ? ((ContextWrapper) app).getBaseContext() : null;
                        widgetManager = m.invoke(original, base != null && base.getClass() == args[0].getClass() ? base : args[0]);
                    }
                    return widgetManager;
                }));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The launcher accepts a pin request: the widget is placed with the provider's layout, its onUpdate runs. */
        static int placeWidget(ComponentName provider, PendingIntent success) {
            Application app = RuntimeEnvironment.getApplication();
            try {
                ActivityInfo receiver = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
                XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
                while (xml.next() != XmlResourceParser.START_TAG) {
                }
                int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
                @SuppressWarnings("unchecked")
                Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) Class.forName(provider.getClassName());
                int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(cls, layout);
                if (success != null) success.send(app, 0, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
                return id;
            } catch (Exception e) {
                throw new IllegalStateException("cannot place widget " + provider, e);
            }
        }

        public int placeWidget(Class<? extends AppWidgetProvider> provider) {
            int id = placeWidget(new ComponentName(app(), provider), null);
            settle();
            return id;
        }

        /** The placed widgets' views (by widget id), and the pinned shortcuts and the waiting picker, as the screen shows them. */
        public Map<Integer, View> widgets() {
            ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app()));
            Map<Integer, View> views = new java.util.TreeMap<>();
            int width = app().getResources().getDisplayMetrics().widthPixels;
            for (Integer id : ReflectionHelpers.<Map<Integer, ?>>getField(manager, "widgetInfos").keySet()) {
                View v = manager.getViewFor(id), host = v.getRootView();   // laid out across the screen, as tall as its views (a list makes its rows)
                host.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1 << 20, View.MeasureSpec.AT_MOST));
                host.layout(0, 0, host.getMeasuredWidth(), host.getMeasuredHeight());
                views.put(id, v);
            }
            return views;
        }

        String deviceScreen() {
            StringBuilder out = new StringBuilder();
            ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app()));
            for (Map.Entry<Integer, View> w : widgets().entrySet()) {
                out.append("== widget ").append(manager.getAppWidgetProviderFor(w.getKey()).getClass().getSimpleName()).append('\n');
                dump(w.getValue(), 1, out);
            }
            if (DeviceWallpaper.home != null) {
                out.append("== wallpaper ").append(DeviceWallpaper.home.getWidth()).append('x').append(DeviceWallpaper.home.getHeight()).append('\n');
            }
            for (ShortcutInfo s : app().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
                out.append("== shortcut \"").append(s.getShortLabel()).append("\"\n");
            }
            for (Object r : ReflectionHelpers.<Map<Long, ?>>getStaticField(org.robolectric.shadows.ShadowDownloadManager.class, "requestMap").values()) {
                org.robolectric.shadows.ShadowDownloadManager.ShadowRequest d = Shadow.extract(r);
                out.append("== download ").append(d.getUri()).append(" -> ").append(d.getDestination()).append('\n');
            }
            List<String> labels = new ArrayList<>();
            for (ShortcutInfo s : app().getSystemService(ShortcutManager.class).getDynamicShortcuts()) labels.add('"' + String.valueOf(s.getShortLabel()) + '"');
            if (!labels.isEmpty()) out.append("== app shortcuts (long press on the icon): ").append(String.join(", ", labels)).append('\n');
            if (picker != null) {
                out.append("system picker: ").append(picker.getAction()).append(' ').append(picker.getType() != null ? picker.getType()
                        : String.valueOf(picker.getData())).append(" (pick:<file or folder>)\n");
            }
            return out.toString();
        }

        /** widget:[Provider/]ID-OR-TEXT, a tap on a placed widget's view. */
        void tapWidget(String what) {
            String kind = what.contains("/") ? what.substring(0, what.indexOf('/')) : null;
            what = what.substring(what.indexOf('/') + 1);
            ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app()));
            for (int exact = 1; exact >= 0; exact--) {
                for (Map.Entry<Integer, View> w : widgets().entrySet()) {
                    if (kind != null && !manager.getAppWidgetProviderFor(w.getKey()).getClass().getSimpleName().equals(kind)) continue;
                    View v = find(w.getValue(), what, exact == 1, false);
                    while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                    if (v != null) {
                        v.performClick();
                        return;
                    }
                }
            }
            System.out.println("(no widget view matches " + what + ")");
        }

        /** shortcut:LABEL, the user starts a pinned shortcut, or one of the app's shortcuts from its icon's long-press menu. */
        void startShortcut(String label) {
            ShortcutManager shortcuts = app().getSystemService(ShortcutManager.class);
            List<ShortcutInfo> all = new ArrayList<>(shortcuts.getPinnedShortcuts());
            all.addAll(shortcuts.getDynamicShortcuts());
            for (ShortcutInfo s : all) {
                if (label.equalsIgnoreCase(String.valueOf(s.getShortLabel())) || label.equalsIgnoreCase(String.valueOf(s.getLongLabel()))) {
                    Intent[] intents = s.getIntents();
                    open(new Intent(intents[intents.length - 1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
            }
            System.out.println("(no shortcut " + label + ")");
        }

        /** The notification shade: each posted notification's title, text and actions (or its custom view's texts). */
        public String shade() {
            StringBuilder out = new StringBuilder();
            for (StatusBarNotification sbn : app().getSystemService(NotificationManager.class).getActiveNotifications()) {
                Notification n = sbn.getNotification();
                out.append("notification ").append(sbn.getId()).append(": ").append(texts(n)).append('\n');
                for (Notification.Action a : n.actions == null ? new Notification.Action[0] : n.actions) {
                    out.append("  action \"").append(a.title).append("\"\n");
                }
                View custom = customView(n);
                if (custom != null) dump(custom, 1, out);
            }
            return out.length() == 0 ? "(no notifications)\n" : out.toString();
        }

        private static String texts(Notification n) {
            StringBuilder out = new StringBuilder();
            for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_BIG_TEXT}) {
                CharSequence t = n.extras.getCharSequence(key);
                if (t != null && t.length() > 0) out.append(out.length() > 0 ? " / " : "").append('"').append(t).append('"');
            }
            return out.toString();
        }

        private View customView(Notification n) {
            RemoteViews views = n.bigContentView != null ? n.bigContentView : n.contentView;
            return views == null ? null : views.apply(app(), null);
        }

        /** notify:TITLE-OR-TEXT[/ACTION], a tap on a posted notification (its content intent) or on one of its actions. */
        void tapNotification(String what) {
            String action = what.contains("/") ? what.substring(what.indexOf('/') + 1) : null;
            String title = what.contains("/") ? what.substring(0, what.indexOf('/')) : what;
            NotificationManager nm = app().getSystemService(NotificationManager.class);
            for (StatusBarNotification sbn : nm.getActiveNotifications()) {
                Notification n = sbn.getNotification();
                View custom = customView(n);
                if (!texts(n).toLowerCase().contains(title.toLowerCase()) && (custom == null || find(custom, title, false, false) == null)) continue;
                try {
                    if (action == null) {
                        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(sbn.getTag(), sbn.getId());
                        if (n.contentIntent != null) n.contentIntent.send();
                        return;
                    }
                    for (Notification.Action a : n.actions == null ? new Notification.Action[0] : n.actions) {
                        if (action.equalsIgnoreCase(String.valueOf(a.title))) {
                            a.actionIntent.send();
                            return;
                        }
                    }
                } catch (PendingIntent.CanceledException e) {
                    System.out.println("(the notification's intent is cancelled)");
                    return;
                }
                View v = custom == null ? null : find(custom, action, true, false);
                while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v != null) {
                    v.performClick();
                    return;
                }
            }
            System.out.println("(no notification matches " + what + ")");
        }

        /** A picker the app started for a result (image, audio, video, document, folder) waits for pick:. */
        void picker(Activity parent, int requestCode, Intent intent) {
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            String action = intent == null ? "" : String.valueOf(intent.getAction());
            if (!Arrays.asList(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT,
                    Intent.ACTION_OPEN_DOCUMENT_TREE, MediaStore.ACTION_PICK_IMAGES).contains(action)) return;
            pickerFor = parent;
            pickerCode = requestCode;
            picker = intent;
        }

        /**
         * pick:PATH (below the media folder): the picker answers: a folder as a documents tree uri, a file of the
         * media store as its MediaStore uri, any other file as a document uri. The app's activity comes back with it.
         */
        void pick(String path) {
            if (picker == null) {
                System.out.println("(no system picker is shown)");
                return;
            }
            File file = new File(Environment.getExternalStorageDirectory(), path);
            String id = ExternalStorageDocumentsStandIn.documentId(file);
            Uri uri = null;
            if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(picker.getAction())) {
                uri = DocumentsContract.buildTreeDocumentUri(ExternalStorageDocumentsStandIn.AUTHORITY, id);
            } else {
                try (Cursor c = app().getContentResolver().query(Uri.parse("content://media/external/file"), new String[]{"_id", "media_type"},
                        "_data=?", new String[]{file.getAbsolutePath()}, null)) {
                    if (c != null && c.moveToFirst() && c.getInt(1) >= 1 && c.getInt(1) <= 3) {
                        uri = Uri.parse("content://media/external/" + new String[]{"", "images", "audio", "video"}[c.getInt(1)] + "/media/" + c.getLong(0));
                    }
                }
                if (uri == null) uri = DocumentsContract.buildDocumentUri(ExternalStorageDocumentsStandIn.AUTHORITY, id);
            }
            Activity parent = pickerFor;
            int code = pickerCode;
            picker = null;
            pickerFor = null;
            ActivityController<? extends Activity> c = null;
            for (ActivityController<? extends Activity> each : stack) if (each.get() == parent) c = each;
            if (c == null) return;
            if (c == stack.peek()) c.pause().stop().restart();
            shadowOf(parent).callOnActivityResult(code, Activity.RESULT_OK, new Intent().setData(uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
            if (c == stack.peek()) c.resume();
        }


        static java.util.TimeZone machineZone;   // the zone before clock: moved it

        /**
         * clock:HH:mm, the device's time of day: the device's wall clock reads that local time, through its time zone
         * (an offset in whole minutes, named as java.time resolves it).
         */
        void clock(String time) {
            if (machineZone == null) machineZone = java.util.TimeZone.getDefault();
            String[] hm = time.split(":");
            long day = 1440, want = Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1]);
            long now = org.robolectric.shadows.ShadowSystem.currentTimeMillis() / 60_000;   // the device's wall clock, in minutes
            long offset = Math.floorMod(want - Math.floorMod(now, day) + day / 2, day) - day / 2;
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(
                    String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        }
    }
}
