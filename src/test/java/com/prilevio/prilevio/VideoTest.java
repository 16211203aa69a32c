/*
 * Exercises the video tab and the video detail screen through Robolectric against a test server,
 * whose base URL the player source is checked against. Lists and detail pages fill asynchronously,
 * so each check polls with waitUntil, or waits a fixed time with settle where it checks that
 * something did not appear. Row and banner taps are verified by the Intent extras of the activity
 * they open. The comment preference flag is set before each detail screen is opened, and the
 * comment test also logs in before posting.
 */
package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.bean.CommentBean;
import com.prilevio.prilevio.main.view.CommonWeb2Activity;
import com.prilevio.prilevio.manager.net.UserNetManager;
import com.prilevio.prilevio.video.view.VideoInfoActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.jzvd.JzvdStd;

/** The video tab, watching a video, and posting a comment on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class VideoTest extends ScreenTestBase {

    /**
     * The six titles the server returns for the video tab, in the order they must head the list.
     */
    private static final List<String> VIDEOS = Arrays.asList("新款紧凑型SUV静态体验", "纯电动轿车续航实测视频",
            "混动系统原理动画讲解", "雨天驾驶技巧演示", "自动驾驶路测现场", "充电桩使用教程");

    private static MainActivity openVideoTab() {
        // Index 1 selects the video tab; setup() runs the activity through create, start and
        // resume, so its views exist when this returns.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.TAB_INDEX, 1);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void videosTab() {
        MainActivity main = openVideoTab();
        RecyclerView list = main.findViewById(R.id.rcv_video);
        assertTrue(waitUntil(() -> texts(list).containsAll(VIDEOS)));

        tapBanner(find(list, Banner.class));
        assertEquals("http://static.app.example/pub/banner.html",
                follow(main, CommonWeb2Activity.class).getIntent().getStringExtra(CommonWeb2Activity.WEB_URL));
        // The third title opens the third video, so the detail screen must receive "v3" as its id.
        tapRow(list, "混动系统原理动画讲解");
        assertEquals("v3", follow(main, VideoInfoActivity.class).getIntent().getStringExtra("videoId"));

        // All six are shown: the next page, asked after the last one, is empty and adds nothing.
        assertTrue(tapFooter(list));
        assertEquals(VIDEOS, texts(list).subList(0, 6));
        // Seven entries are the six video rows plus the footer row tapped above, so the empty page
        // added no rows.
        assertEquals(7, texts(list).size());
    }

    @Test
    public void refreshAfterAnOfflineStartAndTheCacheWhenOfflineAgain() throws Exception {
        goOffline();
        MainActivity offline = openVideoTab();
        RecyclerView list = offline.findViewById(R.id.rcv_video);
        // An absence can't be polled for, so this waits a fixed time for the failing offline load
        // to finish before checking that no title arrived.
        settle(500);
        assertTrue(texts(list).stream().noneMatch(VIDEOS::contains));

        goOnline();
        SwipeRefreshLayout swipe = offline.findViewById(R.id.swl_video);
        pullToRefresh(swipe);
        // Waiting for the spinner to stop as well ensures the refresh has completed before the
        // network is cut again.
        assertTrue(waitUntil(() -> texts(list).containsAll(VIDEOS) && !swipe.isRefreshing()));

        goOffline();
        // A new activity opened offline can only show the titles if the earlier online refresh
        // left them in a cache.
        MainActivity cached = openVideoTab();
        RecyclerView cachedList = cached.findViewById(R.id.rcv_video);
        assertTrue(waitUntil(() -> texts(cachedList).containsAll(VIDEOS)));
    }

    @Test
    public void watchVideo() {
        SharePreferenceUtils.getInstance().putIsCommends(true);
        VideoInfoActivity video = start(VideoInfoActivity.class, host -> VideoInfoActivity.openVideoInfo(host, "v1"));
        RecyclerView list = video.findViewById(R.id.rcv_video_info);
        assertTrue(waitUntil(() -> texts(list).containsAll(Arrays.asList("新款紧凑型SUV静态体验", "视频频道",
                "相关阅读", "纯电动轿车续航实测视频", "最新评论", "视频拍得很清楚，点赞。"))));
        // The comment bar is expected to be shown here because the comments flag was set before
        // the screen opened.
        assertEquals(View.VISIBLE, video.findViewById(R.id.view_comment).getVisibility());

        JzvdStd player = video.findViewById(R.id.view_player);
        // The player source is the media path on the test server's base URL.
        assertEquals(server.baseUrl() + "/media/sample.mp4", player.jzDataSource.getCurrentUrl().toString());
        // The poster holds a BitmapDrawable only once its image has loaded, so this polls rather
        // than checking once.
        assertTrue(waitUntil(() -> player.posterImageView.getDrawable() instanceof BitmapDrawable));

        tapRow(list, "纯电动轿车续航实测视频");
        assertEquals("v2", follow(video, VideoInfoActivity.class).getIntent().getStringExtra("videoId"));
    }

    @Test
    public void commentOnVideo() {
        SharePreferenceUtils.getInstance().putIsCommends(true);
        logIn("13912340011");
        VideoInfoActivity video = start(VideoInfoActivity.class, host -> VideoInfoActivity.openVideoInfo(host, "v2"));
        assertTrue(waitUntil(() -> texts(video.findViewById(R.id.rcv_video_info)).contains("纯电动轿车续航实测视频")));
        video.findViewById(R.id.view_comment).performClick();
        // Gives the comment dialog time to be shown before it is looked up by its tag.
        settle(100);
        DialogFragment dialog = (DialogFragment) video.getFragmentManager().findFragmentByTag("CommentDialog");
        EditText field = dialog.getDialog().findViewById(R.id.et_comment);
        field.setText("续航测得很实在");
        dialog.getDialog().findViewById(R.id.tv_comment_publish).performClick();
        // The success toast is the only signal on screen that the post went through.
        assertTrue(waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));

        Reply<List<CommentBean>> comments = new Reply<>();
        // Reads the comments back through the network layer; the new one must come first in the
        // returned list.
        UserNetManager.getInstance().getComment("v2", comments);
        assertEquals("续航测得很实在", comments.await().value.get(0).getComment());
    }
}
