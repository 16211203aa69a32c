/*
 * Fragment base that routes runtime permission requests through PermissionsMgr. requestPermissions
 * asks the manager only when some permission is missing. It passes a PermissionsResultAction that
 * logs the result and forwards it to onPermissionGranted or onPermissionDenied. If every
 * permission is already held, it calls onPermissionGranted at once. onRequestPermissionsResult
 * passes the system's answer back to the manager, and subclasses override the two empty callbacks.
 */
package com.prilevio.prilevio.common.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.prilevio.prilevio.common.utils.permissions.PermissionsMgr;
import com.prilevio.prilevio.common.utils.permissions.PermissionsResultAction;

import java.util.Arrays;
import java.util.List;

/**
 * @desc 动态权限申请Fragment
 */
public class PermissionFragment extends Fragment {
    /**
     * Uses the runtime class, so log lines show the subclass name.
     */
    private final String TAG = getClass().getSimpleName();

    public boolean hasPermission(String... permissions) {
        return PermissionsMgr.getInstance().hasAllPermissions(getActivity(), permissions);
    }

    public void requestPermissions(String... permissions) {
        if (!PermissionsMgr.getInstance().hasAllPermissions(getActivity(),permissions)) {
            PermissionsMgr.getInstance().requestPermissionsIfNecessaryForResult(
                    PermissionFragment.this, permissions,
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted(List<String> grantedPermissions) {
                            Log.d(TAG, "Permission is Granted:" + grantedPermissions);
                            onPermissionGranted(grantedPermissions);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            Log.d(TAG, "Permission is Denied" + deniedPermissions);
                            onPermissionDenied(deniedPermissions);
                        }

                    });
        } else {
            // When all are already held, every requested permission is reported as granted right
            // away, with no system dialog.
            onPermissionGranted(Arrays.asList(permissions));
        }
    }

    public void onPermissionGranted(List<String> grantedPermissions) {

    }

    public void onPermissionDenied(List<String> deniedPermissions) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is ignored; only the permission names and grant results go to the manager.
        PermissionsMgr.getInstance()
                .notifyPermissionsChange(permissions, grantResults);
    }
}
