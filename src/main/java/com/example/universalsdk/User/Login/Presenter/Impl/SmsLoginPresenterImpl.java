/*
 * Drives SMS-code login and acts as its own OnLoginFinishedListener, so the model-side steps
 * report back through onError and onSuccess. startSmsLogin checks storage write permission. If it
 * is granted, login runs at once; otherwise the login is parked in SaveInfoAfterPermissionUtils
 * and the permissions are requested. smsLogin validates input and calls the server on the
 * single-thread executor, then runs local versions of steps two and three. Here the remote-login
 * check is handed to the view with a continuation, rather than to a dialog.
 */
package com.example.universalsdk.User.Login.Presenter.Impl;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Mapper.SmsLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.User.Login.Model.LoginModel;
import com.example.universalsdk.User.Login.Presenter.OnLoginFinishedListener;
import com.example.universalsdk.User.Login.Presenter.SmsLoginPresenter;
import com.example.universalsdk.User.Login.ViewModel.SmsLoginModelView;
import com.example.universalsdk.Utils.SaveInfoAfterPermissionUtils;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.VerifyStringUtils;

public class SmsLoginPresenterImpl implements SmsLoginPresenter, OnLoginFinishedListener {
    private final SmsLoginModelView smsLoginView;
    private final LoginModel loginModel;
    private final Activity activity;

    public SmsLoginPresenterImpl(SmsLoginModelView smsLoginView, Activity activity) {
        this.smsLoginView = smsLoginView;
        this.activity = activity;
        loginModel = new LoginModelImpl();
    }

    @Override
    public void onError(final String error) {
        // Errors are raised on the executor thread, so they are posted to the UI thread before
        // reaching the view.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                smsLoginView.showLoginError(error);
            }
        });
    }

    @Override
    public void onSuccess(final String account, final String user_id, final String token) {
        // This is called directly on the thread that finished step three, which in this class is
        // the executor thread, not the UI thread.
        smsLoginView.onSmsLoginSuccess(account, user_id, token);
    }

    @Override
    public void startSmsLogin(final String phone, final String code) {
        final String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        // Only the write permission is checked, although both storage permissions are requested
        // below.
        if (ContextCompat.checkSelfPermission(CommonStatus.getInstance().universalContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            smsLogin(phone, code, this, activity);
        } else {
            // The resume callback is registered before the request, so the permission-result
            // handling can restart the login with the same phone and code.
            SaveInfoAfterPermissionUtils.getInstance().setCallback(new CommonCallback() {
                @Override
                public void callback(String str, String data) {
                    smsLogin(phone, code, SmsLoginPresenterImpl.this, activity);
                }
            });
            // storePermission is used as the request code that identifies this permission request.
            ActivityCompat.requestPermissions(activity, permissions, CommonStatus.getInstance().storePermission);
        }
    }

    private void smsLogin(final String phone, final String code, final OnLoginFinishedListener listener, final Activity activity) {
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // verifyPhone returns null for an acceptable number and a message otherwise, and
                // that message is shown as the error.
                String phoneVerify = VerifyStringUtils.verifyPhone(phone);
                if (phoneVerify != null) {
                    listener.onError(phoneVerify);
                    return;
                }

                // Only the length is checked: "12345" is rejected, while any six characters pass
                // on to the server.
                if (code.length() != 6) {
                    listener.onError(activity.getResources().getString(MResource.getIdByName(activity, "string", "notice_rightCode")));
                    return;
                }
                // The sdk_version sent is the app's "version" string resource.
                SmsLoginMapper smsLoginMapper = loginModel.getSmsLoginMapper(phone, code, activity.getResources().getString(MResource.getIdByName(activity, "string", "version")));
                if (smsLoginMapper.getStatus() != 1) {
                    listener.onError(smsLoginMapper.getReturn_msg());
                    return;
                }
                // The phone number serves as the account name saved with the password the server
                // returned.
                commonLoginStep2(phone, smsLoginMapper.getUser_id(), smsLoginMapper.getPassword(), smsLoginMapper.getToken(), listener);
            }
        });
    }
    private void commonLoginStep2(final String account, final String user_id, final String password, final String token, final OnLoginFinishedListener listener) {
        SaveInfoUtils.getInstance().SaveAccountInfo(account, password);
        if (CommonStatus.getInstance().getInitMapper().getVerification_status() != 0) {
            if (SaveInfoUtils.getInstance().isRemoteLogin(user_id)) {
                final UserPhoneMapper userPhone = loginModel.getUserPhone(user_id);
                // The view shows the remote-login screen and gets step three as a continuation.
                // The boolean passed back is ignored, so any call to the callback goes on to step
                // three.
                smsLoginView.toRemoteLoginFragment(user_id, token, userPhone.getAccount(), userPhone.getPhone(), new CommonBoolCallback() {
                    @Override
                    public void callback(boolean boolValue) {
                        commonLoginStep3(user_id, account, token, listener);
                    }
                });
            } else {
                commonLoginStep3(user_id, account, token, listener);
            }
        } else {
            commonLoginStep3(user_id, account, token, listener);
        }
    }

    /**
     * Mirrors the model's step three, using this presenter's model: a status other than 1 reports
     * return_msg and changes no shared state. Otherwise CommonStatus is filled before onSuccess
     * fires.
     */
    public void commonLoginStep3(final String mainUserId, final String mainAccount, final String token, final OnLoginFinishedListener listener) {
        UserInfoMapper userInfo = loginModel.getUserInfo(mainUserId, mainAccount);
        if (userInfo.getStatus() != 1) {
            listener.onError(userInfo.getReturn_msg());
            return;
        }
        CommonStatus.getInstance().setUserInfo(userInfo);
        CommonStatus.getInstance().getUserInfo().setId(mainUserId);
        CommonStatus.getInstance().setHasLogin(true);
        CommonStatus.getInstance().mainAccount = mainAccount;
        CommonStatus.getInstance().mainUserId = mainUserId;
        CommonStatus.getInstance().setUserToken(token);
        listener.onSuccess(mainAccount, mainUserId, token);
    }
}
