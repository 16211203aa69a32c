/*
 * Keeps a list of pending requests, each holding the permissions still missing and the action to
 * answer. The request methods check which permissions are missing. If none are missing, the action
 * is answered at once; otherwise a Pending entry is recorded and the system is asked, with code
 * 100. notifyPermissionsChange maps the granted results and removes each pending entry that names
 * any answered permission. It then calls those actions outside the lock.
 */
package com.prilevio.prilevio.common.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests. The activity or fragment that asked forwards its
 * onRequestPermissionsResult to notifyPermissionsChange, which answers the waiting actions.
 * An action is answered once and then dropped, so a result that arrives twice is harmless.
 */
public class PermissionsMgr {
    /**
     * The code passed to the system with each request. notifyPermissionsChange does not check it.
     */
    private static final int REQUEST_CODE = 100;

    private static PermissionsMgr sInstance;

    /**
     * Read and changed only while holding this object's lock.
     */
    private final List<Pending> mPending = new ArrayList<>();

    private PermissionsMgr() {
    }

    public static synchronized PermissionsMgr getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsMgr();
        }
        return sInstance;
    }

    /**
     * A null context (e.g. a detached fragment) counts as not holding them.
     */
    public boolean hasAllPermissions(Context context, String[] permissions) {
        // A null array gives false. An empty array gives true, because the loop never runs.
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        // A null result means nothing is sent, either because all permissions are held or because
        // none were asked for. With none asked for, the action is never called.
        String[] missing = addPending(activity, permissions, action);
        if (missing != null) {
            ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE);
        }
    }

    public void requestPermissionsIfNecessaryForResult(Fragment fragment, String[] permissions,
                                                       PermissionsResultAction action) {
        // A detached fragment yields a null activity. addPending then counts every permission as
        // missing.
        String[] missing = addPending(fragment.getActivity(), permissions, action);
        if (missing != null) {
            fragment.requestPermissions(missing, REQUEST_CODE);
        }
    }

    /**
     * Returns the permissions still to ask for, or null when nothing needs asking (then the
     * action has already been told that all of them are granted).
     */
    private synchronized String[] addPending(Context context, String[] permissions,
                                             PermissionsResultAction action) {
        if (permissions == null || permissions.length == 0) {
            return null;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are kept. Asking for CAMERA and RECORD_AUDIO with CAMERA
            // already held records and requests only RECORD_AUDIO, so a later onGranted lists only
            // RECORD_AUDIO.
            if (context == null || ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (action != null) {
                // The immediate answer lists every permission that was asked for, in a new list.
                action.onGranted(new ArrayList<>(Arrays.asList(permissions)));
            }
            return null;
        }
        // With a null action the request is still sent, but nothing waits for its result.
        if (action != null) {
            mPending.add(new Pending(missing, action));
        }
        return missing.toArray(new String[0]);
    }

    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        Map<String, Boolean> results = new HashMap<>();
        // Pairs entries only up to the shorter of the two arrays.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        List<Pending> answered = new ArrayList<>();
        synchronized (this) {
            // Iterates over a copy because matching entries are removed from mPending inside the
            // loop.
            for (Pending pending : new ArrayList<>(mPending)) {
                for (String permission : pending.permissions) {
                    // One answered permission is enough to settle the whole entry. Its other
                    // permissions, missing from the results, count as denied. For example, a
                    // Pending with [A,B] and results {A: granted} yields onGranted([A]) and
                    // onDenied([B]).
                    if (results.containsKey(permission)) {
                        answered.add(pending);
                        mPending.remove(pending);
                        break;
                    }
                }
            }
        }
        // Callbacks run after the bookkeeping, so they may start a new request.
        for (Pending pending : answered) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : pending.permissions) {
                if (Boolean.TRUE.equals(results.get(permission))) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            // onGranted runs before onDenied, and each is skipped when its list is empty.
            if (!granted.isEmpty()) {
                pending.action.onGranted(granted);
            }
            if (!denied.isEmpty()) {
                pending.action.onDenied(denied);
            }
        }
    }

    /**
     * Pairs the permissions still missing at request time with the action waiting for their
     * result.
     */
    private static class Pending {
        final List<String> permissions;
        final PermissionsResultAction action;

        Pending(List<String> permissions, PermissionsResultAction action) {
            this.permissions = permissions;
            this.action = action;
        }
    }
}
