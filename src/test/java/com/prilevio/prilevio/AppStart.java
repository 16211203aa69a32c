/*
 * Builds SplashActivity under Robolectric and grants each permission dialog in turn. It then
 * advances time until the splash starts its next screen, builds MainActivity from that intent and
 * waits for the news pager to fill. Last, it prints the tab and first-page texts and draws the
 * whole window into a PNG file.
 */
package com.prilevio.prilevio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * README's start: the app from its launcher screen to the main screen, against the API server
 * stand-in. It prints what the main screen shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ServerTestBase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Storage read, storage write, fine and coarse location: one dialog each.
        Object answered = null;
        // The loop ends when the last request is the one just answered, or when none was made and
        // both are null. Otherwise each pass grants the newest request, which may lead to the next
        // one being asked.
        while (shadowOf(splash).getLastRequestedPermission() != answered) {
            answered = shadowOf(splash).getLastRequestedPermission();
            answerPermissions(splash, true);
        }
        // The start-up image's countdown runs, then the main screen opens.
        Intent next = null;
        // Runs at most 100 rounds of 100 ms settling plus 500 ms of main-looper time, and stops
        // once a started intent names a component.
        for (int i = 0; i < 100 && (next == null || next.getComponent() == null); i++) {
            settle(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("start-up:       " + next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> !texts(main.findViewById(R.id.view_pager)).isEmpty());
        settle(3000);
        System.out.println("bottom tabs:    " + texts(main.findViewById(R.id.ll_switch_tab)));
        System.out.println("category tabs:  " + texts(main.findViewById(R.id.indicator)));
        System.out.println("first news:     " + texts(main.findViewById(R.id.view_pager)));

        View root = main.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view. At xhdpi, 2 px per dp, the 360 x 640
        // dp screen is at most 720 x 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect. The target directory must
            // already exist, because FileOutputStream does not create it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:         " + png.getAbsolutePath());
    }
}
