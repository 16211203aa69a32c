package com.prilevio.prilevio.common.utils.permissions;

import java.util.List;

/**
 * Result of one permission request made through PermissionsMgr. Each list holds only the
 * permissions of that request which the user answered; an empty list is not delivered.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted(List<String> grantedPermissions);

    public abstract void onDenied(List<String> deniedPermissions);
}
