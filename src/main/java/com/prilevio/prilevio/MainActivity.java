/*
 * Hosts four bottom tabs, each pairing an icon selector, a title string and a fragment, and colors
 * their icons and labels to match the saved skin. openMain restarts this screen as the root of a
 * fresh task with a chosen starting tab index, which initDataFromFront copies into mCurrentIndex.
 * initFragment builds the tabs, applies the skin through setTabImage, then subscribes to the RxBus
 * so that each change-skin Intent reapplies the skin on the main thread. onDestroy ends that
 * subscription.
 */
package com.prilevio.prilevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.prilevio.prilevio.common.base.BaseSwitchActivity;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.RxBus;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.view.MainFragment;
import com.prilevio.prilevio.mine.view.ChangeSkinActivity;
import com.prilevio.prilevio.mine.view.MineFragment;
import com.prilevio.prilevio.trends.view.TrendsFragment;
import com.prilevio.prilevio.video.VideoFragment;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseSwitchActivity {

    /**
     * Kept as fields so setTabImage can restyle each tab again on a skin change; they stay null
     * until initFragment assigns them, which is why setTabImage checks each one.
     */
    protected TabSwitchView mMainTab;
    protected TabSwitchView mVideoTab;
    protected TabSwitchView mTopicTab;
    protected TabSwitchView mMineTab;
    /**
     * Intent extra key for the tab index to open; initDataFromFront reads it back with 0 as the
     * default.
     */
    public static String TAB_INDEX = "tabIndex";
    /**
     * The skin subscription, dropped in onDestroy so the bus does not hold a closed screen.
     */
    private Subscription mSubscription;

    /**
     * Opens the tab at index 0.
     */
    public static void openMain(Context context) {
        openMain(context, 0);
    }

    /**
     * Starts this screen on the given tab index. NEW_TASK together with CLEAR_TASK clears every
     * activity from the target task so this screen becomes its root, and the caller is then
     * finished, so the context must be an Activity because it is cast to one.
     */
    public static void openMain(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(TAB_INDEX, index); //默认tab
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    @Override
    protected void initDataFromFront(Intent intent) {
        if (intent != null) {
            // A missing extra gives 0, and a null intent leaves the inherited mCurrentIndex
            // unchanged.
            mCurrentIndex = intent.getIntExtra(TAB_INDEX, 0);
        }

    }

    @Override
    protected void initFragment(List<TabSwitchView> tabSwitchViews) {
        // The last constructor argument runs from 0 to 3 in the same order the tabs are added to
        // the list. setTabImage runs only after all four fields are assigned, so none of its null
        // checks skip a tab, and the bus subscription is set up last.
        mMainTab = new TabSwitchView(R.drawable.main_icon_selector, R.string.tab_main,
                new MainFragment(), 0);
        tabSwitchViews.add(mMainTab);
        mVideoTab = new TabSwitchView(R.drawable.video_icon_selector, R.string.tab_video,
                new VideoFragment(), 1);
        tabSwitchViews.add(mVideoTab);
        mTopicTab = new TabSwitchView(R.drawable.topic_icon_selector, R.string.tab_trends,
                new TrendsFragment(), 2);
        tabSwitchViews.add(mTopicTab);
        mMineTab = new TabSwitchView(R.drawable.mine_icon_selector, R.string.tab_mine,
                new MineFragment(), 3);
        tabSwitchViews.add(mMineTab);

        setTabImage();

        initRxBus();

    }

    /**
     * Rebuilds every tab's icon and label colors from the saved default color. If that value
     * equals the exact literal compared below, the blue pressed icons are chosen; any other value,
     * including null, picks the red ones. It runs once at setup and again on each change-skin
     * event.
     */
    private void setTabImage() {
        String defaultColor = SharePreferenceUtils.getInstance().getDefaultColor();
        // TextUtils.equals returns false for a null saved value compared with this non-null
        // literal, so null falls through to the red icons.
        boolean isBlue = TextUtils.equals(defaultColor, "#1D98E3");
        if (mMainTab != null) {
            if (mMainTab.getTabImageView() != null) {
                mMainTab.getTabImageView().setImageDrawable(
                        getSelectDrawable(R.drawable.main_icon_normal, isBlue
                                ? R.drawable.main_icon_press_blue : R.drawable.main_icon_press_red));
            }
            if (mMainTab.getTabTextView() != null) {
                // Each label gets its own ColorStateList, built fresh so the selected color picks
                // up the current theme.
                mMainTab.getTabTextView().setTextColor(getSelectColor(R.color.color_main_title));
            }
        }

        if (mVideoTab != null) {
            if (mVideoTab.getTabImageView() != null) {
                mVideoTab.getTabImageView().setImageDrawable(
                        getSelectDrawable(R.drawable.video_icon_normal, isBlue
                                ? R.drawable.video_icon_press_blue : R.drawable.video_icon_press_red));
            }
            if (mVideoTab.getTabTextView() != null) {
                mVideoTab.getTabTextView().setTextColor(getSelectColor(R.color.color_main_title));
            }
        }

        if (mTopicTab != null) {
            if (mTopicTab.getTabImageView() != null) {
                mTopicTab.getTabImageView().setImageDrawable(
                        getSelectDrawable(R.drawable.topic_icon_normal, isBlue
                                ? R.drawable.topic_icon_press_blue : R.drawable.topic_icon_press_red));
            }
            if (mTopicTab.getTabTextView() != null) {
                mTopicTab.getTabTextView().setTextColor(getSelectColor(R.color.color_main_title));
            }
        }

        if (mMineTab != null) {
            if (mMineTab.getTabImageView() != null) {
                mMineTab.getTabImageView().setImageDrawable(
                        getSelectDrawable(R.drawable.mine_icon_normal, isBlue
                                ? R.drawable.mine_icon_press_blue : R.drawable.mine_icon_press_red));
            }
            if (mMineTab.getTabTextView() != null) {
                mMineTab.getTabTextView().setTextColor(getSelectColor(R.color.color_main_title));
            }
        }
    }

    private StateListDrawable getSelectDrawable(int normalResId, int selectedResId) {
        // Two-state drawable: the selected state shows selectedResId and all other states show
        // normalResId. The selected entry is added first because a StateListDrawable uses the
        // first state set that matches.
        StateListDrawable drawable = new StateListDrawable();
        Drawable selectedDrawable = getResources().getDrawable(selectedResId);
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        Drawable normalDrawable = getResources().getDrawable(normalResId);
        // The negated attribute matches only when the view is not selected.
        drawable.addState(new int[]{-android.R.attr.state_selected}, normalDrawable);
        return drawable;
    }

    private ColorStateList getSelectColor(int resId) {
        // Colors and states are paired by index: index 0 is not-selected with the resource color,
        // and index 1 is selected with CommonUtil.buildThemeColor(). The theme color is read on
        // every call, so a rebuilt list follows a skin change.
        int[] colors = new int[]{getResources().getColor(resId), CommonUtil.buildThemeColor()};
        int[][] states = new int[2][];
        states[0] = new int[]{-android.R.attr.state_selected};
        states[1] = new int[]{android.R.attr.state_selected};
        return new ColorStateList(states, colors);
    }

    @Override
    protected void onTabClick() {
    }

    private void initRxBus() {
        // Keeps only Intent events whose action equals ChangeSkinActivity.CHANGE_SKIN. Filtering
        // runs on a computation thread and delivery on the main thread, which setTabImage needs
        // because it changes views. Completion and errors are ignored, and the Subscription is
        // stored so that onDestroy can end it.
        mSubscription = RxBus.getInstance().toObservable(Intent.class)
                .filter(intent -> intent != null && TextUtils.equals(intent.getAction(), ChangeSkinActivity.CHANGE_SKIN))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Intent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Intent intent) {
                        setTabImage();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscription != null) {
            // After this call, later skin events no longer reach setTabImage; clearing the field
            // makes a repeated onDestroy skip the call.
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }
}
