/*
 * Drives the share, search and topic screens under Robolectric against the class-wide API server,
 * on a tall screen. Share tests register packages with the shadow package manager, then check
 * either the intent handed to the installed app or the toast shown when it is missing; the WeChat
 * path also needs the PNG shadow so thumbnails come out small enough. Search and topic tests wait
 * for server data to appear as on-screen text, tap rows, chips, headers and footers, and follow
 * the screen each tap opened, checking the ids it carried.
 */
package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.view.NewsDetailActivity;
import com.prilevio.prilevio.search.view.SearchActivity;
import com.prilevio.prilevio.search.view.SearchResultActivity;
import com.prilevio.prilevio.topic.view.TopicFragment;
import com.prilevio.prilevio.topic.view.TopicListActivity;
import com.prilevio.prilevio.video.view.VideoInfoActivity;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Sharing, search and topics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchTopicShareTest extends ScreenTestBase {

    /**
     * Hot words in the order the server lists them; the search test expects exactly this order on
     * a fresh preferences file, before any word was searched.
     */
    private static final List<String> HOTWORDS = Arrays.asList("新能源", "SUV", "混动", "自动驾驶", "保养");

    // ------------------------------------------------------------------ share

    private static ShareActivity share(String channel) {
        // The link ends in id=n1, which the share tests check with endsWith on whatever the target
        // app receives.
        return start(ShareActivity.class, host -> ShareActivity.openShare(host, channel,
                "纯电动轿车正式上市", "正式上市要点一览", "http://www.share-site.example/#/Press/Detail?id=n1"));
    }

    /**
     * Adds a package with a single signature to Robolectric's package manager; packageName is set
     * on both the PackageInfo and its ApplicationInfo.
     */
    private static void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.signatures = new Signature[]{signature};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat as the SDK knows it: its package with its signing certificate. */
    private static void installWeChat() throws ReflectiveOperationException {
        // Reads the certificate string the SDK itself holds, by reflection on its static field, so
        // the installed package carries the SDK's own value.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        install("com.tencent.mm", new Signature((String) certificate.get(null)));
    }

    /**
     * Encodes PNGs for real: Robolectric's bitmaps write raw pixels, and the WeChat SDK refuses a
     * thumbnail over 64 KB.
     */
    @Implements(Bitmap.class)
    public static class PngBitmap extends ShadowLegacyBitmap {
        /**
         * Copies the pixels row by row (stride width) into an ARGB image and writes PNG whatever
         * format and quality were asked for; the result is false when ImageIO has no writer or the
         * stream fails.
         */
        @Implementation
        protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
            int width = getWidth();
            int height = getHeight();
            int[] pixels = new int[width * height];
            getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            try {
                return ImageIO.write(image, "png", stream);
            } catch (IOException e) {
                return false;
            }
        }
    }

    @Test
    @Config(shadows = PngBitmap.class)
    public void shareHandsTheMessageToTheInstalledApp() throws Exception {
        installWeChat();
        for (String channel : Arrays.asList("shareWeChat", "shareWeChatCircle")) {
            // For the WeChat channels the activity finishes as soon as it hands the message on.
            assertTrue(share(channel).isFinishing());
            Intent[] sent = new Intent[1];
            // Taken from the application's queue, not the ShareActivity's; each take removes the
            // intent, so the second pass sees only its own.
            assertTrue(waitUntil(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
            assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
            assertEquals("纯电动轿车正式上市", sent[0].getStringExtra("_wxobject_title"));
            assertTrue(sent[0].getStringExtra("_wxwebpageobject_webpageUrl").endsWith("id=n1"));
            // Friends (0) or moments (1).
            assertEquals(channel.equals("shareWeChat") ? 0 : 1, sent[0].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        }

        // Weibo instead starts its app for a result and waits, so the activity stays open until
        // weiboAnswers.
        ShareActivity weibo = weiboShare();
        Intent post = shadowOf(weibo).peekNextStartedActivityForResult().intent;
        assertEquals("com.sina.weibo", post.getPackage());
        assertEquals("纯电动轿车正式上市", post.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=n1"));
        weiboAnswers(weibo, new Intent().putExtra(WbShareHandler.EXTRA_RESULT_CODE, WbShareHandler.RESULT_SUCCESS));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboResultMessages() {
        // Each weiboShare opens a fresh ShareActivity, so cancel and fail are checked with one
        // share each.
        weiboAnswers(weiboShare(), new Intent().putExtra(WbShareHandler.EXTRA_RESULT_CODE, WbShareHandler.RESULT_CANCEL));
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        weiboAnswers(weiboShare(), new Intent().putExtra(WbShareHandler.EXTRA_RESULT_CODE, WbShareHandler.RESULT_FAIL));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** A share handed to the (installed) Weibo app, which has not answered yet. */
    private static ShareActivity weiboShare() {
        // A made-up signature is enough for the Weibo flow to start, which the wait below checks.
        install("com.sina.weibo", new Signature("00"));
        ShareActivity weibo = share("shareWeiBo");
        assertTrue(waitUntil(() -> shadowOf(weibo).peekNextStartedActivityForResult() != null));
        assertFalse(weibo.isFinishing());
        return weibo;
    }

    private static void weiboAnswers(ShareActivity weibo, Intent answer) {
        // getNext removes the intent; receiveResult needs that same intent to find the request
        // code and deliver the answer to the activity.
        shadowOf(weibo).receiveResult(shadowOf(weibo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        assertTrue(weibo.isFinishing());
    }

    @Test
    public void shareWithoutTheAppSaysSo() {
        // Nothing is installed in this test, so each share finishes at once; each toast is checked
        // before the next share can replace it.
        assertTrue(share("shareWeChat").isFinishing());
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(share("shareWeiBo").isFinishing());
        assertEquals("您还没有安装微博", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ search

    private static RecyclerView resultList(Activity results) {
        return find(results.findViewById(android.R.id.content), RecyclerView.class);
    }

    @Test
    public void search() {
        SearchActivity search = start(SearchActivity.class, SearchActivity::openSearchActivity);
        View chips = search.findViewById(R.id.label_container);
        // equals also checks order; the chips appear only after the hot-word request returns.
        assertTrue(waitUntil(() -> texts(chips).equals(HOTWORDS)));

        EditText box = search.findViewById(R.id.et_search);
        box.setText("电动");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity results = follow(search, SearchResultActivity.class);
        RecyclerView list = resultList(results);
        // Results mix a news row and a video row; each tap below is checked by the screen it opens
        // and its id extra.
        assertTrue(waitUntil(() -> texts(list).containsAll(Arrays.asList("纯电动轿车正式上市", "纯电动轿车续航实测视频"))));
        tapRow(list, "纯电动轿车正式上市");
        assertEquals("n1", follow(results, NewsDetailActivity.class).getIntent().getStringExtra("newsId"));
        tapRow(list, "纯电动轿车续航实测视频");
        assertEquals("v2", follow(results, VideoInfoActivity.class).getIntent().getStringExtra("videoId"));

        // A chip opens results for its own word without going through the search box.
        tap(chips, "保养");
        RecyclerView byChip = resultList(follow(search, SearchResultActivity.class));
        assertTrue(waitUntil(() -> texts(byChip).containsAll(Arrays.asList("入门级电动小车保养周期说明", "新能源皮卡电池保养要点"))));

        // The word searched before comes first next time.
        View chipsAgain = start(SearchActivity.class, SearchActivity::openSearchActivity).findViewById(R.id.label_container);
        // Preferences persist within a test, so the word searched above now leads the hot words:
        // six chips, with it first.
        assertTrue(waitUntil(() -> texts(chipsAgain).equals(Arrays.asList("电动", "新能源", "SUV", "混动", "自动驾驶", "保养"))));
    }

    @Test
    public void emptyAndNoNetworkViews() throws Exception {
        SearchResultActivity nothing = start(SearchResultActivity.class,
                host -> SearchResultActivity.openSearchResultActivity(host, "不存在的车型"));
        View empty = nothing.findViewById(R.id.tv_empty_desc);
        // An empty result is not a failure: the retry link stays hidden.
        assertTrue(waitUntil(() -> texts(empty).equals(Arrays.asList("暂无相关内容"))));
        assertEquals(View.GONE, nothing.findViewById(R.id.tv_retry).getVisibility());

        // Points the app at a port that was just closed, so the next request fails to connect.
        goOffline();
        SearchResultActivity offline = start(SearchResultActivity.class,
                host -> SearchResultActivity.openSearchResultActivity(host, "SUV"));
        View screen = offline.findViewById(android.R.id.content);
        assertTrue(waitUntil(() -> texts(screen).contains("网络不给力，请检查网络后重试")));
        View retry = offline.findViewById(R.id.tv_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Back online before the tap, so the retry on the same screen reaches the server.
        goOnline();
        retry.performClick();
        assertTrue(waitUntil(() -> texts(screen).contains("城市SUV轮胎更换指南")));
        assertFalse(texts(screen).contains("网络不给力，请检查网络后重试"));
    }

    // ------------------------------------------------------------------ topics

    /** Nothing in the app shows TopicFragment: it is hosted as any fragment is. */
    private static TopicFragment hostTopics() {
        // commitNow makes the fragment's view exist before getView is called.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TopicFragment topics = new TopicFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, topics).commitNow();
        return topics;
    }

    @Test
    public void topics() {
        TopicFragment topics = hostTopics();
        RecyclerView list = topics.getView().findViewById(R.id.rcv_topic);
        assertTrue(waitUntil(() -> texts(list).containsAll(Arrays.asList("SUV横评专题", "冬季用车专题"))));
        // The first topic is the big picture on top, not a row.
        assertFalse(texts(list).contains("新能源购车指南"));
        // The first ImageView found depth-first is the header picture; a BitmapDrawable shows its
        // image has loaded.
        ImageView header = find(list, ImageView.class);
        assertTrue(waitUntil(() -> header.getDrawable() instanceof BitmapDrawable));

        tapRow(list, "冬季用车专题");
        TopicListActivity winter = follow(topics.getActivity(), TopicListActivity.class);
        // The row carries its NewsBean as a serializable extra under topicInfo, with id t3.
        assertEquals("t3", ((NewsBean) winter.getIntent().getSerializableExtra("topicInfo")).getId());

        header.performClick();
        TopicListActivity topic = follow(topics.getActivity(), TopicListActivity.class);
        RecyclerView grid = topic.findViewById(R.id.rcv_topic);
        // The topic title is looked for in the whole window, the article titles only in the grid.
        assertTrue(waitUntil(() -> texts(topic.getWindow().getDecorView()).contains("新能源购车指南")
                && texts(grid).containsAll(Arrays.asList("新能源购车指南之1：选车思路", "新能源购车指南之2：价格对比",
                "新能源购车指南之3：用车成本", "新能源购车指南之4：车主口碑"))));
        // Two to a row.
        View first = findText(grid, "新能源购车指南之1：选车思路");
        View second = findText(grid, "新能源购车指南之2：价格对比");
        // rowOf climbs to the item view itself, so the two items compare as cells: different left,
        // same top.
        assertNotEquals(rowOf(first).getLeft(), rowOf(second).getLeft());
        assertEquals(rowOf(first).getTop(), rowOf(second).getTop());

        List<String> shown = texts(grid);
        // tapFooter is true once the spinner hides again, so the page has answered before the
        // comparison.
        assertTrue(tapFooter(grid));
        assertEquals(shown, texts(grid));
        tapRow(grid, "新能源购车指南之3：用车成本");
        assertEquals("t1_3", follow(topic, NewsDetailActivity.class).getIntent().getStringExtra("newsId"));
        // The grid's first ImageView is the topic's picture; it opens the topic itself as a news
        // item, id t1.
        find(grid, ImageView.class).performClick();
        assertEquals("t1", follow(topic, NewsDetailActivity.class).getIntent().getStringExtra("newsId"));
    }

    private static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void topicsRefreshAndLoadMore() throws Exception {
        // Offline before the fragment exists, so its first load fails.
        goOffline();
        TopicFragment topics = hostTopics();
        RecyclerView list = topics.getView().findViewById(R.id.rcv_topic);
        settle(500);
        assertFalse(texts(list).contains("SUV横评专题"));

        goOnline();
        pullToRefresh(topics.getView().findViewById(R.id.swl_topic));
        assertTrue(waitUntil(() -> texts(list).containsAll(Arrays.asList("SUV横评专题", "冬季用车专题"))));
        // Nothing is older than the last topic: the next page adds no row.
        assertTrue(tapFooter(list));
        // Exact list: the two titles and the footer label, so no row was added and the first topic
        // stays out as the header.
        assertEquals(Arrays.asList("SUV横评专题", "冬季用车专题", "点击加载更多"), texts(list));
    }
}
