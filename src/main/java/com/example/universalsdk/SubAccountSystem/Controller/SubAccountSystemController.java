/*
 * Runs the sub-account network requests and the login and registration flows built on them. Each
 * request method posts a parameter map from BuildParameters to a URL looked up in SendHttp's map,
 * then parses the JSON reply into a mapper with Gson. The logic methods run those requests on
 * CommonStatus's single-thread executor, so queued requests run one at a time in the order they
 * were submitted. Each then moves to an Activity's UI thread. When the status is not 1 it shows
 * the server message in a dialog; on success it updates CommonStatus's user info and calls the
 * login callback.
 */
package com.example.universalsdk.SubAccountSystem.Controller;

import android.app.Activity;
import android.content.Context;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Mapper.ChildLoginMapper;
import com.example.universalsdk.SubAccountSystem.Mapper.SubAccountListMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class SubAccountSystemController {


    //========================執行網路請求========================//

    //取得子帳戶列表請求
    public SubAccountListMapper sendGetSubAccountList(String pid) {
        // Runs on the caller's thread, since startPost returns the reply directly. Unlike the
        // logic methods below, nothing here moves it to the executor. The reply is turned back
        // into a string for Gson, so SubAccountListMapper's field names must match the JSON keys.
        JSONObject back = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user/child_list"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
            put("pid", pid);
        }}));
        return new Gson().fromJson(back.toString(), SubAccountListMapper.class);
    }

    //註冊子帳號請求
    private BaseMapper sendRegisterSubAccount(String nickName, String pid) {
        // Sends the nickname together with the parent pid. Callers only read the status and
        // message, so a plain BaseMapper is enough for the reply.
        JSONObject back = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user/child_register"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
            put("nickname", nickName);
            put("pid", pid);
        }}));
        return new Gson().fromJson(back.toString(), BaseMapper.class);
    }

    //子帳號登入請求
    private ChildLoginMapper sendChildLogin(String user_id, String token) {
        // Logs in with the sub-account's user_id and a token supplied by the caller; both callers
        // in this code pass the main account's stored token.
        JSONObject back = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user/child_login"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
            put("user_id", user_id);
            put("token", token);
        }}));
        return new Gson().fromJson(back.toString(), ChildLoginMapper.class);
    }


    //========================具體邏輯========================//


    //<---子帳號系統登入邏輯--->//

    //子帳號登入邏輯
    public void startChildLoginLogic(String user_id, String token, Context context) {
        // The context must be an Activity, because it is cast both for runOnUiThread and for
        // finish on success.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() { //開始執行緒
            @Override
            public void run() {
                ChildLoginMapper childLoginMapper = sendChildLogin(user_id, token);
                ((Activity) context).runOnUiThread(new Runnable() { //開始執行UI執行緒
                    @Override
                    public void run() {
                        // Only status 1 counts as success. Any other value shows return_msg and
                        // leaves the selection screen open, so the user can pick again.
                        if (childLoginMapper.getStatus() != 1) { //登入失敗
                            NoticeDialog.getInstance().showDialog(context, childLoginMapper.getReturn_msg(), null);
                        } else {

                            ((Activity) context).finish();
                            //記錄主帳戶最近登入的子帳號
                            SaveInfoUtils.getInstance().setDefaultSubAccount(CommonStatus.getInstance().mainUserId, childLoginMapper.getUser_id());
                            //設定登入帳戶資訊
                            CommonStatus.getInstance().getUserInfo().setId(childLoginMapper.getUser_id());
                            // Order on success: close the selection activity, then store this
                            // child as the default under mainUserId, so the next entry skips the
                            // list, then point the user info at the child and report the child's
                            // account and ID with the token this method was given.
                            CommonStatus.getInstance().getUserInfo().setAccount(childLoginMapper.getAccount());
                            //輸出資料
                            CommonStatus.getInstance().getLoginCallback().LoginSuccess(childLoginMapper.getAccount(), token, childLoginMapper.getUser_id());
                        }
                    }
                });
            }
        });
    }


    //註冊子帳號邏輯
    public void startRegisterSubAccountLogic(String nickName, String pid, Context context, CommonCallback callback) {
        // An empty name shows the prompt string and returns before any request is queued. A name
        // of only spaces is not empty and is sent.
        if (nickName.isEmpty()) { //未輸入暱稱
            NoticeDialog.getInstance().showDialog(context, context.getResources().getString(MResource.getIdByName(context, "string", "placeEnterSubAccountName")), null);
            return;
        }

        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() { //開始執行緒
            @Override
            public void run() {
                BaseMapper baseMapper = sendRegisterSubAccount(nickName, pid);
                ((Activity) context).runOnUiThread(new Runnable() { //開始UI執行緒
                    @Override
                    public void run() {
                        // Success passes two empty strings to the callback; the caller uses it to
                        // close the dialog and refresh the list.
                        if (baseMapper.getStatus() != 1) { //註冊失敗
                            NoticeDialog.getInstance().showDialog(context, baseMapper.getReturn_msg(), null);
                        } else { //註冊成功
                            //關閉新增帳號視窗,刷新子帳號列表
                            callback.callback("", "");
                        }
                    }
                });
            }
        });
    }


    //預設子帳戶登入邏輯
    public void startDefaultSubAccountLoginLogic(String user_id) {
        // Unlike startChildLoginLogic, this takes no context or token. It uses the universal
        // context and the stored user token, and on success it neither finishes an activity nor
        // rewrites the default sub-account.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() { //開始執行緒
            @Override
            public void run() {
                ChildLoginMapper childLoginMapper = sendChildLogin(user_id, CommonStatus.getInstance().getUserToken());
                ((Activity) CommonStatus.getInstance().getUniversalContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (childLoginMapper.getStatus() != 1) { //登入失敗
                            NoticeDialog.getInstance().showDialog(CommonStatus.getInstance().getUniversalContext(), childLoginMapper.getReturn_msg(), null);
                        } else {
                            //設定登入帳戶資訊
                            CommonStatus.getInstance().getUserInfo().setId(childLoginMapper.getUser_id());
                            CommonStatus.getInstance().getUserInfo().setAccount(childLoginMapper.getAccount());
                            //輸出資料
                            CommonStatus.getInstance().getLoginCallback().LoginSuccess(childLoginMapper.getAccount(), CommonStatus.getInstance().getUserToken(), childLoginMapper.getUser_id());
                        }
                    }
                });
            }
        });
    }

}
