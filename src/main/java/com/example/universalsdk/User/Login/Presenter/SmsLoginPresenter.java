/*
 * Starts a login with a phone number and its verification code.
 */
package com.example.universalsdk.User.Login.Presenter;

/**
 * 短信验证码登录
 */
public interface SmsLoginPresenter {
    void startSmsLogin(String phone, String code);
}
