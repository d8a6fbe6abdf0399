/*
 * Stand-in for the XXPermissions library's callback, which no registry here serves.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * @param all true when every asked permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never true when a permission is denied for good: the system will not ask again
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
