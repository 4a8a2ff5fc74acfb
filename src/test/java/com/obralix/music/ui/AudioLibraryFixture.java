package com.obralix.music.ui;

import android.media.MediaScannerConnection;
import android.view.View;

import com.obralix.music.StartApp;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small tagged library for the audio screens: two folders, two albums, two artists, two genres, four
 * songs, written as real (silent) MP3 files, and the app started over it the way the start command does.
 */
public final class AudioLibraryFixture {

    /** folder, file, title, artist, album, genre, track */
    static final String[][] SONGS = {
            {"Sunrise", "Morning_Light.mp3", "Morning Light", "Anna Vale", "First Steps", "Pop", "1"},
            {"Sunrise", "River_Song.mp3", "River Song", "Anna Vale", "First Steps", "Pop", "2"},
            {"Nightfall", "Night_Drive.mp3", "Night Drive", "The Lanterns", "City Lights", "Rock", "1"},
            {"Nightfall", "Blue_Avenue.mp3", "Blue Avenue", "The Lanterns", "City Lights", "Rock", "2"},
    };

    private AudioLibraryFixture() {
    }

    /** Writes the library under a new temporary folder (Music/Sunrise, Music/Nightfall) and names it the media folder. */
    public static File createMediaFolder() throws IOException {
        File root = Files.createTempDirectory("audio-library").toFile();
        for (String[] s : SONGS) {
            File dir = new File(root, "Music/" + s[0]);
            dir.mkdirs();
            Files.write(new File(dir, s[1]).toPath(), mp3(s[2], s[3], s[4], s[5], s[6]));
        }
        System.setProperty("media.dir", root.getAbsolutePath());
        return root;
    }

    /** The app started over the library, storage permission granted. */
    public static StartApp.Host start() throws IOException {
        createMediaFolder();
        // a new process: the app's database holder from an earlier test in this JVM is dropped
        org.robolectric.util.ReflectionHelpers.setStaticField(app.di.AppModule.class, "instance", null);
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        return host;
    }

    /**
     * A tap on the view, then the frames the device would draw while the tap's animations run (a tab's
     * pager page slides in only as frames are drawn).
     */
    public static void tap(StartApp.Host host, String what) {
        host.step("tap:" + what);
        for (int i = 0; i < 10 && host.top() != null; i++) host.step("wait:50");
    }

    /**
     * A tap on the view childId in the list row that shows the text (the topmost such row, as the user sees it):
     * a row's more button or title, where every row has one of the same id.
     */
    public static void tapInRow(StartApp.Host host, String text, int childId) {
        rowChild(host, text, childId, false).performClick();
        host.settle();
    }

    /**
     * A finger's tap on the view childId in the list row that shows the text, in the top activity's window or the
     * dialog shown last: the view that takes touches there gets it (a row's check box may leave taps to its row).
     */
    public static void touchInRow(StartApp.Host host, String text, int childId) {
        host.tap(rowChild(host, text, childId, true));
        host.settle();
    }

    /** The view childId of the row that shows the text; in a dialog too, and shown itself, for a touch. */
    private static View rowChild(StartApp.Host host, String text, int childId, boolean touch) {
        View tap = null;
        for (int i = 0; i < 100 && tap == null; i++) {   // the list loads off the main thread, slowly on a busy machine
            if (i > 0) host.step("wait:100");
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            host.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (touch && dialog != null && dialog.isShowing()) dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                View child = null;
                for (View row = v; child == null && row.getParent() instanceof View; row = (View) row.getParent()) {
                    child = row.findViewById(childId);
                }
                if (touch ? child != null && child.getGlobalVisibleRect(new android.graphics.Rect()) : v.getGlobalVisibleRect(new android.graphics.Rect())) tap = child;
            }
        }
        return tap;
    }

    /** A new file in the media folder, reported to the media store as the device's scanner does. */
    public static void addSong(String folder, String file, String title, String artist, String album, String genre,
                               String track) throws IOException {
        File dir = new File(System.getProperty("media.dir"), "Music/" + folder);
        dir.mkdirs();
        File f = new File(dir, file);
        Files.write(f.toPath(), mp3(title, artist, album, genre, track));
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{f.getPath()}, null, null);
    }

    /** Lets the clock and the app's background work run until the screen shows the text (or 10 s pass). */
    public static String waitFor(StartApp.Host host, String text) throws InterruptedException {
        String screen = host.screen();
        for (int i = 0; i < 20 && !screen.contains(text); i++) {
            host.step("wait:500");
            Thread.sleep(300);
            screen = host.screen();
        }
        return screen;
    }

    /** The part of the screen dump shown in the main screen's detail container (an opened album, artist ...). */
    public static String detail(String screen) {
        int from = screen.indexOf("#fragment_detail_container");
        int to = screen.indexOf("#fr_player_controls");
        return from < 0 ? "" : screen.substring(from, to > from ? to : screen.length());
    }

    /** True when the texts appear in the screen dump in this order. */
    public static boolean inOrder(String screen, String... texts) {
        int at = 0;
        for (String t : texts) {
            at = screen.indexOf('"' + t + '"', at);
            if (at < 0) return false;
        }
        return true;
    }

    /** The player's current song has one of these titles. */
    public static boolean playingAnyOf(String... titles) {
        Song song = MusicPlayer.getCurrentSong();
        if (song == null) return false;
        for (String t : titles) {
            if (t.equals(song.getTitle())) return true;
        }
        return false;
    }

    public static boolean playing(String title) {
        return playingAnyOf(title);
    }

    /**
     * An ID3v2.3 tag, then 14 seconds of silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz): long and big
     * enough to pass the app's default scan limits (10 s, 50 KB).
     */
    static byte[] mp3(String title, String artist, String album, String genre, String track) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (String[] f : new String[][]{{"TIT2", title}, {"TPE1", artist}, {"TALB", album}, {"TCON", genre}, {"TRCK", track}}) {
            byte[] text = f[1].getBytes(StandardCharsets.ISO_8859_1);
            int size = text.length + 1;
            frames.write(f[0].getBytes(StandardCharsets.ISO_8859_1));
            frames.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 0, 0, 0});
            frames.write(text);
        }
        int tagSize = frames.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0,
                (byte) ((tagSize >>> 21) & 0x7f), (byte) ((tagSize >>> 14) & 0x7f), (byte) ((tagSize >>> 7) & 0x7f), (byte) (tagSize & 0x7f)});
        frames.writeTo(out);
        byte[] frame = new byte[104];   // 144 * 32000 / 44100, no padding
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xC4;
        for (int i = 0; i < 540; i++) out.write(frame);
        return out.toByteArray();
    }
}
