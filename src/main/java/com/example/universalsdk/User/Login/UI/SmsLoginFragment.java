/*
 * Logs in with a phone number and a text-message code. An embedded CommonSendSms sends type "1"
 * codes to whatever number is in the phone field. The login button hands both fields to a new
 * SmsLoginPresenterImpl, which answers through the SmsLoginModelView methods. Errors go to
 * NoticeDialog, while success and new-device checks are forwarded to RemoteLoginFragment's shared
 * static helpers.
 */
package com.example.universalsdk.User.Login.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonSendSms;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Presenter.Impl.SmsLoginPresenterImpl;
import com.example.universalsdk.User.Login.ViewModel.SmsLoginModelView;

/**
 * 手机验证码登录
 */
public class SmsLoginFragment extends Fragment implements SmsLoginModelView {
    /**
     * Kept as fields because the send-code provider and the login click read their text later, not
     * at creation.
     */
    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_sms_login_view"), container, false);
        phoneEdit = view.findViewById(MResource.getIdByName(getContext(), "id", "smsLogin_phoneEdit"));
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        codeEdit = view.findViewById(MResource.getIdByName(getContext(), "id", "smsLogin_codeEdit"));
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));

        //发送验证码，type 1 为短信登录
        CommonSendSms sendSms = new CommonSendSms();
        // The phone provider returns the field's current text each time it is called, so a number
        // typed after the view is built is used. The second provider yields an empty string
        // because no user id is known before login.
        sendSms.setReplyString(new ReplyString() {
            @Override
            public String getString() {
                return phoneEdit.getText().toString();
            }
        }, new ReplyString() {
            @Override
            public String getString() {
                return "";
            }
        });
        sendSms.setType("1");
        getChildFragmentManager().beginTransaction().add(MResource.getIdByName(getContext(), "id", "smsLogin_sendSms"), sendSms).commit();

        Button loginButton = view.findViewById(MResource.getIdByName(getContext(), "id", "smsLogin_loginButton"));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh presenter is built on every click, bound to this fragment as its view
                // and to the current activity.
                new SmsLoginPresenterImpl(SmsLoginFragment.this, getActivity()).startSmsLogin(phoneEdit.getText().toString(), codeEdit.getText().toString());
            }
        });
        return view;
    }

    @Override
    public void showLoginError(String message) {
        // Shown with getContext and no callback; unlike RemoteLoginFragment.showNotice, this does
        // not switch to the UI thread itself.
        NoticeDialog.getInstance().showDialog(getContext(), message, null);
    }

    @Override
    public void onSmsLoginSuccess(String account, String user_id, String token) {
        // Takes the same close-and-start-sub-account path as the account login screen.
        RemoteLoginFragment.loginSuccess(getActivity(), account, user_id, token);
    }

    @Override
    public void toRemoteLoginFragment(String userId, String token, String account, String phone, CommonBoolCallback callback) {
        RemoteLoginFragment.toRemoteLogin(getActivity(), userId, token, account, phone, callback);
    }
}
