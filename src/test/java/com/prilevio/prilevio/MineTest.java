/*
 * Opens MainActivity on its mine tab and checks it both logged out and, after logIn, logged in:
 * which rows show, which screen each row starts, and logout. The skin test also keeps a destroyed
 * MainActivity's tab to show that only a live screen takes the new colour. Screens a tap starts
 * are read with getNextStartedActivity and, where the test goes on inside them, built from that
 * intent with Robolectric.
 */
package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.view.ProtocolWebActivity;
import com.prilevio.prilevio.mine.view.AboutActivity;
import com.prilevio.prilevio.mine.view.ChangeSkinActivity;
import com.prilevio.prilevio.mine.view.FeedbackActivity;
import com.prilevio.prilevio.mine.view.LoginActivity;
import com.prilevio.prilevio.trends.view.MyTrendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The mine tab, changing the skin, and the about and legal pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineTest extends ServerTestBase {

    private static MainActivity openMine() {
        // Tab index 3 opens the main screen on the mine tab.
        Intent intent = new Intent().putExtra(MainActivity.TAB_INDEX, 3);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Taps the row and returns the screen it started, or null when it started none. */
    private static Intent tapRow(Activity activity, String row) {
        // fl_main is searched for a view showing the row text, and that view is tapped.
        tap(activity.findViewById(R.id.fl_main), row);
        // getNextStartedActivity removes the intent it returns, so each call sees only starts not
        // yet read; a start left unread would be returned by the next call instead.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        // This works only for explicit intents. An implicit one, such as the market intent, has no
        // component, so it is checked by its action and data instead.
        return intent.getComponent().getClassName();
    }

    @Test
    public void loggedOutShowsTheLoginButtonAndTheRows() {
        MainActivity main = openMine();
        // When logged out, the user block and the logout button are hidden.
        assertFalse(main.findViewById(R.id.rl_user_info).isShown());
        assertFalse(main.findViewById(R.id.tv_logout).isShown());
        // Lists the settings rows in order; the version text pins the app's version name.
        assertEquals(Arrays.asList("换肤", "清除缓存", "当前版本", "v1.1.1", "给我们评分", "意见反馈", "关于我们"),
                texts(main.findViewById(R.id.ll_setting)));
        assertEquals(LoginActivity.class.getName(), started(tapRow(main, "登录")));
    }

    @Test
    public void loggedInShowsTheUserOpensTheRowsAndLogsOut() {
        logIn("13800000001");
        MainActivity main = openMine();
        assertEquals("爱车的老王", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("十年老司机", ((TextView) main.findViewById(R.id.tv_user_desc)).getText().toString());
        ImageView avatar = main.findViewById(R.id.iv_user_avatar);
        // getCreatedFromResId names the drawable resource the avatar was loaded from.
        assertEquals(R.drawable.header_icon_001, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        assertEquals(MyTrendsActivity.class.getName(), started(tapRow(main, "我的动态")));
        assertEquals(ChangeSkinActivity.class.getName(), started(tapRow(main, "换肤")));
        Intent market = tapRow(main, "给我们评分");
        // Rating sends an implicit VIEW intent with the market URI for this package.
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.prilevio.prilevio", market.getDataString());
        assertEquals(FeedbackActivity.class.getName(), started(tapRow(main, "意见反馈")));
        assertEquals(AboutActivity.class.getName(), started(tapRow(main, "关于我们")));

        main.findViewById(R.id.tv_logout).performClick();
        // Logout does not finish at once, so the test waits for the login button to come back
        // before it checks the stored status.
        assertTrue(waitUntil(() -> main.findViewById(R.id.tv_login).isShown()));
        assertFalse(main.findViewById(R.id.rl_user_info).isShown());
        assertFalse(SharePreferenceUtils.getInstance().getLoginStatus());
    }

    @Test
    public void clearCacheAndRateWithoutAnAppMarketTellTheUser() {
        MainActivity main = openMine();
        tapRow(main, "清除缓存");
        // The cache is cleared behind a progress dialog, which must be open right after the tap.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertTrue(waitUntil(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast())));
        // The toast comes with the result, the spinner closes on completion, a step later.
        assertTrue(waitUntil(() -> !spinner.isShowing()));

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity handles, as on a phone with no app market. The app answers with a toast.
        shadowOf(main.getApplication()).checkActivities(true);
        tapRow(main, "给我们评分");
        assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeSkinIsStoredAndReTintsTheScreens() {
        // A main screen that is gone no longer follows the skin.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        // Taken from a screen that is then destroyed, so its text colour later shows whether a
        // closed screen still took the new skin.
        TextView closedTab = findText(closed.get().findViewById(R.id.ll_switch_tab), "首页");
        closed.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabs = main.findViewById(R.id.ll_switch_tab);
        tap(tabs, "我的");
        ChangeSkinActivity skin = Robolectric.buildActivity(ChangeSkinActivity.class,
                tapRow(main, "换肤")).setup().get();
        // Idling the main looper runs the work the skin screen posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        View blue = findText(skin.getWindow().getDecorView(), "天空蓝");
        // The selected marker sits in the same row as the name of the current skin.
        assertTrue(((View) blue.getParent()).findViewById(R.id.iv_seleced_skin).isShown());

        tap(skin.getWindow().getDecorView(), "中国红");
        // Choosing a skin closes the screen at once and stores the colour string.
        assertTrue(skin.isFinishing());
        assertEquals("#F53434", SharePreferenceUtils.getInstance().getDefaultColor());
        // Lets the re-tint work posted on the main looper run before any colour is read.
        shadowOf(Looper.getMainLooper()).idle();
        int red = Color.parseColor("#F53434");
        TextView homeTab = findText(tabs, "首页");
        // The selected-state colour of the home tab, the search bar fill and the login button fill
        // must all be the new colour, and the destroyed screen's tab must not.
        assertEquals(red, homeTab.getTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertNotEquals(red, closedTab.getTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(red, ((ColorDrawable) main.findViewById(R.id.main_search).getBackground()).getColor());
        GradientDrawable login = (GradientDrawable) main.findViewById(R.id.tv_login).getBackground();
        assertEquals(red, login.getColor().getDefaultColor());
    }

    @Test
    public void aboutShowsVersionAndOpensTheLegalPages() {
        MainActivity main = openMine();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tapRow(main, "关于我们")).setup().get();
        View page = about.getWindow().getDecorView();
        assertTrue(texts(page).contains("版本 v1.1.1"));

        tap(page, "隐私政策");
        Intent privacy = shadowOf(about).getNextStartedActivity();
        // The privacy row passes its page address as the webUrl extra.
        assertEquals("http://static.app-host.example/pub/privacy.htm", privacy.getStringExtra("webUrl"));
        tap(page, "律师声明");
        Intent lawyer = shadowOf(about).getNextStartedActivity();
        ProtocolWebActivity web = Robolectric.buildActivity(ProtocolWebActivity.class, lawyer).setup().get();
        assertTrue(texts(web.getWindow().getDecorView()).contains("律师声明"));
        android.webkit.WebView inner = (android.webkit.WebView)
                ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webview)).getView();
        // Robolectric loads no page, so the client's onPageFinished is called by hand before the
        // last loaded URL is read.
        shadowOf(inner).getWebViewClient().onPageFinished(inner, "about:blank");
        // The legal page is loaded from under the test server's base URL.
        assertEquals(server.baseUrl() + "/pub/protocol.html", shadowOf(inner).getLastLoadedUrl());
    }
}
