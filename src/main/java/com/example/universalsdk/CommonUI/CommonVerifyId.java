/*
 * A form that collects a real name and an ID-card number through two child commonView_edit
 * fragments and checks the ID locally. If the check passes, it posts idcard_change for mainUserId
 * on the shared executor. On failure it shows the server message. On success it fetches the user
 * info again, stores it in CommonStatus while keeping the old id, and then runs successCallback on
 * the UI thread with the name and ID that were entered. setDialog and setSuccessCallback should be
 * called before the view is created, because isDialog is read only while it is being built.
 */
package com.example.universalsdk.CommonUI;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.VerifyStringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class CommonVerifyId extends Fragment {

    private View inflate;
    private EditText nameEdit;
    private EditText idEdit;

    /**
     * Read once in setTitleLayout during onCreateView, so changing it afterwards does not resize
     * the form.
     */
    private Boolean isDialog = false;
    private CommonCallback successCallback = null;

    public void setDialog(Boolean dialog) {
        isDialog = dialog;
    }

    public void setSuccessCallback(CommonCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Applies the dialog_shape background and sizes the layout to universalWidth by
     * universalHeight, which is 300 by 300 px by default. It reads the inflate field, so it only
     * works after inflation.
     */
    public void setDialogSize() {
        View view = inflate.findViewById(MResource.getIdByName(getContext(),"id","commonVerifyId_layout"));
        view.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","dialog_shape")));

        view.getLayoutParams().height = CommonStatus.getInstance().universalHeight;
        view.getLayoutParams().width = CommonStatus.getInstance().universalWidth;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_verify_id"), container, false);

        // The order matters: inflate must be assigned before setTitleLayout, which may call
        // setDialogSize, and the click handler set up in setButtonLayout reads the idEdit field
        // that setEditLayout assigns.
        setTitleLayout(inflate);
        setEditLayout();
        setButtonLayout();
        setInfoLayout(inflate);

        return inflate;
    }

    private void setTitleLayout(View view) {
        if (isDialog) {
            setDialogSize();
        }

        TextView title = view.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_title"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(19));
    }

    private void setEditLayout() {
        // Casts the child fragment found by id to commonView_edit and keeps its EditText in a
        // field for the click handler, the request and the success callback.
        commonView_edit nameViewEdit = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "commonVerifyId_realNameEdit"));
        nameEdit = nameViewEdit.getEditView();
        nameEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeRealName")));

        commonView_edit idViewEdit = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "commonVerifyId_idCardEdit"));
        idEdit = idViewEdit.getEditView();
        idEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeIdCard")));
    }

    private void setButtonLayout() {
        Button button = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_button"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null result means the ID passed the check, and any other result is the message
                // to show; the name is not checked here.
                String verify = VerifyStringUtils.verifyIdCard(idEdit.getText().toString());

                if (verify == null) {
                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            runThis();
                        }
                    });

                } else {
                    NoticeDialog.getInstance().showDialog(getContext(), verify, null);
                }
            }
        });
    }

    private void setInfoLayout(View view) {
        TextView textView = view.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_textInfo"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(9));
    }

    /**
     * Uses CommonStatus.mainUserId as user_id, not the id inside the stored user info, and sends
     * it together with the ID number and real name. It blocks until the reply arrives.
     */
    private BaseMapper sendVerifyId(final String name, final String id) {
        JSONObject sendResult = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("idcard_change"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("user_id", CommonStatus.getInstance().mainUserId);
                put("idcard", id);
                put("real_name", name);
            }
        }));

        Gson gson = new Gson();
        return gson.fromJson(sendResult.toString(), BaseMapper.class);
    }

    private void runThis(){
        // Reads both fields from the worker thread when the task runs, not when the button was
        // pressed.
        final BaseMapper baseMapper = sendVerifyId(nameEdit.getText().toString(), idEdit.getText().toString());

        // Only a status of 1 counts as success.
        if (baseMapper.getStatus() != 1) {
            // The user may have closed the form while the request ran; then nothing is shown.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(getContext(), baseMapper.getReturn_msg(), null);

                }
            });
        } else {
            // 重新拉取用户信息后保留原来的ID
            String id = CommonStatus.getInstance().getUserInfo().getId();

            // The stored user info must not be null here; after logout it is null and these calls
            // throw.
            UserInfoMapper infoMapper = new LoginModelImpl().getUserInfo(CommonStatus.getInstance().getUserInfo().getId(), CommonStatus.getInstance().getUserInfo().getAccount());
            CommonStatus.getInstance().setUserInfo(infoMapper);
            CommonStatus.getInstance().getUserInfo().setId(id);
            // Both requests have finished by this point. If the fragment has left its activity, the
            // success callback is not run.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback is optional and gets the name first, then the ID, as they read
                    // when this runnable runs.
                    if (successCallback != null) {
                        successCallback.callback(nameEdit.getText().toString(), idEdit.getText().toString());
                    }
                }
            });
        }
    }
}
