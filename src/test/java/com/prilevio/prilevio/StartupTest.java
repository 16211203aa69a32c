/*
 * Checks the splash start-up and the main shell under Robolectric, against the class-wide API
 * server. Splash tests answer each permission request in turn, then drive the countdown by
 * advancing the main looper's clock with idleFor and read what the splash started through
 * nextScreen, which passes over permission intents. They cover skipping, leaving with back,
 * denying storage or location, and the device registration the start sends; the main-shell test
 * switches tabs by tapping their texts.
 */
package com.prilevio.prilevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.view.MainFragment;
import com.prilevio.prilevio.mine.view.MineFragment;
import com.prilevio.prilevio.video.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start-up, the main shell and SplashActivity.openSplsh. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends ServerTestBase {

    /**
     * Moves the main looper's clock forward and runs what falls due, with no real waiting; this is
     * how the countdown is advanced.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next screen the activity started, passing over the permission dialogs. */
    private static Intent nextScreen(Activity activity) {
        // Robolectric logs each permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS; these are skipped, and null means nothing else was started.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    private static int seconds(TextView label) {
        String text = label.getText().toString();
        assertTrue(text, text.matches("跳过广告 \\ds"));
        // The label reads 跳过广告, a space and one digit, so the digit is at index 5: for "跳过广告 3s"
        // this gives '3' - '0' = 3.
        return text.charAt(5) - '0';
    }

    @Test
    public void startAsksPermissionsOneByOneCountsDownAndSkipsToMain() {
        // setup runs through resume, so the first permission request has already been made.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        List<String> asked = new ArrayList<>();
        // Each grant brings the next request, one permission at a time, four in all.
        for (int i = 0; i < 4; i++) {
            String[] one = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            assertEquals(1, one.length);
            asked.add(one[0]);
            answerPermissions(splash, true);
        }
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), asked);

        TextView label = splash.findViewById(R.id.tv_startUp);
        assertTrue(waitUntil(label::isShown));
        int left = seconds(label);
        idleFor(1000);
        // One second of looper time takes one second off the label.
        assertEquals(left - 1, seconds(label));

        label.performClick();
        assertEquals(MainActivity.class.getName(),
                nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Five more seconds let the countdown run out; it must not start the main screen a second
        // time.
        idleFor(5000);
        assertNull("the skipped countdown opens the main screen again",
                nextScreen(splash));

        // Start-up sends a device record to the server and sets two preference flags; both come
        // from background calls, hence the wait.
        assertTrue(waitUntil(() -> !server.records("device").isEmpty()
                && SharePreferenceUtils.getInstance().getIsCommends()
                && SharePreferenceUtils.getInstance().getIsTrends()));
        // With no phone identifier and no serial, the device still gets an id of its own.
        assertNotEquals(Build.UNKNOWN, server.records("device").get(0).get("deviceId"));
    }

    @Test
    public void backDuringTheCountdownOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        for (int i = 0; i < 4; i++) {
            answerPermissions(splash, true);
        }
        assertTrue(waitUntil(splash.findViewById(R.id.tv_startUp)::isShown));
        splash.onBackPressed();
        controller.pause().stop().destroy();
        // After back and destroy, no amount of countdown time opens a screen.
        idleFor(5000);
        assertNull(nextScreen(splash));
    }

    @Test
    public void deniedStorageOpensAppSettingsAndGoesOnWhenBack() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Kept to show, after the wait, that no new request was made while the settings screen is
        // up.
        ShadowActivity.PermissionsRequest read = shadowOf(splash).getLastRequestedPermission();
        answerPermissions(splash, false);

        Intent settings = nextScreen(splash);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
        // Real time for background work and looper time for the countdown both pass, and still
        // nothing moves on.
        settle(500);
        idleFor(5000);
        assertSame(read, shadowOf(splash).getLastRequestedPermission());
        assertNull(nextScreen(splash));
        assertFalse(splash.isFinishing());

        // Back from the settings, granted or not, the start goes on to location.
        controller.pause().stop().restart().resume();
        // Restarting stands for returning from settings: the next request is fine location,
        // passing over write storage.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deniedLocationStillStartsAndTheCountdownEndsInMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Grants read and write storage, which leaves fine location as the next request.
        answerPermissions(splash, true);
        answerPermissions(splash, true);
        ShadowActivity.PermissionsRequest fine = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, fine.requestedPermissions);
        answerPermissions(splash, false);

        assertTrue(waitUntil(splash.findViewById(R.id.tv_startUp)::isShown));
        // Four seconds of looper time end the countdown even though location was denied, and no
        // further permission is asked for.
        idleFor(4000);
        assertSame(fine, shadowOf(splash).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(),
                nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void openSplshStartsTheSplashScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashActivity.openSplsh(main);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainShowsFourTabsAndSwitchesBetweenThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.ll_switch_tab);
        assertEquals(Arrays.asList("首页", "视频", "动态", "我的"), texts(tabs));
        FragmentManager fm = main.getSupportFragmentManager();
        // Fragments are tagged with their class names; the home tab shows first.
        assertTrue(fm.findFragmentByTag(MainFragment.class.getName()).isVisible());

        tap(tabs, "我的");
        Fragment mine = fm.findFragmentByTag(MineFragment.class.getName());
        assertTrue(mine.isVisible());
        assertFalse(fm.findFragmentByTag(MainFragment.class.getName()).isVisible());
        // The tapped tab's text is marked selected and the previous one is not.
        assertTrue(findText(tabs, "我的").isSelected());
        assertFalse(findText(tabs, "首页").isSelected());

        tap(tabs, "视频");
        assertTrue(fm.findFragmentByTag(VideoFragment.class.getName()).isVisible());
        assertFalse(mine.isVisible());
    }
}
