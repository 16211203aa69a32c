/*
 * Runs the news screens against the test server under Robolectric on a tall 360 x 1600 dp screen,
 * which gives the lists room to bind more rows. Each test starts a screen, waits for its texts to
 * load, taps a row, banner or button, and checks either the intent of the screen that opens,
 * through follow, or the toast. Web pages are driven by hand. pageFinished fires the page-finished
 * callback, the tests call the RichJavascriptInterface registered as control directly, as the
 * page's script would, and ScriptLog keeps every script the app runs in a web view.
 */
package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.prilevio.prilevio.TrendsTest.assertShows;
import static com.prilevio.prilevio.TrendsTest.fetch;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.view.webview.RichJavascriptInterface;
import com.prilevio.prilevio.main.adapter.TabPagerAdapter;
import com.prilevio.prilevio.main.bean.CommentBean;
import com.prilevio.prilevio.main.view.CommonWeb2Activity;
import com.prilevio.prilevio.main.view.NewsDetailActivity;
import com.prilevio.prilevio.manager.net.UserNetManager;
import com.prilevio.prilevio.mine.view.LoginActivity;
import com.prilevio.prilevio.search.view.SearchActivity;
import com.prilevio.prilevio.video.view.VideoInfoActivity;
import com.youth.banner.Banner;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.view.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** News by category, reading an article, commenting, web pages, and UserNetManager.deleteComment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", shadows = NewsTest.ScriptLog.class)
public class NewsTest extends ScreenTestBase {

    /**
     * These are the category tab titles in order once the server's list has loaded; index 2 is the
     * third tab.
     */
    private static final List<String> CATEGORIES = Arrays.asList("推荐", "新车", "评测", "行业", "用车");

