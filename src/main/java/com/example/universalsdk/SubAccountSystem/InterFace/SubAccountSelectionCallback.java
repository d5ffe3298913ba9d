/*
 * Receives the chosen sub-account's nickname, number and user id from SubAccountSelectAdapter.
 */
package com.example.universalsdk.SubAccountSystem.InterFace;

/**
 * 選擇子帳號
 */
public interface SubAccountSelectionCallback {
    void selectSubAccount(String nickName, String randomNumber, String userID);
}
