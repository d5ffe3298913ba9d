/*
 * Each call reads a fresh value: the device id saved by SaveInfoUtils, or the model and release
 * strings from android.os.Build.
 */
package com.example.universalsdk.init.Utils;

import android.os.Build;

import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

/**
 * 激活请求用的设备信息
 */
public class DeviceInfo {
    //保存的设备id
    public String getUUID() {
        return SaveInfoUtils.getInstance().getDeviceId();
    }

    //设备型号
    public String getDeviseUserName() {
        return Build.MODEL;
    }

    //系统版本
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
