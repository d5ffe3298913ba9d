/*
 * Two-string callback; NoticeDialog and UniversalActivity pass empty strings to signal completion
 * only.
 */
package com.example.universalsdk.InterFace;

/**
 * 通用回调
 */
public interface CommonCallback {
    void callback(String str, String data);
}
