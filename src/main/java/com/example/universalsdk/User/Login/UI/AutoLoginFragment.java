/*
 * Shows an auto-login panel for a saved account, with a spinning icon, the account name and a
 * countdown. When the countdown ends it hides the panel and starts a password login using the
 * "account" and "pass" fragment arguments. It also receives the presenter's results. Errors appear
 * in a dialog that falls back to the base login screen, and success closes the activity and hands
 * off to sub-account logic. Remote-login checks either open the remote-login view or show a
 * no-phone notice. The change-account button leaves for the base login screen at any time.
 */
package com.example.universalsdk.User.Login.UI;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Presenter.Impl.UserLoginPresenterImpl;
import com.example.universalsdk.User.Login.Presenter.UserLoginPresenter;
import com.example.universalsdk.User.Login.ViewModel.UserLoginModelVIew;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.util.Objects;

public class AutoLoginFragment extends Fragment implements UserLoginModelVIew {
    /**
     * Both stay null when the fragment has no arguments.
     */
    private String account;
    private String pass;
    private UserLoginPresenter presenter;
    private View autoLayout;
    private ObjectAnimator objectAnimator;
    private TextView timeText;
    private CountDownTimer timer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is bound to the activity attached at onCreate.
        presenter = new UserLoginPresenterImpl(this, getActivity());
        if (getArguments() != null) {
            account = getArguments().getString("account");
            pass = getArguments().getString("pass");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View autoView = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_auto_login_view"), container, false);
        setLayout(autoView);
        setImage(autoView);
        setTextLayout(autoView);
        setButtonLayout(autoView);
        // Counts 3000 ms in 1000 ms ticks. The label uses integer division, so 2990 ms remaining
        // shows 2.
        timer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
                timeText.setText(millisUntilFinished / 1000 + Objects.requireNonNull(getContext()).getResources().getString(MResource.getIdByName(getContext(), "string", "secondLogin")));
            }

            // Login is submitted to the shared executor with isRegister false, so it queues behind
            // any other SDK task.
            public void onFinish() {
                autoLayout.setVisibility(View.GONE);
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        presenter.startPassLogin(account, pass, false);
                    }
                });
            }
        }.start();
        return autoView;
    }

    private void setLayout(View view) {
        autoLayout = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_layout"));
        // Sizes scale with universalFloat: the panel is 15% of it in height with 5% horizontal
        // padding. For example, 1000 gives a height of 150 and padding of 50.
        autoLayout.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        autoLayout.setPadding(Double.valueOf(CommonStatus.getInstance().universalFloat * 0.05).intValue(),
                0,
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.05).intValue(),
                0);
    }

    public void setImage(View view) {
        View imageView = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_image"));
        // The icon is a square at 12% of universalFloat. It turns once every 1.5 s linearly and
        // restarts forever until onDestroy.
        imageView.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        imageView.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        objectAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        objectAnimator.setDuration(1500);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.start();
    }

    private void setTextLayout(View view) {
        TextView usernameText = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_accountText"));
        usernameText.setText(account);
        // The base size of 14 is scaled by CommonStatus and applied in dip units.
        usernameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(14));
        timeText = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_timeText"));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(14));
    }

    private void setButtonLayout(View view) {
        Button changeButton = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_changeAccountButton"));
        changeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(14));
        // The host activity must be a UniversalActivity for the cast to succeed.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UniversalActivity) Objects.requireNonNull(getActivity())).autoLoginToBaseLogin();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from starting a login after the fragment is gone.
        if( timer != null){
            timer.cancel();
        }
        // The animator is cancelled and released only if it is still running.
        if (objectAnimator.isRunning()) {
            objectAnimator.cancel();
            objectAnimator = null;
        }

    }

    @Override
    public void showDialog(String message,final CommonBoolCallback callback) {
        // When the dialog is dismissed, a supplied callback, such as the save-picture prompt,
        // receives true. With no callback, which is the error case, the user is sent back to base
        // login on the UI thread. An exception there, for instance with no attached activity, is
        // swallowed.
        NoticeDialog.getInstance().showDialog(getContext(), message, new CommonCallback() {
            @Override
            public void callback(String type, String result) {
                if(callback !=null){
                    callback.callback(true);
                }else{
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((UniversalActivity) Objects.requireNonNull(getActivity())).autoLoginToBaseLogin();
                            }
                        });
                    } catch (Exception ep) {
                    }
                }
            }
        });

    }

    @Override
    public void onUserLoginSuccess(final String user, final String uid, final String token) {
        // Runs on the UI thread. It finishes the activity with a fade transition, then starts
        // sub-account login with the returned user, uid and token.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
                getActivity().overridePendingTransition(MResource.getIdByName(getActivity(), "anim", "fade_in"), MResource.getIdByName(getActivity(), "anim", "fade_out"));
                SubAccountOutController subAccountOutController = new SubAccountOutController();
                subAccountOutController.startSubAccountLoginLogic(user, uid, token);
            }
        });
    }

    @Override
    public void toRemoteLoginFragment(final String userId,final String token, final String account, final String phone, final CommonBoolCallback callback) {
        // With no phone (null or blank), a notice is shown. On dismissal, an executor task marks
        // the user id for remote login and invokes the callback, which resumes the presenter's
        // step 3 off the UI thread. With a phone, the remote-login view opens and the callback is
        // not invoked here.
        if (phone == null || phone.trim().length() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(getContext(), getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "remoteLoginNoPhone")), new CommonCallback() {
                        @Override
                        public void callback(String type, String result) {
                            CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    SaveInfoUtils.getInstance().SaveRemoteLogin(userId);
                                    callback.callback(true);
                                }
                            });
                        }
                    });

                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((UniversalActivity) getActivity()).autoLoginViewToRemoteLogin(userId,token, account, phone);
                }
            });
        }
    }
}
