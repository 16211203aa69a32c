/*
 * Home screen fragment that combines a themed search bar, a banner carousel and a tab strip over a
 * pager with one MainTabFragment per category, all under pull-to-refresh. onCreateView wires the
 * views and creates a MainPresenter; initDataForActivity and each refresh ask it for banners and
 * categories, and it answers through showBanner and showCategory. showCategory rebuilds the tab
 * titles and pages, using getCurrentClass to keep the previously selected category selected by id.
 * mIndex and mCurrent track the selected tab and are updated by changeTabFragment from both swipes
 * and tab clicks. changeSkin re-applies the theme colours to the search bar, tabs, refresh spinner
 * and status bar.
 */
package com.prilevio.prilevio.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.DepthPageTransformer;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleFragment;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.StickyScrollView;
import com.prilevio.prilevio.main.adapter.TabPagerAdapter;
import com.prilevio.prilevio.main.bean.BannerBean;
import com.prilevio.prilevio.main.bean.CategoryBean;
import com.prilevio.prilevio.main.contract.MainContract;
import com.prilevio.prilevio.main.customview.MainTabFragment;
import com.prilevio.prilevio.main.customview.MainTabIndicatorView;
import com.prilevio.prilevio.main.customview.TabViewPager;
import com.prilevio.prilevio.main.presenter.MainPresenter;
import com.prilevio.prilevio.search.view.SearchActivity;
import com.prilevio.prilevio.video.adapter.BannerIndicator;
import com.prilevio.prilevio.video.adapter.BannerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class MainFragment extends BaseTitleFragment implements MainContract.View {
    private SwipeRefreshLayout mSwipView;
    private StickyScrollView mScrollView;
    private View mViewSearch;
    private MagicIndicator mIndicator;
    private TabViewPager mViewPager;
    private CommonNavigator mCommonNavigator;
    private TabPagerAdapter mAdapter;
    /**
     * Fragment of the selected page; its class id lets getCurrentClass find the same category
     * again after a reload.
     */
    private MainTabFragment mCurrent;
    private int mIndex = 0;
    private View mBannerContainer;
    private Banner mBanner;
    /**
     * Created in onCreateView and set to null in onDestroyView, which is why every use checks it
     * first.
     */
    private MainContract.Presenter mPresenter;

    @Override
    protected Header onCreateHeader(RelativeLayout headerContainer) {
        Header.Builder builder = new Header.Builder(getActivity(), headerContainer);
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        // The header from onCreateHeader is built but hidden on this screen.
        hideTitleHeader();
        View contentView = View.inflate(getActivity(), R.layout.fragment_main, null);
        mSwipView = contentView.findViewById(R.id.swl_main);
        mScrollView = contentView.findViewById(R.id.scv_main);
        mViewSearch = contentView.findViewById(R.id.main_search);
        initStickyView(contentView);
        mViewPager = contentView.findViewById(R.id.view_pager);
        // Only the visible page's fragment is resumed; the others stay started. The adapter is
        // attached to the pager later, in showCategory.
        mAdapter = new TabPagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Must run before setSearchColor, which uses mBannerContainer assigned in initHeaderView.
        initHeaderView(contentView);
        mPresenter = new MainPresenter(this);
        setSearchColor();
        initSwip();
        return contentView;
    }

    private void initSwip() {
        mSwipView.setRefreshing(false);
        mSwipView.setColorSchemeColors(CommonUtil.buildThemeColor());
        mSwipView.setProgressBackgroundColorSchemeResource(R.color.color_white);
        // Both lists are requested again; showBanner and showCategory each stop the spinner when
        // their answer arrives.
        mSwipView.setOnRefreshListener(() -> {
            if (mPresenter != null) {
                mPresenter.getBannerList();
                mPresenter.getCategory();
            }
        });
    }

    @Override
    public void setSearchColor() {
        mBannerContainer.setBackground(CommonUtil.buildThemeGradientDrawable());
        mViewSearch.setBackgroundColor(CommonUtil.buildThemeColor());
        TextView search = mViewSearch.findViewById(R.id.tv_search);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A 4 dp corner radius, converted to pixels, gives the search box its rounded shape.
        gradientDrawable.setCornerRadius(ScreenUtils.dp2px(4.0F));
        gradientDrawable.setColor(getResources().getColor(R.color.transparent_white_90));
        search.setBackground(gradientDrawable);
        search.setTextColor(getResources().getColor(R.color.color_F3F3F3));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_white_search);
        search.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void changeSkin() {
        setSearchColor();
        if (mCommonNavigator != null) {
            CommonNavigatorAdapter adapter = mCommonNavigator.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    // The cast assumes the adapter set by showCategory, whose title views are
                    // MainTabIndicatorView; notifyDataSetChanged afterwards makes the navigator
                    // redraw its titles.
                    MainTabIndicatorView titleView = (MainTabIndicatorView) adapter.getTitleView(getActivity(), i);
                    titleView.changeSkin();
                }
                adapter.notifyDataSetChanged();
            }
        }
        if (mSwipView != null) {
            mSwipView.setColorSchemeColors(CommonUtil.buildThemeColor());
        }
        setStatusBar();
    }

    /**
     * Returns parentView unchanged; onCreateView ignores the return value.
     */
    private View initHeaderView(View parentView) {
        mBannerContainer = parentView.findViewById(R.id.view_banner_container);
        mBanner = parentView.findViewById(R.id.banner);
        mBanner.setAdapter(new BannerViewAdapter(getActivity()));
        mBanner.setIndicator(new BannerIndicator(getActivity()));
        mBanner.setPageTransformer(new DepthPageTransformer());
        return parentView;
    }


    private void initStickyView(View contentView) {
        mIndicator = contentView.findViewById(R.id.indicator);
        // The navigator has no adapter until showCategory supplies one.
        mCommonNavigator = new CommonNavigator(getActivity());
        mIndicator.setNavigator(mCommonNavigator);
    }


    @Override
    protected void setStatusBar() {
        // Only on API 23 and above: the window's status bar takes the theme colour, and the
        // layout-fullscreen flag lets content draw behind it. The inherited mStatusBar view is
        // sized to the status bar height and painted black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getActivity is null while the fragment is detached, and the window is needed below.
            if (getActivity() == null) {
                return;
            }
            int buildThemeColor = CommonUtil.buildThemeColor();
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight());
            mStatusBar.setLayoutParams(headerParams);
            mStatusBar.setVisibility(View.VISIBLE);
            mStatusBar.setBackgroundColor(Color.BLACK);
            Window window = getActivity().getWindow();
            window.setStatusBarColor(buildThemeColor);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void setViewListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mIndex and mCurrent in step when the user swipes between pages.
                changeTabFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewSearch.setOnClickListener(view ->
                SearchActivity.openSearchActivity(getActivity()));
    }

    /**
     * Lets child tab fragments hand the pager a view for their position.
     */
    public void setChildObjectForPosition(View view, int position) {
        mViewPager.setObjectForPosition(view, position);
    }

    @Override
    protected void initDataForActivity() {
        if (mPresenter != null) {
            mPresenter.getBannerList();
            mPresenter.getCategory();
        }
    }


    /**
     * Intentionally empty: the presenter is created directly in onCreateView, so one passed in
     * here is not kept.
     */
    @Override
    public void setPresenter(MainContract.Presenter presenter) {

    }


    @Override
    public void showBanner(List<BannerBean> bannerBeans) {
        // The spinner stops even when the list is null or empty; in that case the previous banner
        // stays as it was.
        mSwipView.setRefreshing(false);
        if (bannerBeans != null && !bannerBeans.isEmpty()) {
            List<String> images = new ArrayList<>();
            for (BannerBean bannerBean : bannerBeans) {
                images.add(bannerBean.getImage());
            }
            mBanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(Object data, int position) {
                    // position indexes bannerBeans because images was built from it in the same
                    // order; the listener captures this call's list.
                    BannerBean bannerBean = bannerBeans.get(position);
                    CommonWeb2Activity.openWeb(getActivity(), bannerBean.getUrl());
                }
            });
            mBanner.setDatas(images);
            mBanner.start();
        }

    }

    @Override
    public void showCategory(final List<CategoryBean> categoryBeans) {
        // Computed before the null check, because getCurrentClass already returns 0 for a null or
        // empty list.
        mIndex = getCurrentClass(categoryBeans);
        mSwipView.setRefreshing(false);
        if (categoryBeans != null && !categoryBeans.isEmpty()) {
            CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return categoryBeans.size();
                }

                @Nullable
                @Override
                public IPagerTitleView getTitleView(Context context, int index) {
                    CategoryBean bean = categoryBeans.get(index);
                    MainTabIndicatorView titleView = new MainTabIndicatorView(context);
                    // A null bean or empty name gives an empty tab title rather than an exception.
                    titleView.setText((bean == null || TextUtils.isEmpty(bean.getName())) ? "" : bean.getName());
                    titleView.setOnClickListener(view -> {
                        // Tapping the tab that is already selected does nothing.
                        if (mIndex == index) {
                            return;
                        }
                        mViewPager.setCurrentItem(index);
                        changeTabFragment(index);
                    });
                    return titleView;
                }

                @Nullable
                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // Returning null means no indicator line is drawn under the titles.
                    return null;
                }
            };
            mCommonNavigator.setAdapter(navigatorAdapter);
            List<MainTabFragment> fragmentList = new ArrayList<>();
            for (int i = 0; i < categoryBeans.size(); i++) {
                CategoryBean categoryBean = categoryBeans.get(i);
                MainTabFragment mainTabFragment = new MainTabFragment();
                // Each page receives its position and category id; both load callbacks are left
                // empty.
                mainTabFragment.setClassId(i, categoryBean.getId(), new MainTabFragment.OnTabLoadListener() {
                    @Override
                    public void onLoadSuccess() {

                    }

                    @Override
                    public void onLoadFail() {

                    }
                });
                fragmentList.add(mainTabFragment);
            }
            // The limit equals the page count, so every page is kept alive; with 5 categories the
            // limit is 5.
            mViewPager.setOffscreenPageLimit(fragmentList.size());
            mAdapter.setViewList(fragmentList);
            // The adapter is attached only once; later refreshes just replace its list through
            // setViewList.
            if (mViewPager.getAdapter() == null) {
                mViewPager.setAdapter(mAdapter);
            }
            ViewPagerHelper.bind(mIndicator, mViewPager);
            // changeTabFragment is called directly because setCurrentItem does not fire
            // onPageSelected when the page is already current, e.g. index 0 on the first load.
            mViewPager.setCurrentItem(mIndex);
            changeTabFragment(mIndex);
        }

    }


    private void changeTabFragment(int index) {
        mIndex = index;
        // The cast relies on the adapter holding the MainTabFragment list built in showCategory.
        mCurrent = (MainTabFragment) mAdapter.getItem(index);
        mViewPager.resetHeight(index);

    }


    /**
     * Finds the new position of the selected category: if mCurrent's id is "b" and the new ids are
     * "a", "b", "c", it returns 1; if "b" is no longer present, it returns 0.
     */
    private int getCurrentClass(List<CategoryBean> categoryBeans) {
        if (categoryBeans == null || categoryBeans.isEmpty()) {
            return 0;
        }
        // On the first load mCurrent is null, so the id is empty and the first tab is chosen.
        String classId = mCurrent == null ? "" : mCurrent.getClassId();
        if (TextUtils.isEmpty(classId)) {
            return 0;
        }
        for (int i = 0; i < categoryBeans.size(); i++) {
            CategoryBean categoryBean = categoryBeans.get(i);
            if (categoryBean != null && TextUtils.equals(categoryBean.getId(), classId)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            // Releases the presenter with the view and nulls it, so the null checks skip any later
            // refresh or load request.
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
    }
}
