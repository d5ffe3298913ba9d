/*
 * Game-facing login events: success with account, token and user id, or logout.
 */
package com.example.universalsdk.InterFace;

/**
 * 登录回调（提供给游戏）
 */
public interface UniversalLoginCallback {
    void LoginSuccess(String account, String token, String user_id);

    void Logout();
}
