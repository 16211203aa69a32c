package com.prilevio.prilevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.manager.net.UserNetManager;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Starts the API server stand-in on a free loopback port for a test class and points the app at
 * it through DefaultOkhttpClient's setting.
 */
public abstract class ServerTestBase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
        System.setProperty("prilevio.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("prilevio.server");
        server.stop();
    }

    @Before
    public void freshPreferences() {
        // The preferences singleton outlives a test's application: read this test's own file.
        SharePreferenceUtils.logout();
    }

    /** Runs the main looper while background requests finish, until done holds or 15 s pass. */
    public static boolean waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for about the given time, letting background work land. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Answers the activity's last permission request as a user does in the dialog. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The texts of the TextViews on screen under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root == null || !root.isShown() || !root.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The shown TextView under root whose text is exactly text, or null. */
    public static TextView findText(View root, String text) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text on screen as a finger does: the nearest clickable view holding it gets the click. */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        Assert.assertNotNull("no \"" + text + "\" on screen", view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own call (code from the server), so user and cookie are stored as the app stores them. */
    public static void logIn(String mobile) {
        UserNetManager.getInstance().sendCode(mobile, null);
        Assert.assertTrue(waitUntil(() -> server.lastCode(mobile) != null));
        UserNetManager.getInstance().userLogin(mobile, server.lastCode(mobile), null);
        Assert.assertTrue(waitUntil(() -> SharePreferenceUtils.getInstance().getLoginStatus()));
    }

    /** Catches the answer of one of the app's own network calls. */
    static class Reply<T> extends HttpResponseCallback<T> {
        volatile boolean done;
        boolean ok;
        T value;
        int code;
        String msg;

        @Override
        public void onResponse(T response) {
            value = response;
            ok = true;
            done = true;
        }

        @Override
        public void onFailure(int errCode, String errMsg, Throwable e) {
            code = errCode;
            msg = errMsg;
            done = true;
        }

        Reply<T> await() {
            Assert.assertTrue("no answer", waitUntil(() -> done));
            return this;
        }
    }
}
