/*
 * A fragment with a send-code button. A click checks that the phone number from the getPhone
 * supplier has 11 characters, disables the button, and queues a send_sms request on the shared
 * executor. Back on the UI thread, a failure shows the server message and enables the button
 * again; a success shows a notice and starts a 60-second countdown that enables the button when it
 * ends. setReplyString and setType must be called before the button is pressed, and onDestroy
 * stops a running countdown.
 */
package com.example.universalsdk.CommonUI;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发送手机验证码
 */
public class CommonSendSms extends Fragment {

    /**
     * Kept in a field so that onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer timer;

    //获取手机号码的接口
    private ReplyString getPhone;
    //获取用户ID的接口
    private ReplyString getUserId;

    /**
     * Sent unchanged as the "type" field of the request.
     */
    private String type;

    public void setReplyString(ReplyString getPhone,ReplyString getUserId){
        this.getPhone = getPhone;
        this.getUserId = getUserId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(),"layout","common_send_sms"),container,false);

        final Button sendButton = view.findViewById(MResource.getIdByName(getContext(),"id","sendSms"));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(13));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, and it must be exactly 11. The phone number is read
                // again on the worker thread, so the value sent is whatever the supplier returns
                // at that later moment.
                if (getPhone.getString().length() == 11){
                    // Disabled while the request runs, so a second tap sends nothing more.
                    sendButton.setEnabled(false);

                    // The shared executor has a single thread, so this request waits behind any
                    // other SDK task already queued, such as the ID verification request.
                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A blocking network call, which is why it runs here and not on the UI
                            // thread.
                            BaseMapper baseMapper = sendSms(getPhone.getString(), getUserId.getString());

                            // The user may have left the page while the request ran.
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A status other than 1 shows the server message and enables
                                    // the button again.
                                    if (baseMapper.getStatus() != 1){
                                        NoticeDialog.getInstance().showDialog(getContext(),baseMapper.getReturn_msg(),null);
                                        sendButton.setEnabled(true);
                                    }else {
                                        NoticeDialog.getInstance().showDialog(getContext(),getContext().getResources().getString(MResource.getIdByName(getContext(),"string","notice_successSms")),null);
                                        // The timer is created on the UI thread and ticks about
                                        // once a second for 60 seconds.
                                        timer = new CountDownTimer(60000,1000) {
                                            @Override
                                            public void onTick(final long millisFinished) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // millisFinished is the time left in milliseconds,
                                                        // and integer division drops the fraction; for
                                                        // example, 42999 shows as 42秒.
                                                        sendButton.setText(millisFinished/1000 + "秒");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Puts back the red colour and the original label
                                                        // for the next request.
                                                        sendButton.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","red")));
                                                        sendButton.setText(getContext().getResources().getString(MResource.getIdByName(getContext(),"string","sendSms")));
                                                        sendButton.setEnabled(true);
                                                    }
                                                });
                                            }
                                        };

                                        // The button turns gray during the countdown and stays
                                        // disabled until onFinish.
                                        sendButton.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                                        sendButton.setEnabled(false);
                                        timer.start();
                                    }
                                }
                            });
                        }
                    });
                }else {
                    // Any length other than 11, whether shorter or longer, shows the
                    // notice_rightPhone message instead of sending.
                    NoticeDialog.getInstance().showDialog(getContext(),getContext().getResources().getString(MResource.getIdByName(getContext(),"string","notice_rightPhone")),null);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Posts to the URL registered under send_sms, with the parameters built by BuildParameters,
     * and maps the JSON reply to BaseMapper with Gson. It blocks the calling thread until the
     * reply arrives.
     */
    private BaseMapper sendSms(final String phone, final String user_id){
        JSONObject sendResult = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("send_sms"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("type",type);
                put("phone",phone);
                put("user_id",user_id);
            }
        }));

        Gson gson = new Gson();
        return gson.fromJson(sendResult.toString(),BaseMapper.class);
    }
}
