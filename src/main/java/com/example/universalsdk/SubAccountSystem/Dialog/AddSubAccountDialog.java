/*
 * Shows a modal dialog for creating a sub-account under a given pid. showDialog inflates the
 * layout and binds the name field through setTextLayout. It hooks the confirm button to
 * SubAccountSystemController.startRegisterSubAccountLogic; on success that forwards to the
 * caller's callback and then closes the dialog, while cancel just closes it. nameEdit is an
 * instance field, so showing a second dialog from the same object rebinds it to the newer layout.
 */
package com.example.universalsdk.SubAccountSystem.Dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountSystemController;

//新增子帳號彈窗
public class AddSubAccountDialog {

    /**
     * One controller per dialog object, reused for every confirm tap.
     */
    private SubAccountSystemController controller = new SubAccountSystemController();

    /**
     * Set by setTextLayout and read when confirm is tapped.
     */
    private EditText nameEdit;


    public void showDialog(String pid, Context context, CommonCallback callback) {
        View layout = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "universal_add_sub_account_dialog_layout"), null);
        final CommonDialog commonDailog = new CommonDialog(context, layout, false, false);

        // Must run before any confirm tap, because the click handler reads nameEdit.
        setTextLayout(context, layout);

        //確定按鈕
        Button confirmButton = layout.findViewById(MResource.getIdByName(context, "id", "addAccountDialog_confirmButton"));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when the button is tapped. An empty name is rejected by the
                // controller with a prompt, and the dialog stays open.
                controller.startRegisterSubAccountLogic(nameEdit.getText().toString(), pid, context, new CommonCallback() {
                    @Override
                    public void callback(String s, String s1) {
                        //關閉新增帳號視窗,刷新子帳號列表
                        callback.callback("", "");
                        // The caller is notified before the dialog closes, so it can refresh the
                        // list first.
                        commonDailog.cancel();
                    }
                });
            }
        });

        //取消按鈕
        Button cancelButton = layout.findViewById(MResource.getIdByName(context, "id", "addAccountDialog_cancelButton"));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDailog.cancel();
            }
        });

        TextView addLabel = layout.findViewById(MResource.getIdByName(context, "id", "addSubDialog_title"));
        addLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(18));

        commonDailog.show();
        // Size is set after show, at 78% of the universal width and 80% of the height; a 1000 x
        // 600 area gives 780 x 480. intValue truncates any fraction.
        commonDailog.getWindow().setLayout(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.78).intValue(), Double.valueOf(CommonStatus.getInstance().universalHeight * 0.8).intValue());
    }


    private void setTextLayout(Context context, View view) {
        nameEdit = view.findViewById(MResource.getIdByName(context, "id", "addSUbAccountDialog_edit"));
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        nameEdit.setHint(context.getResources().getString(MResource.getIdByName(context, "string", "placeEnterSubAccountName")));
        nameEdit.setHintTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "hintGray")));
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {//提示字體透明
            @Override
            public void onFocusChange(View view, boolean b) {
                // The hint turns transparent when focus is gained. Losing focus does not restore
                // the gray.
                if (b) {
                    nameEdit.setHintTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "transparent")));
                }
            }
        });
    }
}
