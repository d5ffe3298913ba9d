/*
 * Callbacks for the register presenter: show an error, ask the user about saving the credentials
 * picture, and report a finished register-and-login.
 */
package com.example.universalsdk.User.Register.ViewModel;

import com.example.universalsdk.InterFace.CommonBoolCallback;

/**
 * 注册界面
 */
public interface RegisterModelView {
    void showError(String messageString);

    void showSavePictureDialog(CommonBoolCallback callback);

    void onRegisterAndLoginSuccess(String user, String uid, String token);
}
