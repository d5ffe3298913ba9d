/*
 * Runs SDK account login: password login, and a quick-login path that either registers a
 * server-issued account or reuses the first saved account. Each network step runs as a task on the
 * shared single-thread executor in CommonStatus, and results come back through this class's own
 * OnLoginFinishedListener methods, which forward them to the UserLoginModelVIew. Before any login
 * it checks write-external-storage permission; if that is missing, it parks a callback in
 * SaveInfoAfterPermissionUtils and requests the permission, so the login resumes only when that
 * callback is invoked. A successful password login saves the credentials and may detour through a
 * remote-login screen. It then fetches user info and writes the session into CommonStatus before
 * reporting success.
 */
package com.example.universalsdk.User.Login.Presenter.Impl;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Mapper.RapidLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.User.Login.Model.LoginModel;
import com.example.universalsdk.User.Login.Presenter.OnLoginFinishedListener;
import com.example.universalsdk.User.Login.Presenter.UserLoginPresenter;
import com.example.universalsdk.User.Login.ViewModel.UserLoginModelVIew;
import com.example.universalsdk.User.Register.Presenter.Impl.UserRegisterPresenterImpl;
import com.example.universalsdk.User.Register.ViewModel.RegisterModelView;
import com.example.universalsdk.Utils.SaveInfoAfterPermissionUtils;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

/**
 * Acts as both presenter and its own finish listener, so the private steps pass this instance as
 * the listener and onError/onSuccess relay outcomes to the view.
 */
public class UserLoginPresenterImpl implements UserLoginPresenter, OnLoginFinishedListener {
    private final UserLoginModelVIew userLoginModelVIew;
    /**
     * Each presenter has its own model instance, and its calls are made inside the executor tasks
     * below rather than on the caller's thread.
     */
    private final LoginModel loginModel = new LoginModelImpl();
    private final Activity activity;

    public UserLoginPresenterImpl(UserLoginModelVIew userLoginModelVIew, Activity activity) {
        this.userLoginModelVIew = userLoginModelVIew;
        this.activity = activity;
    }

    @Override
    public void startPassLogin(String user, String pass, boolean isRegister) {
        // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested
        // together if it is missing.
        String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(CommonStatus.getInstance().universalContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            userLogin(user, pass, isRegister, UserLoginPresenterImpl.this);
        } else {
            // The deferred login ignores the callback's type and result arguments, so it runs the
            // same userLogin whenever the permission flow invokes it.
            SaveInfoAfterPermissionUtils.getInstance().setCallback(new CommonCallback() {
                @Override
                public void callback(String type, String result) {
                    userLogin(user, pass, isRegister, UserLoginPresenterImpl.this);
                }
            });
            // The request goes through the hosting activity with the shared storePermission
            // request code.
            ActivityCompat.requestPermissions(activity, mPermissionList, CommonStatus.getInstance().storePermission);
        }
    }

