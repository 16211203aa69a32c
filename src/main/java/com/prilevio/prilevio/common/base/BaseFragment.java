/*
 * Fragment base with empty hooks for subclasses; BaseSwitchActivity.switchFragment calls onShow
 * each time it displays the fragment, and the permission callbacks do nothing here.
 */
package com.prilevio.prilevio.common.base;

import java.util.List;

public class BaseFragment extends PermissionFragment {

    /**
     * 外界点击tab时被调用
     */
    public void onTabClick() {
        
    }

    /**
     * 再次点击当前Tab时被调用
     */
    public void onTabClickAgain() {
        
    }

    /**
     * 显示当前Fragment时被调用
     */
    public void onShow() {
        
    }


    @Override
    public void onPermissionGranted(List<String> grantedPermissions) {

    }

    @Override
    public void onPermissionDenied(List<String> deniedPermissions) {

    }
}
