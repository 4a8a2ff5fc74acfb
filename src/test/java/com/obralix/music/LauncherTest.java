package com.obralix.music;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The program starts as the start command starts it: Application and launcher activity from the manifest. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class LauncherTest {
    @Test
    public void launcherActivityStarts() {
        StartApp.Host host = new StartApp.Host(true);
        Activity launcher = host.launch(null);
        assertNotNull("no launcher activity shown", launcher);
        System.out.println(host.screen());
        assertFalse(launcher.isFinishing());
        host.close();
    }
}
