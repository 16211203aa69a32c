/*
 * openTrendsVideo puts the URL and title into the intent, and initDataFromFront reads them back.
 * initDataForActivity then hands them to the JZ player and starts playback, or it finishes at once
 * when no URL came. The header and status bar are hidden so the player has the screen, and pausing
 * releases every player.
 */
package com.prilevio.prilevio.trends.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.net.DefaultOkhttpClient;
import com.prilevio.prilevio.common.view.Header;

/**
 * Plays one trend's video across the whole screen. Back leaves the screen, or first leaves the
 * player's own fullscreen mode.
 */
public class TrendsVideoPlayActivity extends BaseTitleActivity {

    /**
     * These extra keys are shared by openTrendsVideo and initDataFromFront; changing only one side
     * loses the value.
     */
    private static final String VIDEO_URL = "videoUrl";
    private static final String VIDEO_TITLE = "videoTitle";

    private JzvdStd mPlayer;
    private String mVideoUrl;
    private String mTitle;

    public static void openTrendsVideo(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, TrendsVideoPlayActivity.class);
        intent.putExtra(VIDEO_URL, url);
        intent.putExtra(VIDEO_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout container) {
        // A bare header satisfies onCreateHeader, and onCreateView hides it.
        return new Header.Builder(this, container).build();
    }

    @Override
    protected View onCreateView() {
        hideHeader();
        View view = View.inflate(this, R.layout.activity_trends_video_play, null);
        mPlayer = view.findViewById(R.id.trends_video_player);
        return view;
    }

    @Override
    protected void initDataFromFront(Intent intent) {
        super.initDataFromFront(intent);
        if (intent != null) {
            mVideoUrl = intent.getStringExtra(VIDEO_URL);
            mTitle = intent.getStringExtra(VIDEO_TITLE);
        }
    }

    @Override
    protected void setStatusBar() {
        mStatusBar.setVisibility(View.GONE);
    }

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        // A tap before the row had its data passes no URL: there is nothing to play.
        if (TextUtils.isEmpty(mVideoUrl)) {
            finish();
            return;
        }
        // A null title becomes "" so that the player always gets a string.
        mPlayer.setUp(DefaultOkhttpClient.resolveUrl(mVideoUrl), mTitle == null ? "" : mTitle);
        mPlayer.startVideo();
    }

    @Override
    public void onBackPressed() {
        // The player handles back first, for example to leave its own fullscreen; the activity
        // closes only when that call returns false.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player when the screen is left, so playback does not go on behind other
        // screens.
        Jzvd.releaseAllVideos();
    }
}
