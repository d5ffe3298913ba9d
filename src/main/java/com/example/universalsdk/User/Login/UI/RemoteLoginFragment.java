/*
 * Checks a login from a new device with a text-message code sent to the account's bound phone.
 * toRemoteLogin picks the route. With no phone it shows a notice and, once the notice answers,
 * records the user id and reports true. With a phone it asks UniversalActivity to open this
 * fragment with user_id, token, account and phone arguments. The fragment sends a type "2" code
 * through an embedded CommonSendSms. confirm checks the code on the single-thread executor,
 * requires the returned user id to match, then runs the step-3 login. loginSuccess is shared with
 * the other login screens and closes the activity before starting the sub-account flow.
 */
package com.example.universalsdk.User.Login.UI;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonSendSms;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Mapper.SmsLoginMapper;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.User.Login.Presenter.OnLoginFinishedListener;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

/**
 * 新设备登录验证：向绑定的手机发送验证码，验证通过后完成登录
 */
public class RemoteLoginFragment extends Fragment {
    /**
     * Filled from the arguments in onCreate and left null when no arguments bundle was set; the
     * SMS sender and confirm read phone and userId from here.
     */
    private String userId;
    private String token;
    private String account;
    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("user_id");
            token = getArguments().getString("token");
            account = getArguments().getString("account");
            phone = getArguments().getString("phone");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_remote_login_view"), container, false);
        // Width and height are forced to the shared universal size held in CommonStatus, replacing
        // whatever the layout declared.
        view.getLayoutParams().width = CommonStatus.getInstance().universalWidth;
        view.getLayoutParams().height = CommonStatus.getInstance().universalHeight;

        TextView title = view.findViewById(MResource.getIdByName(getContext(), "id", "remoteLogin_title"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(19));
        TextView notice = view.findViewById(MResource.getIdByName(getContext(), "id", "remoteLogin_notice"));
        notice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        TextView phoneText = view.findViewById(MResource.getIdByName(getContext(), "id", "remoteLogin_phoneText"));
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        // The phone number is passed as the format argument of the remoteLogin_phone string.
        phoneText.setText(getResources().getString(MResource.getIdByName(getContext(), "string", "remoteLogin_phone"), phone));
        final EditText codeEdit = view.findViewById(MResource.getIdByName(getContext(), "id", "remoteLogin_codeEdit"));
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));

        //发送验证码，type 2 为新设备验证
        CommonSendSms sendSms = new CommonSendSms();
        // Two providers are handed to the sender: the first yields the bound phone, the second the
        // user id.
        sendSms.setReplyString(new ReplyString() {
            @Override
            public String getString() {
                return phone;
            }
        }, new ReplyString() {
            @Override
            public String getString() {
                return userId;
            }
        });
        sendSms.setType("2");
        // Added through the child fragment manager into the remoteLogin_sendSms container, so the
        // sender is tied to this fragment's lifecycle.
        getChildFragmentManager().beginTransaction().add(MResource.getIdByName(getContext(), "id", "remoteLogin_sendSms"), sendSms).commit();

        Button confirmButton = view.findViewById(MResource.getIdByName(getContext(), "id", "remoteLogin_confirmButton"));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read at click time and passed as entered, with no local check for
                // empty input.
                confirm(getActivity(), codeEdit.getText().toString());
            }
        });
        return view;
    }

    /**
     * Resource strings are read on the calling thread before the work moves to the shared
     * single-thread executor, where the network check runs; every result reaches the UI through
     * showNotice or loginSuccess, which both post back with runOnUiThread.
     */
    private void confirm(final Activity activity, final String code) {
        final String version = activity.getResources().getString(MResource.getIdByName(activity, "string", "version"));
        final String mismatch = activity.getResources().getString(MResource.getIdByName(activity, "string", "remoteLogin_phoneMismatch"));
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LoginModelImpl loginModel = new LoginModelImpl();
                SmsLoginMapper smsLoginMapper = loginModel.getSmsLoginMapper(phone, code, version);
                // Any status other than 1 counts as failure, and the server's return_msg is shown
                // unchanged.
                if (smsLoginMapper.getStatus() != 1) {
                    showNotice(activity, smsLoginMapper.getReturn_msg());
                    return;
                }
                //验证码对应的账号必须是当前登录的账号
                if (!userId.equals(smsLoginMapper.getUser_id())) {
                    showNotice(activity, mismatch);
                    return;
                }
                // Recorded only after both checks pass, so a wrong code or a mismatched account
                // saves nothing.
                SaveInfoUtils.getInstance().SaveRemoteLogin(userId);
                //手机登录会换发新的token，之后使用验证返回的token
                loginModel.commonLoginStep3(userId, account, smsLoginMapper.getToken(), activity, new OnLoginFinishedListener() {
                    @Override
                    public void onError(String error) {
                        showNotice(activity, error);
                    }

                    @Override
                    public void onSuccess(String account, String user_id, String token) {
                        // Passes on the listener's own account, user_id and token rather than the
                        // fragment's fields.
                        loginSuccess(activity, account, user_id, token);
                    }
                });
            }
        });
    }

    /**
     * Posts the message to NoticeDialog on the UI thread with no follow-up callback, which lets
     * the executor thread call it directly.
     */
    private static void showNotice(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoticeDialog.getInstance().showDialog(activity, message, null);
            }
        });
    }

    /**
     * 登录完成：关闭登录界面并进入子账号流程（与AutoLoginFragment.onUserLoginSuccess相同）
     */
    static void loginSuccess(final Activity activity, final String user, final String uid, final String token) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is finished first, and the fade pair replaces the default closing
                // animation; the sub-account logic then starts with the login result.
                activity.finish();
                activity.overridePendingTransition(MResource.getIdByName(activity, "anim", "fade_in"), MResource.getIdByName(activity, "anim", "fade_out"));
                new SubAccountOutController().startSubAccountLoginLogic(user, uid, token);
            }
        });
    }

    /**
     * 新设备登录：未绑定手机时提示后继续登录，否则转到手机验证界面
     */
    static void toRemoteLogin(final Activity activity, final String userId, final String token, final String account, final String phone, final CommonBoolCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null, empty or whitespace-only phone counts as unbound.
                if (phone == null || phone.trim().length() == 0) {
                    NoticeDialog.getInstance().showDialog(activity, activity.getResources().getString(MResource.getIdByName(activity, "string", "remoteLoginNoPhone")), new CommonCallback() {
                        @Override
                        public void callback(String type, String result) {
                            // Whatever the dialog reports, the save and the true result run on the
                            // executor, off the UI thread.
                            CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    SaveInfoUtils.getInstance().SaveRemoteLogin(userId);
                                    // The caller's callback is called with true only in this
                                    // branch; the bound-phone branch never calls it.
                                    callback.callback(true);
                                }
                            });
                        }
                    });
                } else {
                    ((UniversalActivity) activity).baseLoginViewToRemoteLogin(userId, token, account, phone);
                }
            }
        });
    }
}
