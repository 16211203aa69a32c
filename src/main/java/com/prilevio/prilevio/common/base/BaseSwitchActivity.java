/*
 * Base activity for a tabbed screen. onCreateView inflates activity_main, lets the subclass build
 * TabSwitchView tabs in initFragment, then lays them out at equal widths. Each TabSwitchView
 * registers its fragment, if any, in mFragmentCache under its tag, and a click on it calls the
 * onTabClick hook and then switchFragment. switchFragment hides the previous fragment, adds or
 * shows the one for the index inside R.id.fl_main, and marks the matching tab selected. onStart
 * re-shows the remembered index, so the cache and tab list must be filled before the first
 * onStart.
 */
package com.prilevio.prilevio.common.base;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.AppContextUtils;
import com.prilevio.prilevio.common.view.Header;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwitchActivity extends BaseTitleActivity {
  protected RelativeLayout mContainer;
  protected LinearLayout mTabLayout;
  /**
   * Index of the shown tab; it is -1 until the first onStart sets it to 0, and later onStart calls
   * reuse the last value.
   */
  protected int mCurrentIndex = -1;
  /**
   * Fragments keyed by tab tag and filled by the TabSwitchView constructors; its size is also the
   * bound for valid indexes.
   */
  private SparseArray<BaseFragment> mFragmentCache;
  private BaseFragment mCurrentFragment;
  private List<TabSwitchView> mTabSwitch;

  @Override
  protected void setStatusBar() {

  }

  @Override
  protected Header onCreateHeader(RelativeLayout parent) {
    return new Header.Builder(this, parent).build();
  }

  @Override
  protected View onCreateView() {
    hideHeader();
    View contentView = View.inflate(this, R.layout.activity_main, null);
    mContainer = contentView.findViewById(R.id.container);
    mTabLayout = contentView.findViewById(R.id.ll_switch_tab);

    mFragmentCache = new SparseArray<>();

    mTabSwitch = new ArrayList<>();

    // The subclass creates its TabSwitchView objects here; their constructors write into
    // mFragmentCache, so the cache must exist first.
    initFragment(mTabSwitch);

    initTabView();

    return contentView;
  }

  protected void initTabView() {
    for (int i = 0; i < mTabSwitch.size(); i++) {
      // Width 0 with weight 1 gives each tab an equal share of the row.
      LinearLayout.LayoutParams flp =
          new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
      flp.weight = 1.0f;
      flp.gravity = Gravity.CENTER;
      mTabLayout.addView(mTabSwitch.get(i).getSwitchView(), flp);
    }
  }

  protected abstract void initFragment(List<TabSwitchView> tabs);


  @Override
  protected void onStart() {
    super.onStart();
    // Turns -1 on the first start, or any out-of-range index, into the first tab.
    if (mCurrentIndex < 0 || mCurrentIndex >= mFragmentCache.size()) {
      mCurrentIndex = 0;
    }
    switchFragment(mCurrentIndex);
  }

  /**
   * Tab按钮点击时回调
   * 父类有默认实现方法
   */
  protected void onTabClick() {

  }

  protected void switchFragment(int index) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // 把上一个显示的fragment隐藏
    if (mCurrentFragment != null) {
      // The hide is queued even when the same tab is clicked again; the later show() in this
      // transaction then makes it visible again.
      ft.hide(mCurrentFragment);
    }
    // The bound is the number of cached fragments, not the largest tag: with tags 0 and 5 cached
    // the size is 2, so index 5 falls back to 0.
    if (index < 0 || index >= mFragmentCache.size()) {
      index = 0;
    }
    mCurrentIndex = index;
    mCurrentFragment = mFragmentCache.get(index);

    // With no fragment under this index the method returns without commit, so the queued hide is
    // never applied.
    if (mCurrentFragment == null) {
      return;
    }

    for (TabSwitchView view : mTabSwitch) {
      view.getTabImageView().setSelected(view.mIndex == index);
      view.getTabTextView().setSelected(view.mIndex == index);
    }

    // The first display adds the fragment to R.id.fl_main, tagged with its class name; later
    // displays only show the kept instance.
    if (!mCurrentFragment.isAdded()) {
      ft.add(R.id.fl_main, mCurrentFragment, mCurrentFragment.getClass().getName());
    } else {
      ft.show(mCurrentFragment);
    }
    ft.commit();


    // commit() only schedules the transaction, so onShow runs before the fragment is actually
    // attached or made visible.
    mCurrentFragment.onShow();
  }

  protected BaseFragment getCurrentFrament() {
    return mCurrentFragment;
  }

  public final class TabSwitchView implements View.OnClickListener {

    private int mIndex = -1;
    private int mResString;
    private int mDrawableRes;
    private Drawable mDrawable;

    private View mSwitchView;
    private ImageView mIvTab;
    private TextView mTvTab;

    public TabSwitchView(int drawableRes, int stringRes, BaseFragment frag, int tag) {
      // A null fragment or a negative tag leaves the cache untouched, but the tab still handles
      // clicks: a negative tag falls back to index 0, and a missing fragment makes switchFragment
      // return early.
      if (frag != null && tag > -1) {
        mFragmentCache.put(tag, frag);
      }
      mDrawableRes = drawableRes;
      mResString = stringRes;
      mIndex = tag;

      // Inflated with the application context from AppContextUtils, which ZCApplication sets at
      // startup; the label text comes from the enclosing activity.
      mSwitchView = View.inflate(AppContextUtils.getAppContext(), R.layout.switch_tab, null);
      mIvTab = mSwitchView.findViewById(R.id.iv_switch_tab);
      mTvTab = mSwitchView.findViewById(R.id.tv_switch_tab);
      mTvTab.setText(getString(mResString));
      mIvTab.setImageResource(mDrawableRes);

      mSwitchView.setOnClickListener(this);
    }

    /**
     * Same as the resource-id constructor, but sets a ready Drawable on the icon.
     */
    public TabSwitchView(Drawable drawable, int stringRes, BaseFragment frag, int tag) {
      if (frag != null && tag > -1) {
        mFragmentCache.put(tag, frag);
      }
      mDrawable = drawable;
      mResString = stringRes;
      mIndex = tag;

      mSwitchView = View.inflate(AppContextUtils.getAppContext(), R.layout.switch_tab, null);
      mIvTab = mSwitchView.findViewById(R.id.iv_switch_tab);
      mTvTab = mSwitchView.findViewById(R.id.tv_switch_tab);
      mTvTab.setText(getString(mResString));
      mIvTab.setImageDrawable(mDrawable);

      mSwitchView.setOnClickListener(this);
    }

    public View getSwitchView() {
      return mSwitchView;
    }

    public ImageView getTabImageView() {
      return mIvTab;
    }

    public TextView getTabTextView() {
      return mTvTab;
    }

    @Override
    public void onClick(View v) {
      // The activity hook runs before the switch, while mCurrentIndex still holds the previous
      // tab.
      onTabClick();
      switchFragment(mIndex);
    }
  }
}
