package com.prilevio.prilevio.common.view.video;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

/**
 * Auto play for lists whose rows hold a Jzvd player: once scrolling stops, the first fully
 * visible player starts; while scrolling, the player started here is released
 * when it has left the visible range.
 */
public class AutoPlayUtils {

    /**
     * Adapter position of the row whose player was started here, -1 when none.
     */
    private static int sPlayingPosition = -1;

    public static void onScrollPlayVideo(RecyclerView recyclerView, int firstVisiblePos, int lastVisiblePos) {
        if (recyclerView == null || firstVisiblePos < 0) {
            return;
        }
        for (int position = firstVisiblePos; position <= lastVisiblePos; position++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            Jzvd player = holder == null ? null : findPlayer(holder.itemView);
            if (player == null || player.jzDataSource == null || visiblePercent(player) < 1f) {
                continue;
            }
            if (sPlayingPosition != position || player.state != Jzvd.STATE_PLAYING) {
                if (player.state != Jzvd.STATE_PLAYING) {
                    player.startButton.performClick();
                }
                sPlayingPosition = position;
            }
            return;
        }
    }

    public static void onScrollReleaseAllVideos(int firstVisiblePos, int lastVisiblePos, float percent) {
        Jzvd current = Jzvd.CURRENT_JZVD;
        if (current == null || sPlayingPosition < 0) {
            return;
        }
        boolean atEdge = sPlayingPosition <= firstVisiblePos || sPlayingPosition >= lastVisiblePos;
        if (atEdge && visiblePercent(current) < percent) {
            Jzvd.releaseAllVideos();
            sPlayingPosition = -1;
        }
    }

    private static Jzvd findPlayer(View view) {
        if (view instanceof Jzvd) {
            return (Jzvd) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Jzvd player = findPlayer(group.getChildAt(i));
                if (player != null) {
                    return player;
                }
            }
        }
        return null;
    }

    /**
     * Share of the view's height that is on screen, 0 to 1.
     */
    private static float visiblePercent(View view) {
        Rect rect = new Rect();
        if (view.getHeight() <= 0 || !view.getLocalVisibleRect(rect)) {
            return 0f;
        }
        return rect.height() / (float) view.getHeight();
    }
}
