/*
 * Drives the trends tab of MainActivity and the trend video player in Robolectric against the test
 * server, through the app's own views and network calls. Each test opens the tab with openTrends,
 * which waits for the first page. Rows are then found by post content through position and row,
 * which scroll the RecyclerView so a holder is bound before any view is read. Login and offline
 * state come from inherited helpers called before the action under test. Started screens are read
 * with nextIntent, which skips permission requests, so permission prompts and the next real screen
 * can be checked separately.
 */
package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.prilevio.prilevio.common.net.DefaultOkhttpClient;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.manager.net.TrendsNetManager;
import com.prilevio.prilevio.mine.view.LoginActivity;
import com.prilevio.prilevio.trends.adapter.TrendsAdapter;
import com.prilevio.prilevio.trends.bean.TrendsBean;
import com.prilevio.prilevio.trends.view.CaptureActivity;
import com.prilevio.prilevio.trends.view.PublishActivity;
import com.prilevio.prilevio.trends.view.TrendsVideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The trends tab (feed, refresh, load-more, upvote, report, the publish entry) and a trend's
 * video full screen, against the server stand-in. The seed post "雨天开车注意安全。" has
 * two upvotes; "充电站排队实拍。" is a video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrendsTest extends ScreenTestBase {

    /**
     * Content of the seed post that the upvote and report tests act on; its row is looked up by
     * this text each time because positions shift as posts are added.
     */
    private static final String RAIN = "雨天开车注意安全。";

    @Test
    public void feedShowsPostsRefreshesAndLoadsMore() throws Exception {
        // Posting needs a logged-in user, so logIn comes before any addPost.
        logIn("13900000801");
        // With five more posts the newest page holds ten and the next one the oldest post.
        for (int i = 1; i <= 5; i++) {
            addPost("第" + i + "条");
        }
        MainActivity main = openTrends();
        RecyclerView list = main.findViewById(R.id.rcv_trends);
        // Six seed posts plus five new ones make eleven; the first page holds ten, newest first,
        // so the fifth added post is row 0.
        assertEquals(10, posts(list));
        assertTrue(texts(row(list, 0)).contains("第5条"));
        // The seed post's picture view must end up showing a bitmap of the same size as the
        // server's image for that URL.
        View pictures = row(list, position(list, RAIN)).findViewById(R.id.item_pic_trends);
        assertShows(pictures, "http://static.app.example/media/trend_4.png");
        View video = row(list, position(list, "充电站排队实拍。")).findViewById(R.id.item_video_trends);
        // For a video post the expected image is the one served for the thumbnail URL that
        // CommonUtil.buildVideoThumbnail builds from the video URL.
        assertShows(video, CommonUtil.buildVideoThumbnail("http://static.app.example/media/sample.mp4", 0, 0));

        // Reaching the footer loads the next page, which holds only the eleventh, oldest post,
        // found at row 10.
        scrollToEnd(list);
        assertTrue(waitUntil(() -> posts(list) == 11));
        assertTrue(texts(row(list, 10)).contains("今天提了新车，开心！"));

        // A twelfth post is added while eleven are shown; after refresh the list holds only the
        // first page again (10 rows, the new post on top), so a refresh replaces the list rather
        // than appending to it.
        addPost("刷新后可见");
        refresh(main.findViewById(R.id.swl_trends));
        assertTrue(texts(row(list, 0)).contains("刷新后可见"));
        assertEquals(10, posts(list));
    }

    @Test
    public void upvoteNeedsLoginThenUpvotesAndUndoes() throws Exception {
        MainActivity main = openTrends();
        RecyclerView list = main.findViewById(R.id.rcv_trends);
        // Before login the tap only starts LoginActivity; the count stays at 2, since one later
        // upvote moves it to 3.
        assertEquals("2", upvotes(list));
        upvote(list);
        assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());

        logIn("13900000802");
        upvote(list);
        // The count is read from the same view that is tapped; waitUntil covers the network round
        // trip.
        assertTrue(waitUntil(() -> "3".equals(upvotes(list))));
        // The server keeps it: a refresh shows the same count.
        refresh(main.findViewById(R.id.swl_trends));
        assertEquals("3", upvotes(list));
        // A second tap by the same user undoes the upvote, back to 2, and a refresh confirms the
        // server agrees.
        upvote(list);
        assertTrue(waitUntil(() -> "2".equals(upvotes(list))));
        refresh(main.findViewById(R.id.swl_trends));
        assertEquals("2", upvotes(list));
    }

    @Test
    public void reportNeedsLoginThenSendsTheChosenReason() {
        MainActivity main = openTrends();
        RecyclerView list = main.findViewById(R.id.rcv_trends);
        row(list, position(list, RAIN)).findViewById(R.id.tv_trends_report).performClick();
        assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        // Before login no report dialog appears; only the login screen is started.
        assertNull(ShadowDialog.getLatestDialog());

        logIn("13900000803");
        // Taking the count first makes the new record's index equal to before, whatever earlier
        // tests stored.
        int before = server.records("report").size();
        row(list, position(list, RAIN)).findViewById(R.id.tv_trends_report).performClick();
        // dialogTexts returns every text in the dialog, so the heading and the cancel entry appear
        // alongside the five reasons.
        assertEquals(List.of("举报", "欺诈", "色情", "反动", "广告", "隐私", "取消"), dialogTexts());
        choose("取消");
        // The wait gives any stray request time to arrive before checking that cancel stored no
        // report.
        settle(300);
        assertEquals(before, server.records("report").size());

        row(list, position(list, RAIN)).findViewById(R.id.tv_trends_report).performClick();
        choose("广告");
        assertTrue(waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
        // content is the chosen option's text; targetId, targetType and type are checked as the
        // exact values the server received for this post and reason.
        Map<String, String> report = server.records("report").get(before);
        assertEquals("6", report.get("targetId"));
        assertEquals("6", report.get("targetType"));
        assertEquals("4", report.get("type"));
        assertEquals("广告", report.get("content"));
    }

    @Test
    public void offlineTheFeedKeepsTheLastPageAndActionsSayTheyFailed() throws Exception {
        MainActivity main = openTrends();
        RecyclerView list = main.findViewById(R.id.rcv_trends);
        // The count shown while online is the baseline that the failed refresh must keep.
        int shown = posts(list);
        logIn("13900000804");
        goOffline();
        refresh(main.findViewById(R.id.swl_trends));
        // An offline refresh leaves the last page in place instead of clearing it.
        assertEquals(shown, posts(list));
        assertTrue(texts(row(list, position(list, RAIN))).contains(RAIN));

        upvote(list);
        assertTrue(waitUntil(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast())));
        // The failed upvote leaves the count at the seed value of 2.
        assertEquals("2", upvotes(list));
        row(list, position(list, RAIN)).findViewById(R.id.tv_trends_report).performClick();
        choose("隐私");
        assertTrue(waitUntil(() -> "举报失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void publishEntryNeedsLoginThenHandsPickedMediaToThePublishScreen() {
        MainActivity main = openTrends();
        View root = main.getWindow().getDecorView();
        tap(root, "发布");
        assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        logIn("13900000805");
        tap(root, "发布");
        // After login the entry opens a bottom dialog with the shooting option, two gallery
        // options and cancel.
        assertEquals(List.of("拍摄", "从相册选择图片", "从相册选择视频", "取消"), dialogTexts());
        // Storage is asked for first; after the grant the user picks the entry again.
        choose("从相册选择图片");
        answerPermissions(main, true);
        // The grant alone opens nothing; nextIntent skips the permission request itself, so null
        // here means no screen was started.
        assertNull(nextIntent(main));
        // Every reopening of the picker first waits out its 800 ms guard, or the next opening
        // would be ignored.
        pickerGuard();
        tap(root, "发布");
        choose("从相册选择图片");
        Intent publish = pick(main, "/sdcard/DCIM/a.jpg");
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        // Type 1 is what a picture pick sends, and 2 is what a video pick sends below; 0 is only
        // the default when the extra is absent.
        assertEquals(1, publish.getIntExtra(PublishActivity.PUBLISH_TYPE, 0));
        ArrayList<LocalMedia> media = publish.getParcelableArrayListExtra(PublishActivity.PUBLISH_PATH);
        // The picked LocalMedia reaches the publish screen intact, checked by its real path.
        assertEquals("/sdcard/DCIM/a.jpg", media.get(0).getRealPath());

        pickerGuard();
        tap(root, "发布");
        choose("从相册选择视频");
        assertEquals(2, pick(main, "/sdcard/DCIM/b.mp4").getIntExtra(PublishActivity.PUBLISH_TYPE, 0));
    }

    @Test
    public void shootingNeedsCameraAndMicrophoneAndDenialsSayWhy() {
        MainActivity main = openTrends();
        View root = main.getWindow().getDecorView();
        logIn("13900000806");
        tap(root, "发布");
        choose("从相册选择图片");
        // Denying storage shows the phone_storage_permission string as a toast.
        answerPermissions(main, false);
        assertEquals(main.getString(R.string.phone_storage_permission), ShadowToast.getTextOfLatestToast());

        tap(root, "发布");
        choose("拍摄");
        // Shooting requests the camera first, and only after that grant the microphone.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(main, true);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(main, false);
        // Denying the microphone ends the flow with a toast and no capture screen.
        assertEquals(main.getString(R.string.camera_record_fail_check_permission), ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent(main));

        tap(root, "发布");
        choose("拍摄");
        // The camera was granted earlier, so this grant answers the microphone request, and with
        // both held CaptureActivity opens.
        answerPermissions(main, true);
        Intent camera = nextIntent(main);
        assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
        // A video that was not written is refused; a photo goes to the publish screen.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("record_type", 1).putExtra("video_path", "/sdcard/DCIM/none.mp4"));
        assertEquals("视频录制失败", ShadowToast.getTextOfLatestToast());
        // The refused video starts no publish screen.
        assertNull(nextIntent(main));
        tap(root, "发布");
        choose("拍摄");
        // Both permissions are held now, so choosing the entry starts the capture screen straight
        // away; record_type 2 with camera_path is handled as a photo.
        shadowOf(main).receiveResult(nextIntent(main), Activity.RESULT_OK,
                new Intent().putExtra("record_type", 2).putExtra("camera_path", "/sdcard/DCIM/c.jpg"));
        Intent shot = nextIntent(main);
        // A photo goes out as publish type 1, the same as a gallery picture.
        assertEquals(1, shot.getIntExtra(PublishActivity.PUBLISH_TYPE, 0));
        ArrayList<LocalMedia> media = shot.getParcelableArrayListExtra(PublishActivity.PUBLISH_PATH);
        assertEquals("/sdcard/DCIM/c.jpg", media.get(0).getRealPath());
    }

    @Test
    public void videoPostPlaysFullScreen() {
        MainActivity main = openTrends();
        RecyclerView list = main.findViewById(R.id.rcv_trends);
        row(list, position(list, "充电站排队实拍。")).findViewById(R.id.fl_trends_video_play).performClick();
        Intent intent = nextIntent(main);
        assertEquals(TrendsVideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The player screen is built from the very intent the row started, so its extras feed the
        // player.
        TrendsVideoPlayActivity play = Robolectric.buildActivity(TrendsVideoPlayActivity.class, intent).setup().get();
        JzvdStd player = play.findViewById(R.id.trends_video_player);
        // The player is given the video URL after DefaultOkhttpClient.resolveUrl, not the raw
        // string the server sends.
        assertEquals(DefaultOkhttpClient.resolveUrl("http://static.app.example/media/sample.mp4"),
                player.jzDataSource.getCurrentUrl().toString());
        // Setup alone leaves the player in the preparing state.
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        play.onBackPressed();
        assertTrue(play.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Adds a picture post as the logged-in user, through the app's own call. */
    static void addPost(String content) {
        // Reply collects the callback; await blocks the test until the server has answered.
        Reply<String> reply = new Reply<>();
        // One fixed picture URL with type 1, the same type the publish screen receives for a
        // picture.
        TrendsNetManager.getInstance().addTrends(content,
                Collections.singletonList("http://static.app.example/media/trend_1.png"), 1, reply);
        assertTrue(reply.await().ok);
    }

    /** The main screen opened on the trends tab, its first page shown. */
    static MainActivity openTrends() {
        // TAB_INDEX 2 opens the trends tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.TAB_INDEX, 2)).setup().get();
        RecyclerView list = main.findViewById(R.id.rcv_trends);
        // A non-empty list means the first page has arrived; without this wait the tests would
        // read an empty adapter.
        assertTrue(waitUntil(() -> posts(list) > 0));
        return main;
    }

    /** Posts in the list, the footer left out. */
    static int posts(RecyclerView list) {
        // The adapter holds one footer row after the posts, so an empty feed with its footer gives
        // 0.
        return list.getAdapter().getItemCount() - 1;
    }

    static View row(RecyclerView list, int position) {
        // Scrolling to the position and letting layout run for 100 ms binds the holder; a row with
        // no holder fails the assertion, which names the position.
        list.scrollToPosition(position);
        settle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    static int position(RecyclerView list, String content) {
        TrendsAdapter adapter = (TrendsAdapter) list.getAdapter();
        // Only post rows are searched, never the footer, and null items are skipped.
        for (int i = 0; i < posts(list); i++) {
            TrendsBean bean = adapter.getItem(i);
            if (bean != null && content.equals(bean.getContent())) {
                return i;
            }
        }
        // A missing post fails the test with its content instead of returning a bad index.
        throw new AssertionError("no post " + content);
    }

    private static void upvote(RecyclerView list) {
        // Upvoting and the upvote count share the tv_trends_focus view in the seed post's row.
        row(list, position(list, RAIN)).findViewById(R.id.tv_trends_focus).performClick();
    }

    private static String upvotes(RecyclerView list) {
        return ((TextView) row(list, position(list, RAIN)).findViewById(R.id.tv_trends_focus)).getText().toString();
    }

    /** Flings the list down until its last row (the footer) is on screen. */
    static void scrollToEnd(RecyclerView list) {
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // At most 50 flings of 1000 px; the loop stops once the footer, the adapter's last
        // position, is visible, and idling the main looper between flings lets the list react to
        // each scroll.
        for (int i = 0; i < 50 && layout.findLastVisibleItemPosition() < list.getAdapter().getItemCount() - 1; i++) {
            list.scrollBy(0, 1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pulls the list down from its top and waits for the answer. */
    static void refresh(SwipeRefreshLayout swipe) throws Exception {
        ((RecyclerView) swipe.findViewById(R.id.rcv_trends)).scrollToPosition(0);
        // SwipeRefreshLayout only starts a pull when its list is at the top, so the list is
        // scrolled there and laid out first.
        settle(100);
        pullToRefresh(swipe);
        // The spinner stopping marks the answer, success or failure, so offline refreshes also end
        // here.
        assertTrue(waitUntil(() -> !swipe.isRefreshing()));
    }

    /** Waits until an image view under root shows the picture the server gives for url. */
    static void assertShows(View root, String url) throws Exception {
        byte[] data = fetch(url);
        // The server's bytes are decoded once; the wait then compares only width and height with
        // the bitmap being shown.
        Bitmap served = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertTrue(url, waitUntil(() -> picture(root) != null
                && picture(root).getWidth() == served.getWidth()
                && picture(root).getHeight() == served.getHeight()));
    }

    /** The first picture shown by an image view under root, or null. */
    static Bitmap picture(View root) {
        // An image view whose drawable is not a BitmapDrawable counts as showing nothing, so
        // waiting goes on.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) root).getDrawable()).getBitmap();
        }
        if (root instanceof ViewGroup) {
            // Children are searched depth first in order, and the first bitmap found is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Bitmap found = picture(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The bytes the server gives for a URL the app holds. */
    static byte[] fetch(String url) throws Exception {
        // The URL is resolved through the app's DefaultOkhttpClient.resolveUrl and fetched with a
        // fresh OkHttpClient.
        Request request = new Request.Builder().url(DefaultOkhttpClient.resolveUrl(url)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any status other than 200 fails with the URL as the message; try-with-resources
            // closes the response.
            assertEquals(url, 200, response.code());
            return response.body().bytes();
        }
    }

    /** The next screen the activity started, past the system's permission dialogs. */
    static Intent nextIntent(Activity activity) {
        Intent intent;
        do {
            // Robolectric records a permission request as a started activity with
            // ACTION_REQUEST_PERMISSIONS; those are skipped so that only real screens are
            // returned.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        // The screen it names is one the manifest declares.
        assertTrue(intent == null || activity.getPackageManager().resolveActivity(intent, 0) != null);
        return intent;
    }

    /** PictureSelector ignores an opening within 800 ms of its last one, from whichever test. */
    static void pickerGuard() {
        settle(800);
    }

    /** The gallery picker the activity opened answers with one file. */
    private static Intent pick(Activity activity, String path) {
        Intent picker = nextIntent(activity);
        assertNotNull("no picker", picker);
        // Only the real path is set on the picked media, and that is the field the publish checks
        // read.
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(path);
        // The result is delivered to the picker's own intent; the screen the activity starts in
        // response is returned.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picked))));
        return nextIntent(activity);
    }

    private static List<String> dialogTexts() {
        // The bottom dialog needs a moment to show before its texts are read.
        settle(100);
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps an option of the bottom dialog on screen. */
    private static void choose(String option) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
    }
}
