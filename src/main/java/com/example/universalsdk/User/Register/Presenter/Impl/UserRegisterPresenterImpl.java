/*
 * Registers an account and then logs it in. startAccountRegister posts account, password,
 * share_user_id and os_version to the user_register endpoint. It maps the JSON reply to
 * AccountLoginMapper and stops with the server message on any status but 1. On success it asks the
 * view for the save-picture dialog. Once that dialog answers, the executor draws the credentials
 * into a PNG, saves the account and user id locally, and runs the step-3 login with the register
 * reply's token, reporting back through RegisterModelView.
 */
package com.example.universalsdk.User.Register.Presenter.Impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.User.Login.Presenter.OnLoginFinishedListener;
import com.example.universalsdk.User.Register.ViewModel.RegisterModelView;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号注册：注册成功后保存账号密码截图，再完成登录
 */
public class UserRegisterPresenterImpl {
    private final Activity activity;
    private final RegisterModelView registerView;

    public UserRegisterPresenterImpl(Activity activity, RegisterModelView registerView) {
        this.activity = activity;
        this.registerView = registerView;
    }

    /**
     * Blocking network call, to be made off the UI thread only.
     */
    public void startAccountRegister(final String account, final String password, final String shareUserId, final String osVersion) {
        // The path comes from the user_register entry of SendHttp's URL map, and BuildParameters
        // lays these fields over its common ones. startPost does not return null, so toString
        // below is reached even when both domains fail.
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_register"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
            put("account", account);
            put("password", password);
            put("share_user_id", shareUserId);
            put("os_version", osVersion);
        }}));
        // A failed request comes back as status 0 with the error in return_msg, so it takes the
        // same error branch as a server refusal.
        final AccountLoginMapper registerMapper = new Gson().fromJson(object.toString(), AccountLoginMapper.class);
        if (registerMapper.getStatus() != 1) {
            registerView.showError(registerMapper.getReturn_msg());
            return;
        }
        // The boolean the dialog passes is ignored; any answer goes on to save and log in.
        registerView.showSavePictureDialog(new CommonBoolCallback() {
            @Override
            public void callback(boolean boolValue) {
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // savePicture catches its own errors, so a failed image never stops the
                        // account save or the login that follow.
                        savePicture(account, password);
                        SaveInfoUtils.getInstance().SaveAccountInfo(account, password);
                        SaveInfoUtils.getInstance().SaveRemoteLogin(registerMapper.getUser_id());
                        new LoginModelImpl().commonLoginStep3(registerMapper.getUser_id(), account, registerMapper.getToken(), activity, new OnLoginFinishedListener() {
                            @Override
                            public void onError(String error) {
                                registerView.showError(error);
                            }

                            @Override
                            public void onSuccess(String account, String user_id, String token) {
                                registerView.onRegisterAndLoginSuccess(account, user_id, token);
                            }
                        });
                    }
                });
            }
        });
    }

    //把账号密码画成图片存入相册目录，失败则忽略
    private void savePicture(String account, String password) {
        try {
            // A 600 by 300 white canvas with 40 px black text; the account line sits at baseline y
            // 120 and the password line at y 200, both starting at x 40.
            Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(40);
            canvas.drawText("账号：" + account, 40, 120, paint);
            canvas.drawText("密码：" + password, 40, 200, paint);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // The file name includes the account, so registering the same account again overwrites
            // the earlier image.
            FileOutputStream out = new FileOutputStream(new File(dir, "account_" + account + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            // Any failure is only printed to standard output and does not reach the caller.
            System.out.println(e.getMessage());
        }
    }
}
