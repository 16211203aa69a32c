/*
 * Pages a ViewPager through a replaceable list of title fragments. setViewList swaps the list and
 * triggers a refresh; getItemPosition sends removed fragments back as POSITION_NONE, and
 * instantiateItem makes sure the page shown is the list's own instance rather than one the
 * superclass restored.
 */
package com.prilevio.prilevio.main.adapter;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prilevio.prilevio.common.base.BaseTitleFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager mFragmentManager;

    /**
     * Null until setViewList is called; getCount then reports zero pages.
     */
    List<? extends BaseTitleFragment> list;

    public TabPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
        mFragmentManager = fm;
    }

    public void setViewList(List<? extends BaseTitleFragment> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        // A fragment still in the list keeps its current index; any other is reported as
        // POSITION_NONE so the pager removes it.
        if (fragment.isAdded() && list.contains(object)) {
            return list.indexOf(object);
        }
        return POSITION_NONE;
    }


    /**
     * 若父类创建的fragment与列表中对应位置的fragment不同，则将列表中的fragment添加到容器中并返回它。
     *
     * @param container activity内容器view
     * @param position  创建fragment的位置
     * @return 该位置对应的fragment
     */
    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment instantiateItem = (Fragment) super.instantiateItem(container, position);
        Fragment data = list.get(position);
        if (instantiateItem == data) {
            return instantiateItem; //已是同一个fragment，无需重复添加
        }
        // commitNowAllowingStateLoss adds the fragment at once, before it is returned, even after
        // state has been saved.
        mFragmentManager.beginTransaction().add(container.getId(), data).commitNowAllowingStateLoss();// 加fragment
        return data;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Fragment getItem(int i) {
        return list == null ? null : list.get(i);
    }
}
