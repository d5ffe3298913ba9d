/*
 * Callbacks the account login presenter uses to show a dialog with a boolean follow-up, report a
 * finished login, or start a new-device check.
 */
package com.example.universalsdk.User.Login.ViewModel;

import com.example.universalsdk.InterFace.CommonBoolCallback;

/**
 * 账号登录界面
 */
public interface UserLoginModelVIew {
    void showDialog(String message, CommonBoolCallback callback);

    void onUserLoginSuccess(String user, String uid, String token);

    void toRemoteLoginFragment(String userId, String token, String account, String phone, CommonBoolCallback callback);
}
