/*
 * Receives the username and password of a saved account the user picked.
 */
package com.example.universalsdk.User.Login.InterFace;

/**
 * 选择已保存的账号
 */
public interface AccountSelectionCallback {
    void selectAccount(String username, String password);
}
