/*
 * Robolectric tests that publish pictures, a video or plain text from the publish screen, list the
 * user's own posts, and call OSSManager.uploadFile directly against the recording server. Each
 * publish test logs in, writes real files into the app's cache dir, opens PublishActivity with the
 * same intent extras the trends tab sends, taps "发布", waits for the result toast, and then reads
 * the served post back through the trends tab. Results are checked through the latest toast and
 * dialog held by Robolectric's shadows, so a test calls ShadowToast.reset() before an action whose
 * expected toast text is already the latest one. Upload feeds OSSManager's callbacks into a list
 * and a one-slot array that the calling test owns and polls.
 */
package com.prilevio.prilevio;

import static com.prilevio.prilevio.TrendsTest.addPost;
import static com.prilevio.prilevio.TrendsTest.assertShows;
import static com.prilevio.prilevio.TrendsTest.fetch;
import static com.prilevio.prilevio.TrendsTest.nextIntent;
import static com.prilevio.prilevio.TrendsTest.openTrends;
import static com.prilevio.prilevio.TrendsTest.pickerGuard;
import static com.prilevio.prilevio.TrendsTest.picture;
import static com.prilevio.prilevio.TrendsTest.posts;
import static com.prilevio.prilevio.TrendsTest.refresh;
import static com.prilevio.prilevio.TrendsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.prilevio.prilevio.common.net.UploadCallBack;
import com.prilevio.prilevio.main.presenter.PublishPresenter;
import com.prilevio.prilevio.manager.net.OSSManager;
import com.prilevio.prilevio.trends.adapter.TrendsAdapter;
import com.prilevio.prilevio.trends.bean.TrendsBean;
import com.prilevio.prilevio.trends.view.MyTrendsActivity;
import com.prilevio.prilevio.trends.view.PublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Publishing pictures or a video through STS and the OSS SDK, my posts, and
 * OSSManager.uploadFile(String, UploadCallBack), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishTest extends ScreenTestBase {

    @Test
    public void publishPicturesUploadsThemAndThePostIsServedInTheFeed() throws Exception {
        logIn("13900000901");
        File big = noisePicture("big.png", 1600, 1200);
        // The noise picture has to be over 200 KB for the shrink-before-upload path to run; this
        // guards that the generated file really crosses that size.
        assertTrue(big.length() > 200 * 1024);
        File blue = pictureFile("blue.png", 40, 30, Color.BLUE);
        PublishActivity publish = openPublish(1, big, blue);
        RecyclerView tiles = publish.findViewById(R.id.rcv_publish);
        // Two tiles with the pictures, then the text field.
        assertEquals(3, tiles.getAdapter().getItemCount());
        ImageView tile = row(tiles, 1).findViewById(R.id.iv_item_publish);
        // The tile's image loads asynchronously, so this waits until a bitmap is present and blue
        // at (20, 15) before tapping it.
        assertTrue(waitUntil(() -> picture(tile) != null && picture(tile).getPixel(20, 15) == Color.BLUE));
        assertEquals(View.GONE, row(tiles, 0).findViewById(R.id.iv_item_video_play).getVisibility());
        pickerGuard();
        tile.performClick();
        // The tap on a picture tile must start the picture preview screen; the video test expects
        // the video player instead.
        Intent preview = nextIntent(publish);
        assertTrue(preview.getComponent().getClassName().endsWith("PictureExternalPreviewActivity"));

        ((EditText) publish.findViewById(R.id.et_publish_title)).setText("新车两张图");
        tap(publish.getWindow().getDecorView(), "发布");
        assertTrue(waitUntil(() -> "提交成功, 审核后才能显示".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(publish.isFinishing());
        // The percentage reached the end of both uploads.
        assertEquals("100%", progressText());

        // The new post is the newest one, so it is item 0 of the trends list.
        MainActivity main = openTrends();
        RecyclerView list = main.findViewById(R.id.rcv_trends);
        TrendsBean post = ((TrendsAdapter) list.getAdapter()).getItem(0);
        assertEquals("新车两张图", post.getContent());
        assertEquals(1, post.getFileType());
        // The URLs are comma-joined in pick order: the big picture first, the blue one second.
        String[] urls = post.getFileUrl().split(",");
        assertEquals(2, urls.length);
        // The picture over 200 KB was shrunk before upload; the small one went as it was.
        assertTrue(fetch(urls[0]).length < big.length());
        // The small picture is uploaded byte for byte, while the big one above only has to come
        // back smaller than the original.
        assertArrayEquals(Files.readAllBytes(blue.toPath()), fetch(urls[1]));
        assertShows(row(list, 0).findViewById(R.id.item_pic_trends), urls[0]);
    }

    @Test
    public void publishVideoUploadsItAsAVideoPost() throws Exception {
        logIn("13900000902");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The file's bytes are the server's sample mp4, so the upload carries a real video.
        Files.write(video.toPath(), fetch("http://static.app.example/media/sample.mp4"));
        PublishActivity publish = openPublish(2, video);
        RecyclerView tiles = publish.findViewById(R.id.rcv_publish);
        // On a type 2 screen the play mark shows on the tile, where the picture test expects it
        // GONE.
        assertEquals(View.VISIBLE, row(tiles, 0).findViewById(R.id.iv_item_video_play).getVisibility());
        pickerGuard();
        row(tiles, 0).findViewById(R.id.iv_item_publish).performClick();
        assertTrue(nextIntent(publish).getComponent().getClassName().endsWith("PictureVideoPlayActivity"));

        tap(publish.getWindow().getDecorView(), "发布");
        assertTrue(waitUntil(() -> "提交成功, 审核后才能显示".equals(ShadowToast.getTextOfLatestToast())));
        MainActivity main = openTrends();
        RecyclerView list = main.findViewById(R.id.rcv_trends);
        TrendsBean post = ((TrendsAdapter) list.getAdapter()).getItem(0);
        assertEquals(2, post.getFileType());
        // No title is typed, so the post's content is the empty string.
        assertEquals("", post.getContent());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_video_trends).getVisibility());
        // A video post has a single file URL, and it serves the uploaded bytes unchanged.
        assertArrayEquals(Files.readAllBytes(video.toPath()), fetch(post.getFileUrl()));
    }

    @Test
    public void textOnlyPostsArePublished() {
        logIn("13900000905");
        // Both post types are published with a title and no files picked at all.
        for (int type : new int[]{1, 2}) {
            PublishActivity publish = openPublish(type);
            ((EditText) publish.findViewById(R.id.et_publish_title)).setText("只有文字" + type);
            // The previous round leaves the same success toast as the latest one; without this
            // reset the wait below would pass at once.
            ShadowToast.reset();
            tap(publish.getWindow().getDecorView(), "发布");
            assertTrue(waitUntil(() -> "提交成功, 审核后才能显示".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(publish.isFinishing());
        }
        // With no picture list at all.
        PublishActivity publish = openPublish(1);
        ShadowToast.reset();
        // Calls the presenter directly with a null picture list, a case openPublish cannot produce
        // because it always passes a list.
        new PublishPresenter(publish).publish("只有文字3", 1, null);
        assertTrue(waitUntil(() -> "提交成功, 审核后才能显示".equals(ShadowToast.getTextOfLatestToast())));
        MainActivity main = openTrends();
        RecyclerView list = main.findViewById(R.id.rcv_trends);
        TrendsAdapter adapter = (TrendsAdapter) list.getAdapter();
        // Posts come back newest first, so the direct presenter call's post leads the list.
        assertEquals(Arrays.asList("只有文字3", "只有文字2", "只有文字1"), Arrays.asList(
                adapter.getItem(0).getContent(), adapter.getItem(1).getContent(), adapter.getItem(2).getContent()));
    }

    @Test
    public void failedPublishSaysSoAndKeepsTheScreen() throws Exception {
        // Not logged in: the server refuses the STS call.
        File picture = pictureFile("lone.jpg", 32, 32, Color.GREEN);
        PublishActivity publish = openPublish(1, picture);
        tap(publish.getWindow().getDecorView(), "发布");
        // Without a login the STS call is refused; the failure toast shows and the screen stays
        // open.
        assertTrue(waitUntil(() -> "发布失败, 请稍后再试!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(publish.isFinishing());
        // The upload dialog that was opened for the attempt is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Logged in, but the video file is gone by the time it is uploaded.
        logIn("13900000903");
        // The file is never written, so credentials are obtained but the upload itself fails.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4");
        publish = openPublish(2, gone);
        ShadowToast.reset();
        tap(publish.getWindow().getDecorView(), "发布");
        assertTrue(waitUntil(() -> "发布失败, 请稍后再试!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(publish.isFinishing());
    }

    @Test
    public void myPostsShowEmptyThenPagesByNumberWithRefresh() throws Exception {
        logIn("13900000904");
        MyTrendsActivity mine = Robolectric.buildActivity(MyTrendsActivity.class).setup().get();
        View empty = mine.findViewById(R.id.my_trends_view_empty);
        assertTrue(waitUntil(() -> empty.getVisibility() == View.VISIBLE));
        assertTrue(texts(empty).contains("您还没有发布过动态"));

        // Eleven posts fill one page of 10 and leave exactly one for page 2.
        for (int i = 1; i <= 11; i++) {
            addPost("我的第" + i + "条");
        }
        mine = Robolectric.buildActivity(MyTrendsActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.rcv_trends);
        assertTrue(waitUntil(() -> posts(list) == 10));
        assertEquals(View.GONE, mine.findViewById(R.id.my_trends_view_empty).getVisibility());
        View first = row(list, 0);
        // The first row is the newest post, shown with the user's name derived from the phone
        // number.
        assertTrue(texts(first).containsAll(List.of("用户0904", "我的第11条")));
        // Upvote and report are not offered on one's own posts.
        assertEquals(View.GONE, first.findViewById(R.id.tv_trends_focus).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tv_trends_report).getVisibility());

        // Tapping the footer loads page 2, which adds the eleventh, oldest post at index 10.
        assertTrue(tapFooter(list));
        assertEquals(11, posts(list));
        assertTrue(texts(row(list, 10)).contains("我的第1条"));

        addPost("我的第12条");
        // A refresh reloads page 1 only, so the list drops back to 10 rows with the newest post on
        // top.
        refresh(mine.findViewById(R.id.swl_trends));
        assertEquals(10, posts(list));
        assertTrue(texts(row(list, 0)).contains("我的第12条"));
    }

    @Test
    public void uploadFileFetchesCredentialsAndUploads() throws Exception {
        logIn("13900000906");
        File picture = pictureFile("single.jpg", 50, 50, Color.YELLOW);
        List<Integer> progress = new ArrayList<>();
        String[] result = new String[1];
        // Credentials are fetched for the logged-in user, then the file is uploaded; result[0]
        // stays null until a callback fires.
        OSSManager.getInstance().uploadFile(picture.getAbsolutePath(), new Upload(progress, result));
        assertTrue(waitUntil(() -> result[0] != null));
        assertTrue(result[0], result[0].startsWith("http://"));
        // The returned URL ends with the local file's name.
        assertTrue(result[0], result[0].endsWith("/single.jpg"));
        // The last progress value reported is 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(result[0]));

        // Another picture under the same file name leaves the first upload as it was.
        File again = new File(new File(picture.getParentFile(), "other"), "single.jpg");
        // The subdirectory is created here; the new file shares only its name with the first
        // upload.
        assertTrue(again.getParentFile().mkdirs());
        // The red picture's bytes are written under the same name, single.jpg, in the other
        // directory.
        Files.write(again.toPath(), Files.readAllBytes(pictureFile("other.jpg", 50, 50, Color.RED).toPath()));
        String first = result[0];
        result[0] = null;
        OSSManager.getInstance().uploadFile(again.getAbsolutePath(), new Upload(new ArrayList<>(), result));
        assertTrue(waitUntil(() -> result[0] != null));
        assertArrayEquals(Files.readAllBytes(again.toPath()), fetch(result[0]));
        // The first URL still serves the yellow bytes, so a second upload under the same name
        // leaves the first object unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(first));
    }

    @Test
    public void uploadFileFailsWithoutLoginOrFile() throws Exception {
        File picture = pictureFile("nobody.jpg", 20, 20, Color.BLACK);
        String[] result = new String[1];
        // No login: the credential request fails and the callback reports "failed".
        OSSManager.getInstance().uploadFile(picture.getAbsolutePath(), new Upload(new ArrayList<>(), result));
        assertTrue(waitUntil(() -> result[0] != null));
        assertEquals("failed", result[0]);

        logIn("13900000907");
        result[0] = null;
        // Logged in but pointing at a file that does not exist, which also ends in onFailure.
        OSSManager.getInstance().uploadFile(new File(picture.getParent(), "missing.jpg").getAbsolutePath(),
                new Upload(new ArrayList<>(), result));
        assertTrue(waitUntil(() -> result[0] != null));
        assertEquals("failed", result[0]);
    }

    // ---------------------------------------------------------------- helpers

    /** Records what OSSManager reports: progress values, then the URL or "failed". */
    static class Upload implements UploadCallBack {
        /**
         * Every onProgress percentage in arrival order; the caller owns the list.
         */
        final List<Integer> progress;
        /**
         * One-slot array shared with the caller: null until onSuccess stores the URL or onFailure
         * stores "failed".
         */
        final String[] result;

        Upload(List<Integer> progress, String[] result) {
            this.progress = progress;
            this.result = result;
        }

        @Override
        public void onFailure(Exception e) {
            // The exception is dropped; tests only tell failure apart from success by this marker.
            result[0] = "failed";
        }

        @Override
        public void onSuccess(String url) {
            result[0] = url;
        }

        @Override
        public void onProgress(int percentage) {
            progress.add(percentage);
        }
    }

    /** A small real picture file in the app's cache dir. */
    static File pictureFile(String name, int width, int height, int color) throws Exception {
        // The bitmap is one flat colour, so the file is small and a test can check the colour of
        // any pixel.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the name's extension, PNG for ".png" and JPEG otherwise; the
            // quality of 90 only affects JPEG.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Guards that the encoder actually wrote bytes before the file is used.
        assertTrue(file.length() > 0);
        return file;
    }

    /** A picture of random pixels, which compresses badly: a large file. */
    static File noisePicture(String name, int width, int height) throws Exception {
        Bitmap noise = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        // The fixed seed of 1 makes the pixels, and so the file size, the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // The OR sets full alpha; nextInt(0xFFFFFF) gives a colour from 0 to 0xFFFFFE for each
            // pixel.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        noise.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so random pixels give a large file,
            // for example well over 200 KB at 1600 by 1200.
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the publish screen with the intent the trends tab sends, with these files picked. */
    static PublishActivity openPublish(int type, File... files) {
        ArrayList<LocalMedia> media = new ArrayList<>();
        for (File file : files) {
            // Only the real path is set on each LocalMedia item; PublishActivity reads the picked
            // files from that.
            LocalMedia item = new LocalMedia();
            item.setRealPath(file.getAbsolutePath());
            media.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)
                .putParcelableArrayListExtra(PublishActivity.PUBLISH_PATH, media)
                .putExtra(PublishActivity.PUBLISH_TYPE, type);
        // The intent carries the picked media list and the post type, 1 for pictures or 2 for
        // video, as extras.
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        // Gives the screen's asynchronous loading time to run before the test inspects it.
        settle(200);
        return publish;
    }

    /** The percentage the upload dialog showed last. */
    static String progressText() {
        // Reads the latest dialog shown, so it has to be called while the upload dialog is still
        // the most recent one.
        return percent(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static String percent(View view) {
        // Depth-first search that returns the first TextView whose text ends with "%", or null
        // when the tree has none.
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith("%")) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = percent(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
