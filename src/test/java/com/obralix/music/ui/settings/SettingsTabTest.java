/*
 * Changes settings the way a user does and reads the result through PreferenceHelper,
 * IntervalPreferences or the views. Rows are tapped by their visible text through SettingsScreen,
 * and dialog controls by id or label. Most tests start from SettingsScreen.open(). The short-song
 * test starts the audio library fixture instead, so there are songs to hide. One test marks the
 * device low-RAM through the ActivityManager shadow to reach the dialog for devices without
 * overlay support.
 */
package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obralix.music.StartApp;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.Arrays;

import app.media.IntervalPreferences;
import tabs.TabItem;

/** Settings rows change what the player reads: a switch, the hide-short-songs, audio-focus and ignore-size dialogs, Bluetooth auto-play. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SettingsTabTest {
    /**
     * The running app, closed after each test.
     */
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void rowsChangeWhatThePlayerReads() {
        host = SettingsScreen.open();
        Context c = RuntimeEnvironment.getApplication();

        // The current value is read first, so the toggle check holds whatever value was stored
        // before.
        boolean gapless = PreferenceHelper.getGaplessPlay(c);
        SettingsScreen.tapRow(host, "Gapless playback");
        assertEquals(!gapless, PreferenceHelper.getGaplessPlay(c));

        SettingsScreen.tapRow(host, "Hide short songs");
        host.step("tap:10 seconds");
        host.step("tap:Confirm");
        assertTrue(PreferenceHelper.getOnOffHideSong(c));
        // The 10 seconds choice is saved as 10_000 in milliseconds.
        assertEquals(10_000L, PreferenceHelper.getDurationHideSong(c));

        SettingsScreen.tapRow(host, "Audio focus level");
        // The third radio button saves focus level 3.
        host.step("tap:rd_3");
        host.step("tap:Confirm");
        assertEquals(3, PreferenceHelper.getAudioFocusLevels(c));

        boolean detach = PreferenceHelper.getOnOffMusicHeadphoneDetach(c);
        SettingsScreen.tapRow(host, "Pause music when headphones are unplugged");
        // Unequal values mean the tap flipped the stored switch.
        assertFalse(detach == PreferenceHelper.getOnOffMusicHeadphoneDetach(c));
    }

    @Test
    public void ignoreSmallSongsDialogSetsScanSize() {
        host = SettingsScreen.open();
        Context c = RuntimeEnvironment.getApplication();
        SettingsScreen.tapRow(host, "Scan music");
        // tvOtherSize opens the size options. The third option saves 100 * 1024 = 102,400.
        host.step("tap:tvOtherSize");
        host.step("tap:rd_option_3");
        host.step("tap:Confirm");
        assertTrue(PreferenceHelper.getOnOffIgnoreSongBySizeWhenScan(c));
        assertEquals(100 * 1024L, PreferenceHelper.getSizeIgnoreSongWhenScan(c));
    }

    /** The Songs tab leaves out the songs shorter than the time chosen (the library's songs are 14 s long). */
    @Test
    public void hiddenShortSongsLeaveTheSongsTab() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        assertTrue(AudioLibraryFixture.waitFor(host, "Morning Light").contains("Morning Light"));
        host.step("tap:tv_tab_more");
        SettingsScreen.tapRow(host, "Hide short songs");
        host.step("tap:rd_other");
        // A 15 s limit exceeds the 14 s length of every song in the library, so all of them should
        // leave the list.
        host.step("type:et_orther=15");
        host.step("tap:Confirm");
        host.step("tap:tv_tab_audio");
        String screen = host.screen();
        // Polls at most 60 steps of 500 ms until no song title row remains.
        for (int i = 0; i < 60 && screen.contains("#tv_item_song_title"); i++) {   // the list reloads off the main thread
            host.step("wait:500");
            screen = host.screen();
        }
        assertFalse(screen, screen.contains("#tv_item_song_title"));
    }

    @Test
    public void bluetoothAutoPlayTurnsOnOnceAllowed() throws Exception {
        host = SettingsScreen.open();
        Context c = RuntimeEnvironment.getApplication();
        // PermissionUtils.isGranted counts only the permissions the manifest declares
        String[] declared = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // The allow step can only turn the switch on if every Bluetooth permission the player asks
        // for is declared, so a missing one fails here first.
        assertTrue(Arrays.asList(declared).containsAll(Arrays.asList(MusicPlayer.getBluetoothPermissions())));
        SettingsScreen.tapRow(host, "Auto play via Bluetooth");
        host.step("allow");   // the Bluetooth permissions
        assertTrue(PreferenceHelper.getOnOffAllowAutoplay(c));
        // The lookup is scoped to the Bluetooth row, so it takes that row's switch_bar.
        SwitchCompat bar = host.top().findViewById(R.id.rl_via_bluetooth).findViewById(R.id.switch_bar);
        assertTrue(bar.isChecked());
    }

    /** Where the device can't ask for "display over other apps", Allow turns to the dialog that offers the system settings. */
    @Test
    public void lockScreenRowOffersSystemSettingsWithoutOverlaySupport() {
        host = SettingsScreen.open();
        Context c = RuntimeEnvironment.getApplication();
        // Marking the device low-RAM is how this test makes the overlay request unavailable.
        Shadows.shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        SettingsScreen.tapRow(host, "Player on the lock screen");
        host.step("tap:Allow");
        String screen = host.screen();
        // The expected text is read from the same string resource the dialog uses.
        assertTrue(screen, screen.contains(c.getString(R.string.msg_error_device_not_support_overlay_permission)));
    }

    /** The sort-or-hide-tabs dialog opens with its three buttons; a hidden tab leaves the saved order. */
    @Test
    public void sortOrHideTabsSavesTheChoice() {
        host = SettingsScreen.open();
        SettingsScreen.tapRow(host, "Sort or hide tabs");
        // A Reset label on the third action button shows the three-button form of the dialog.
        assertTrue(host.screen(), host.screen().contains("#bt_action_3 \"Reset\""));
        // the user ticks off the Audiobooks row's box
        View dialog = ((DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("CommonDialogFragment")).requireDialog().getWindow().getDecorView();
        ((View) SettingsScreen.find(dialog, "Audiobooks").getParent()).findViewById(R.id.checkbox_tab).performClick();
        host.step("tap:Confirm");
        boolean shown = false;
        // Keeps the shown flag of the Audiobooks entry in the saved order.
        for (TabItem t : PreferenceHelper.getTabItemsWithOrder(RuntimeEnvironment.getApplication())) {
            if ("Audiobooks".contentEquals(t.getTitle())) shown = t.isShown();
        }
        assertFalse(shown);
    }

    /** The recently-added limit's presets are one choice: a second pick clears the first, and Confirm keeps it. */
    @Test
    public void trackLimitPresetsAreOneChoice() {
        host = SettingsScreen.open();
        SettingsScreen.tapRow(host, "Recently added playlist limit");
        // The dialog opens with the 3 months preset checked.
        assertTrue(host.screen(), host.screen().contains("#rd_3_month \"Past 3 months\" (on)"));
        host.step("tap:Confirm");   // no preset clicked: the checked one is kept
        // The 3 months preset is stored as an interval of 90.
        assertEquals(90, IntervalPreferences.getInstance(RuntimeEnvironment.getApplication()).getLastAddedInterval());
        SettingsScreen.tapRow(host, "Recently added playlist limit");
        host.step("tap:Past year");
        host.step("tap:Past week");
        String screen = host.screen();
        // After two picks only the second stays checked.
        assertTrue(screen, screen.contains("#rd_year \"Past year\" (off)") && screen.contains("#rd_this_week \"Past week\" (on)"));
        assertFalse(screen, screen.contains("#rl_xiaomi_perms"));   // the Other section's Xiaomi row: shown only on MIUI
        host.step("tap:Confirm");
        // The past week preset is stored as an interval of 7.
        assertEquals(7, IntervalPreferences.getInstance(RuntimeEnvironment.getApplication()).getLastAddedInterval());
    }
}
