/*
 * Callbacks the SMS login presenter uses to report an error, a finished login, or a new-device
 * check that needs the bound phone.
 */
package com.example.universalsdk.User.Login.ViewModel;

import com.example.universalsdk.InterFace.CommonBoolCallback;

/**
 * 短信登录界面
 */
public interface SmsLoginModelView {
    void showLoginError(String error);

    void onSmsLoginSuccess(String account, String user_id, String token);

    void toRemoteLoginFragment(String userId, String token, String account, String phone, CommonBoolCallback callback);
}
