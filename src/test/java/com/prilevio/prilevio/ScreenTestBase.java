package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.customview.LoadingFooterView;
import com.youth.banner.Banner;

import org.junit.After;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * What the news, video, search, topic and share tests share: a fresh preferences file per test,
 * a switch to "no network", and taps on rows, footers, banners and pull-to-refresh.
 */
public abstract class ScreenTestBase extends ServerTestBase {

    @After
    public void backOnline() {
        // Answers still on their way land in this test, not in the next one's fresh screens.
        settle(300);
        System.setProperty("prilevio.server", server.baseUrl());
        SharePreferenceUtils.logout();
    }

    /** Every request now fails to connect, as with no network. */
    static void goOffline() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("prilevio.server", "http://127.0.0.1:" + closedPort);
    }

    static void goOnline() {
        System.setProperty("prilevio.server", server.baseUrl());
    }

    /** Runs opener (an app's openX(context, ...)) from a plain activity and starts what it opened. */
    static <T extends Activity> T start(Class<T> type, Consumer<Activity> opener) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(host);
        return follow(host, type);
    }

    /** Starts the screen that {@code from} opened last, which must be of the given type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows text. */
    static void tapRow(View root, String text) {
        View row = findText(root, text);
        assertNotNull("no row " + text, row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Scrolls to the list's end and taps its "load more" footer; true once the page came back. */
    static boolean tapFooter(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(100);
        LoadingFooterView footer = find(list, LoadingFooterView.class);
        assertNotNull("no footer", footer);
        footer.performClick();
        View spinner = footer.findViewById(R.id.ll_loading);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        return waitUntil(() -> spinner.getVisibility() == View.GONE);
    }

    /**
     * Drags down from the top of the layout well past the refresh distance and lets go. The layout
     * calls its listener when the spinner's animation ends, which Robolectric never draws, so that
     * call is made here.
     */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, 10 + 60 * i, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue("not pulled", swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The texts of the TextViews shown under root, on screen or scrolled off it. */
    static List<String> allTexts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(allTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the banner page on show once the banner has pages. */
    static void tapBanner(Banner<?, ?> banner) {
        assertTrue("no banner pages", waitUntil(() -> banner.getRealCount() > 0));
        ViewPager2 pager = banner.getViewPager2();
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View page = pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
        assertNotNull("no banner page on show", page);
        page.performClick();
    }

}