    @Override
    public void startRapidLogin() {
        // Quick registration runs when there are no saved accounts or when isFirstApp is set.
        // Otherwise the first saved account is logged in by password. For example, two saved
        // accounts with isFirstApp false lead to a password login with get(0).
        if (!(CommonStatus.getInstance().getAccountsList().size() > 0 && !CommonStatus.getInstance().isFirstApp)) {
            String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (ContextCompat.checkSelfPermission(CommonStatus.getInstance().universalContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                rapidLogin(activity, UserLoginPresenterImpl.this);
            } else {
                SaveInfoAfterPermissionUtils.getInstance().setCallback(new CommonCallback() {
                    @Override
                    public void callback(String type, String result) {
                        rapidLogin(activity, UserLoginPresenterImpl.this);
                    }
                });
                ActivityCompat.requestPermissions(activity, mPermissionList, CommonStatus.getInstance().storePermission);
            }
        } else {
            try {
                // isRegister is false here, so no remote-login mark is written. Any exception, for
                // example from reading the list, is swallowed, and the view is not told.
                startPassLogin(CommonStatus.getInstance().getAccountsList().get(0).getUsername(), CommonStatus.getInstance().getAccountsList().get(0).getPassword(), false);
            } catch (Exception ep) {
            }
        }
    }

    @Override
    public void onError(final String messageString) {
        // onError is called from executor tasks, so the dialog is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userLoginModelVIew.showDialog(messageString,null);
            }
        });
    }

    @Override
    public void onSuccess(String user, String uid, String token) {
        // There is no thread switch here, so the view's onUserLoginSuccess must move to the UI
        // thread itself.
        userLoginModelVIew.onUserLoginSuccess(user, uid, token);
    }

    private void userLogin(String user, String pass, Boolean isRegister, OnLoginFinishedListener listener) {
        // Validation and the login request run off the caller's thread. Because the executor has
        // one thread, queued logins run one at a time in submission order.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // TextUtils.isEmpty treats both null and "" as empty, so either one stops with the
                // localized account notice.
                if (TextUtils.isEmpty(user)) {
                    listener.onError(activity.getResources().getString(MResource.getIdByName(activity, "string", "notice_rightDigitAccount")));
                    return;
                }
                if (TextUtils.isEmpty(pass)) {
                    listener.onError(activity.getResources().getString(MResource.getIdByName(activity, "string", "notice_rightDigitPass")));
                    return;
                }
                // The "version" string resource is sent along with the credentials.
                AccountLoginMapper accountLoginMapper = loginModel.getAccountLoginMapper(user, pass, activity.getResources().getString(MResource.getIdByName(activity, "string", "version")));
                // A status of 1 means success. Any other value shows the server's return_msg and
                // stops the flow.
                if (accountLoginMapper.getStatus() != 1) {
                    listener.onError(accountLoginMapper.getReturn_msg());
                    return;
                }
                // A registering login records the user id via SaveRemoteLogin before step 2, which
                // later checks isRemoteLogin for the same id.
                if (isRegister) {
                    SaveInfoUtils.getInstance().SaveRemoteLogin(accountLoginMapper.getUser_id());
                }
                commonLoginStep2(user, accountLoginMapper.getUser_id(), pass, accountLoginMapper.getToken(), listener);
            }
        });
    }

    /**
     * Fetches a server-generated account and password, then registers and logs in with them
     * through UserRegisterPresenterImpl. This runs on the executor thread.
     */
    private void rapidLogin(final Activity activity, final OnLoginFinishedListener listener) {
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RapidLoginMapper rapidLoginMapper = loginModel.getRapidLoginMapper();
                if (rapidLoginMapper.getStatus() != 1) {
                    listener.onError(rapidLoginMapper.getReturn_msg());
                    return;
                }
                // Adapts the register presenter's view callbacks to this presenter. Errors go to
                // onError's UI-thread dialog, the save-picture prompt goes to the view's dialog
                // with its callback, and success goes to onSuccess.
                UserRegisterPresenterImpl registerPresenter = new UserRegisterPresenterImpl(activity, new RegisterModelView() {
                    @Override
                    public void showError(String messageString) {
                        onError(messageString);
                    }

                    @Override
                    public void showSavePictureDialog(final CommonBoolCallback callback) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userLoginModelVIew.showDialog(activity.getResources().getString(MResource.getIdByName(activity, "string", "notice_saveMap")),callback);
                            }
                        });
                    }

                    @Override
                    public void onRegisterAndLoginSuccess(String user, String uid, String token) {
                        onSuccess(user, uid, token);
                    }
                });
                // Registers the issued account with the shared user id and the device's Android
                // release string.
                registerPresenter.startAccountRegister(rapidLoginMapper.getAccount(), rapidLoginMapper.getPassword(), CommonStatus.getInstance().shareUserId, Build.VERSION.RELEASE);
            }
        });
    }

    /**
     * Saves the username and password first, so they are kept even if later steps fail. The
     * remote-login check happens only when the init config's verification_status is non-zero and
     * this user id is flagged for remote login.
     */
    private void commonLoginStep2(final String user, final String user_id, final String pass, final String token, final OnLoginFinishedListener listener) {
        SaveInfoUtils.getInstance().SaveAccountInfo(user, pass);
        if (CommonStatus.getInstance().getInitMapper().getVerification_status() != 0) {
            if (SaveInfoUtils.getInstance().isRemoteLogin(user_id)) {
                // Fetches the account's phone synchronously. Step 3 resumes only when the view
                // invokes the callback, and the boolean it passes is ignored.
                UserPhoneMapper userPhoneMapper = loginModel.getUserPhone(user_id);
                userLoginModelVIew.toRemoteLoginFragment(user_id,token, userPhoneMapper.getAccount(), userPhoneMapper.getPhone(), new CommonBoolCallback() {
                    @Override
                    public void callback(boolean result) {
                        commonLoginStep3(user_id, user, token, listener);
                    }
                });
            } else {
                commonLoginStep3(user_id, user, token, listener);
            }
        } else {
            commonLoginStep3(user_id, user, token, listener);
        }
    }

    /**
     * Fetches user info for the id and account. Only when the status is 1 does it overwrite the
     * session state in CommonStatus and report success. Otherwise it reports the server message,
     * and the session is left untouched.
     */
    public void commonLoginStep3(String user_id, String user, String token, OnLoginFinishedListener listener) {
        UserInfoMapper userInfoMapper = loginModel.getUserInfo(user_id, user);
        if (userInfoMapper.getStatus() != 1) {
            listener.onError(userInfoMapper.getReturn_msg());
            return;
        }
        CommonStatus.getInstance().setUserInfo(userInfoMapper);
        // setUserInfo must come first, because the id is written onto the object just stored.
        CommonStatus.getInstance().getUserInfo().setId(user_id);
        CommonStatus.getInstance().setHasLogin(true);
        CommonStatus.getInstance().mainAccount = user;
        CommonStatus.getInstance().mainUserId = user_id;
        CommonStatus.getInstance().setUserToken(token);
        listener.onSuccess(user, user_id, token);
    }
}
