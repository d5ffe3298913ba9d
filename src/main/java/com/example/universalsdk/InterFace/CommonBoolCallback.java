/*
 * Single-method callback that reports one boolean result to its caller.
 */
package com.example.universalsdk.InterFace;

/**
 * 通用布尔回调
 */
public interface CommonBoolCallback {
    void callback(boolean result);
}