    /** Keeps every script a web view is given; Robolectric keeps only the last. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * The list is static and is not cleared between tests, so a test that reads it clears it
         * first, as readArticle does.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps Robolectric's own record of the last script as well.
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    public void newsByCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabs = main.findViewById(R.id.indicator);
        View pager = main.findViewById(R.id.view_pager);
        // Waits for both the full tab row and the first article of the first tab.
        assertTrue(waitUntil(() -> texts(tabs).equals(CATEGORIES) && texts(pager).contains("纯电动轿车正式上市")));

        main.findViewById(R.id.main_search).performClick();
        follow(main, SearchActivity.class);
        tapBanner(main.findViewById(R.id.banner));
        assertEquals("http://static.app.example/pub/banner.html",
                follow(main, CommonWeb2Activity.class).getIntent().getStringExtra(CommonWeb2Activity.WEB_URL));
        tapRow(pager, "新款紧凑型SUV静态体验");
        // A video row opens VideoInfoActivity with the row's id, not an article page.
        assertEquals("v1", follow(main, VideoInfoActivity.class).getIntent().getStringExtra("videoId"));

        // Robolectric does not animate the pager's scroll: the tab's own list is read.
        tap(tabs, "评测");
        assertEquals(2, ((ViewPager) pager).getCurrentItem());
        // getItem(2) is the fragment of the third category, and its own view holds its list.
        View tab = ((TabPagerAdapter) ((ViewPager) pager).getAdapter()).getItem(2).getView();
        assertTrue(waitUntil(() -> allTexts(tab).contains("插电混动MPV深度试驾")));
        // The third tab's list holds its own articles and none of the first tab's.
        assertFalse(allTexts(tab).contains("纯电动轿车正式上市"));
        tapRow(tab, "插电混动MPV深度试驾");
        assertEquals("n2", follow(main, NewsDetailActivity.class).getIntent().getStringExtra("newsId"));
    }

    @Test
    public void refreshAfterAnOfflineStartAndTheCacheWhenOfflineAgain() throws Exception {
        goOffline();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabs = offline.findViewById(R.id.indicator);
        // After an offline start, only the first category shows.
        assertTrue(waitUntil(() -> texts(tabs).equals(Arrays.asList("推荐"))));

        goOnline();
        // Once the app is online, a swipe on swl_main reloads the categories and the news, and the
        // spinner must be off after they arrive.
        pullToRefresh(offline.findViewById(R.id.swl_main));
        assertTrue(waitUntil(() -> texts(tabs).equals(CATEGORIES)));
        SwipeRefreshLayout swipe = offline.findViewById(R.id.swl_main);
        assertFalse(swipe.isRefreshing());
        View pager = offline.findViewById(R.id.view_pager);
        assertTrue(waitUntil(() -> texts(pager).contains("纯电动轿车正式上市")));

        goOffline();
        MainActivity cached = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh screen while offline again still shows the categories, the first list and three
        // banner items kept from the online load.
        assertTrue(waitUntil(() -> texts(cached.findViewById(R.id.indicator)).equals(CATEGORIES)
                && texts(cached.findViewById(R.id.view_pager)).contains("纯电动轿车正式上市")));
        Banner<?, ?> banner = cached.findViewById(R.id.banner);
        assertEquals(3, banner.getRealCount());
    }

    @Test
    public void readArticle() throws Exception {
        // ScriptLog is static, so scripts from earlier tests are cleared first.
        ScriptLog.scripts.clear();
        NewsDetailActivity detail = openArticle("n1");
        View list = detail.findViewById(R.id.rcv_news_detail);
        assertTrue(waitUntil(() -> texts(list).containsAll(Arrays.asList("纯电动轿车正式上市", "车讯编辑部",
                "相关阅读", "插电混动MPV官图发布", "最新评论", "价格如果合适就考虑入手。", "外观很好看，期待试驾。"))));
        // The article body is put into the page by a script that sets innerHTML, and that script
        // must carry both the body text and the picture path.
        assertTrue(ScriptLog.scripts.stream().anyMatch(s -> s.contains("innerHTML")
                && s.contains("纯电动轿车正式上市。以下为本文要点") && s.contains("media/news_1.png")));

        // The page reports its pictures and a tap on the first one.
        WebView page = (WebView) ((com.tencent.smtt.sdk.WebView) detail.findViewById(R.id.news_webview)).getView();
        RichJavascriptInterface control = (RichJavascriptInterface) shadowOf(page).getJavascriptInterface("control");
        // imageList gives the whole picture list and openImage gives the tapped picture with its
        // index; the preview takes its list from the first call and its start from the second.
        control.imageList("[\"http://static.app.example/media/news_1.png\"]");
        control.openImage("http://static.app.example/media/news_1.png", 0);
        // Lets the posted start of the preview run.
        settle(100);
        ImagePreviewActivity preview = follow(detail, ImagePreviewActivity.class);
        assertEquals(Arrays.asList("http://static.app.example/media/news_1.png"), ImagePreview.getInstance().getImageList());
        assertShows(preview.getWindow().getDecorView(), "http://static.app.example/media/news_1.png");

        tapRow(list, "插电混动MPV官图发布");
        // A related-reading row opens that article in a new NewsDetailActivity.
        assertEquals("n5", follow(detail, NewsDetailActivity.class).getIntent().getStringExtra("newsId"));

        // The share bar shows once the page is over 100 px tall; Robolectric's web view has no height.
        detail.findViewById(R.id.iv_we_circle).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        // ShareActivity gets the channel, title and share text, and a URL that ends with the
        // article id.
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("shareWeChatCircle", share.getStringExtra("shareChannel"));
        assertEquals("纯电动轿车正式上市", share.getStringExtra("shareTitle"));
        assertEquals("纯电动轿车：正式上市要点一览", share.getStringExtra("shareText"));
        assertTrue(share.getStringExtra("shareUrl").endsWith("id=n1"));
    }

    @Test
    public void unknownArticleSaysNoNetwork() {
        openArticle("n404");
        // An unknown article id gets the same toast as a network failure.
        assertTrue(waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void comment() {
        // The comment switch is stored before the article opens, and it decides whether the entry
        // shows.
        SharePreferenceUtils.getInstance().putIsCommends(true);
        NewsDetailActivity detail = openArticle("n3");
        assertTrue(waitUntil(() -> texts(detail.findViewById(R.id.rcv_news_detail)).contains("中型SUV销量月报出炉")));
        View entry = detail.findViewById(R.id.view_comment);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        // Commenting while logged out opens LoginActivity instead of the dialog.
        follow(detail, LoginActivity.class);

        logIn("13912340003");
        entry.performClick();
        settle(100);
        // The dialog is a framework DialogFragment, found by its tag once the work the click
        // posted has run.
        DialogFragment dialog = (DialogFragment) detail.getFragmentManager().findFragmentByTag("CommentDialog");
        EditText field = dialog.getDialog().findViewById(R.id.et_comment);
        View publish = dialog.getDialog().findViewById(R.id.tv_comment_publish);
        field.setText("好车");
        publish.performClick();
        // A two-character comment is refused with a toast, and the dialog stays open.
        assertEquals("评论不能小于5个字", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        field.setText("销量确实不错啊");
        publish.performClick();
        // A seven-character comment is accepted, and the server's comment list then holds the
        // text.
        assertTrue(waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(commentsOf("n3").contains("销量确实不错啊"));
    }

    @Test
    public void commentEntryHiddenWhenTheSwitchIsOff() {
        SharePreferenceUtils.getInstance().putIsCommends(false);
        NewsDetailActivity detail = openArticle("n1");
        assertTrue(waitUntil(() -> texts(detail.findViewById(R.id.rcv_news_detail)).contains("最新评论")));
        // With the switch off, the entry stays GONE even after the comments have loaded.
        assertEquals(View.GONE, detail.findViewById(R.id.view_comment).getVisibility());
    }

    @Test
    public void webPageWithPicturePreview() throws Exception {
        CommonWeb2Activity web = start(CommonWeb2Activity.class,
                host -> CommonWeb2Activity.openWeb(host, "http://static.app.example/pub/banner.html"));
        WebView page = pageFinished(web.findViewById(R.id.webview));
        // The page is loaded from the test server's base URL with the same path.
        assertEquals(server.baseUrl() + "/pub/banner.html", shadowOf(page).getLastLoadedUrl());

        // The page's pictures, as its script reports them: absolute, against the page's URL.
        String html = new String(fetch("http://static.app.example/pub/banner.html"), StandardCharsets.UTF_8);
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        List<String> pictures = new ArrayList<>();
        while (img.find()) {
            // Each src is resolved against the loaded page's URL, so relative paths become
            // absolute in the same way the page's script reports them.
            pictures.add(URI.create(shadowOf(page).getLastLoadedUrl()).resolve(img.group(1)).toString());
        }
        assertEquals(2, pictures.size());
        RichJavascriptInterface control = (RichJavascriptInterface) shadowOf(page).getJavascriptInterface("control");
        control.imageList("[\"" + String.join("\",\"", pictures) + "\"]");
        // Opening the second picture must hand the preview the full list and index 1.
        control.openImage(pictures.get(1), 1);
        settle(100);
        follow(web, ImagePreviewActivity.class);
        assertEquals(pictures, ImagePreview.getInstance().getImageList());
        assertEquals(1, ImagePreview.getInstance().getIndex());
    }

    @Test
    public void deleteComment() {
        logIn("13912340004");
        Reply<String> added = new Reply<>();
        UserNetManager.getInstance().addComment("n2", null, "试驾视频什么时候出", added);
        assertTrue(added.await().ok);

        Reply<String> deleted = new Reply<>();
        // The value that addComment returned is the new comment's id, which deleteComment takes.
        UserNetManager.getInstance().deleteComment(added.value, deleted);
        assertTrue(deleted.await().ok);
        // The server's list for the article no longer holds the text.
        assertFalse(commentsOf("n2").contains("试驾视频什么时候出"));
    }

    /** Opens an article and lets its empty page finish loading, which starts the detail request. */
    private static NewsDetailActivity openArticle(String id) {
        NewsDetailActivity detail = start(NewsDetailActivity.class, host -> NewsDetailActivity.openNewsDetail(host, id));
        pageFinished(detail.findViewById(R.id.news_webview));
        return detail;
    }

    /** Robolectric loads no page: tells the web view inside the X5 view that its page finished. */
    private static WebView pageFinished(com.tencent.smtt.sdk.WebView x5) {
        WebView page = (WebView) x5.getView();
        // The last loaded URL is passed as the URL of the finished page.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        return page;
    }

    private static List<String> commentsOf(String articleId) {
        Reply<List<CommentBean>> list = new Reply<>();
        UserNetManager.getInstance().getComment(articleId, list);
        List<String> texts = new ArrayList<>();
        // await blocks until the list callback has run, and value holds the server's comments in
        // the order they were sent.
        for (CommentBean bean : list.await().value) {
            texts.add(bean.getComment());
        }
        return texts;
    }
}
