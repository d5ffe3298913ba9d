/*
 * Holds one pending action to run after a storage-permission request; setCallback replaces any
 * earlier action, and runCallback runs it at most once.
 */
package com.example.universalsdk.Utils;

import com.example.universalsdk.InterFace.CommonCallback;

/**
 * 申请存储权限后继续执行的操作（由UniversalActivity.onRequestPermissionsResult调用runCallback）
 */
public class SaveInfoAfterPermissionUtils {
    private static SaveInfoAfterPermissionUtils instance = null;
    private CommonCallback callback;

    public static SaveInfoAfterPermissionUtils getInstance() {
        if (instance == null) {
            instance = new SaveInfoAfterPermissionUtils();
        }
        return instance;
    }

    private SaveInfoAfterPermissionUtils() {
    }

    public void setCallback(CommonCallback callback) {
        this.callback = callback;
    }

    /**
     * 执行保存的回调一次，然后清除
     */
    public void runCallback() {
        // The field is cleared before the call, so a callback that sets a new action keeps it, and
        // a repeated runCallback does nothing.
        CommonCallback current = callback;
        callback = null;
        if (current != null) {
            current.callback("", "");
        }
    }
}
