/*
 * Contract for starting account/password login, with a register flag, or rapid login.
 */
package com.example.universalsdk.User.Login.Presenter;

/**
 * 账号密码登录、快速登录
 */
public interface UserLoginPresenter {
    void startPassLogin(String user, String pass, boolean isRegister);

    void startRapidLogin();
}
