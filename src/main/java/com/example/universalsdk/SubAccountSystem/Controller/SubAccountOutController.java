/*
 * Decides how a main account enters the sub-account system. If SaveInfoUtils has a default
 * sub-account stored for the account ID, that sub-account is logged in straight away through
 * SubAccountSystemController. Otherwise the shared page is switched to the sub-account system and
 * UniversalActivity is opened with the account ID, account and token as extras.
 */
package com.example.universalsdk.SubAccountSystem.Controller;

import android.content.Intent;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

public class SubAccountOutController {

    //開始執行子帳戶登入邏輯
    public void startSubAccountLoginLogic(String account, String accountID, String token) {
        //取得帳戶預設子帳戶
        String defaultSubAccount = SaveInfoUtils.getInstance().getDefaultSubAccount(accountID);
        //確認是否有默認子帳號
        if (defaultSubAccount != null) {
            //最近有登入的子帳號
            new SubAccountSystemController().startDefaultSubAccountLoginLogic(defaultSubAccount);
        } else {
            //跳轉至子帳戶挑選畫面
            showSelectSubAccountActivity(account, accountID, token);
        }
    }


    //顯示子帳戶選擇畫面
    public void showSelectSubAccountActivity(String account, String accountID, String token) {
        // The page goes on the shared CommonStatus before the activity starts, because the intent
        // itself carries no page value.
        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.SubAccountSystem);
        Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
        intent.putExtra("user_id", accountID);
        intent.putExtra("account", account);
        intent.putExtra("token", token);
        CommonStatus.getInstance().getUniversalContext().startActivity(intent);
    }

}
