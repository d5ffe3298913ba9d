/*
 * Sends the login-related requests: each one posts parameters built by BuildParameters to a URL
 * taken by key from SendHttp's URL map, and Gson maps the returned JSON onto a mapper class. Every
 * request blocks the calling thread, so callers run them on a background thread such as
 * CommonStatus's single-thread executor. The commonLoginStep2 and commonLoginStep3 methods chain
 * these requests into the end of a login. Step two saves the account and may detour into a
 * remote-login check. Step three fetches user info, fills the shared CommonStatus state and only
 * then reports success to the listener.
 */
package com.example.universalsdk.User.Login.Model.Impl;

import android.app.Activity;
import android.content.Context;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Mapper.RapidLoginMapper;
import com.example.universalsdk.User.Login.Mapper.SmsLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;
import com.example.universalsdk.User.Login.Model.LoginModel;
import com.example.universalsdk.User.Login.Presenter.OnLoginFinishedListener;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginModelImpl implements LoginModel {
    @Override
    public AccountLoginMapper getAccountLoginMapper(final String account, final String pass, final String sdk_version) {
        // The parameter map is an anonymous HashMap subclass filled in its initializer; the JSON
        // response is turned back into a string so Gson can map it, and fields absent from the
        // response keep their defaults.
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_login"), BuildParameters.getInstance().startBuild(new HashMap<String, String>(){{
            put("account", account);
            put("password", pass);
            put("sdk_version", sdk_version);
        }}));
        Gson gson = new Gson();
        return gson.fromJson(object.toString(), AccountLoginMapper.class);
    }

    @Override
    public SmsLoginMapper getSmsLoginMapper(final String phone, final String code, final String sdk_version) {
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("phone_login"), BuildParameters.getInstance().startBuild(new HashMap<String, String>(){{
            put("phone", phone);
            put("code", code);
            put("sdk_version", sdk_version);
        }}));
        Gson gson = new Gson();
        return gson.fromJson(object.toString(), SmsLoginMapper.class);
    }

    /**
     * Must run off the UI thread, since its branches make blocking requests. The account and
     * password are saved first. Then, when the init config's verification_status is non-zero and
     * the user id counts as a remote login, the bound phone decides the path; otherwise it goes
     * straight to step three.
     */
    private void commonLoginStep2(final String account, final String user_id, final String password, final String token, final Context context, final OnLoginFinishedListener listener) {
        System.out.println("开始存储密码");
        SaveInfoUtils.getInstance().SaveAccountInfo(account, password);
        if (CommonStatus.getInstance().getInitMapper().getVerification_status() != 0) {
            if (SaveInfoUtils.getInstance().isRemoteLogin(user_id)) {
                final UserPhoneMapper userPhone = getUserPhone(user_id);
                // A null or blank phone shows a notice dialog, and step three only runs after the
                // dialog's callback fires. SaveRemoteLogin and step three are handed to the
                // executor because step three makes a blocking request.
                if (userPhone.getPhone() == null || userPhone.getPhone().trim().length() == 0) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context, context.getResources().getString(MResource.getIdByName(context, "string", "remoteLoginNoPhone")), new CommonCallback() {
                                @Override
                                public void callback(String str, String phone) {
                                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            SaveInfoUtils.getInstance().SaveRemoteLogin(user_id);
                                            commonLoginStep3(user_id, account, token, context, listener);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                             ((UniversalActivity)context).baseLoginViewToRemoteLogin(user_id, token, account, userPhone.getPhone());
                        }
                    });
                }
            } else {
                commonLoginStep3(user_id, account, token, context, listener);
            }
        } else {
            commonLoginStep3(user_id, account, token, context, listener);
        }
    }

    /**
     * A status other than 1 reports return_msg and leaves CommonStatus untouched. Otherwise all
     * shared login state is set before onSuccess, so the listener sees the user as logged in.
     */
    public void commonLoginStep3(final String mainUserId, final String mainAccount, final String token, final Context context, final OnLoginFinishedListener listener) {
        UserInfoMapper userInfo = getUserInfo(mainUserId, mainAccount);
        if (userInfo.getStatus() != 1) {
            listener.onError(userInfo.getReturn_msg());
            return;
        }
        CommonStatus.getInstance().setUserInfo(userInfo);
        // The id in the stored user info is overwritten with the mainUserId passed in, whatever
        // the response held.
        CommonStatus.getInstance().getUserInfo().setId(mainUserId);
        CommonStatus.getInstance().setHasLogin(true);
        CommonStatus.getInstance().mainAccount = mainAccount;
        CommonStatus.getInstance().mainUserId = mainUserId;
        CommonStatus.getInstance().setUserToken(token);
        listener.onSuccess(mainAccount, mainUserId, token);
    }

    @Override
    public UserPhoneMapper getUserPhone(final String user_id) {
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_phone"), BuildParameters.getInstance().startBuild(new HashMap<String, String>(){{
            put("user_id", user_id);
        }}));
        Gson gson = new Gson();
        return gson.fromJson(object.toString(), UserPhoneMapper.class);
    }

    @Override
    public UserInfoMapper getUserInfo(final String user_id, final String account) {
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_info"), BuildParameters.getInstance().startBuild(new HashMap<String, String>(){{
            put("type", "0");
            put("user_id", user_id);
            put("account", account);
        }}));
        Gson gson = new Gson();
        return gson.fromJson(object.toString(), UserInfoMapper.class);
    }

    @Override
    public RapidLoginMapper getRapidLoginMapper() {
        // Quick registration posts with no caller-supplied parameters; any fields BuildParameters
        // adds are its own.
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("rapid_register"), BuildParameters.getInstance().startBuild(new HashMap<String, String>()));
        RapidLoginMapper rapidLoginMapper = new Gson().fromJson(object.toString(), RapidLoginMapper.class);
        // Account and password are read again from the nested "data" object. Any exception here,
        // such as a missing "data" key, is swallowed, and the mapper keeps whatever Gson filled
        // in.
        try {
            JSONObject data = (JSONObject)object.get("data");
            rapidLoginMapper.setAccount(data.getString("account"));
            rapidLoginMapper.setPassword(data.getString("password"));
        } catch (Exception error) {

        }
        return rapidLoginMapper;
    }
}
