/*
 * Stand-in for the XXPermissions runtime-permission library, which no registry here serves. It
 * checks the asked permissions, asks the system for those not yet granted through the activity's
 * result registry, and reports the answer; a denial without a rationale to show is a denial for
 * good.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger REQUEST_COUNT = new AtomicInteger();
    private static boolean scopedStorage;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static void setScopedStorage(boolean scopedStorage) {
        XXPermissions.scopedStorage = scopedStorage;
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        // Only a ComponentActivity works here, and any other context makes this cast throw.
        // XXPermissions itself asks through any Activity.
        ComponentActivity activity = (ComponentActivity) context;
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                "XXPermissions#" + REQUEST_COUNT.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    launcher[0].unregister();
                    report(activity, result, callback);
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }

    private void report(Activity activity, Map<String, Boolean> result, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean isGranted = result.containsKey(permission)
                    ? Boolean.TRUE.equals(result.get(permission))
                    : activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            (isGranted ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String permission : denied) {
                never |= !activity.shouldShowRequestPermissionRationale(permission);
            }
            callback.onDenied(denied, never);
        }
    }

    /**
     * Opens the system's settings page of this app, where its permissions are granted by hand.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // The permission list is ignored: this stub always opens the app's details page, while
        // XXPermissions chooses the settings page from the permissions it is given.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
