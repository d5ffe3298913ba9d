/*
 * Shows a modal notice with one message and an OK button, through a shared instance created on
 * first use. showDialog inflates the layout by resource name and sizes its text through
 * CommonStatus. It wires OK to close the dialog and then notify the optional callback.
 */
package com.example.universalsdk.CommonUI;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;

/**
 * 提示弹窗:一段文字和一个确定按钮
 */
public class NoticeDialog {
    private static NoticeDialog instance = null;

    /**
     * Created on first use. The instance keeps no per-dialog state, since each showDialog call
     * builds its own view and dialog.
     */
    public static NoticeDialog getInstance() {
        if (instance == null) {
            instance = new NoticeDialog();
        }
        return instance;
    }

    /**
     * 在UI线程调用。点确定关闭弹窗,然后在callback不为null时执行callback("","")。
     */
    public void showDialog(Context context, String message, final CommonCallback callback) {
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "universal_notice_dialog"), null);
        final CommonDialog dialog = new CommonDialog(context, view, false, true);
        // 只能点确定关闭,保证回调一定执行
        dialog.setCancelable(false);

        TextView messageText = view.findViewById(MResource.getIdByName(context, "id", "noticeDialog_message"));
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(15));
        messageText.setText(message);

        Button okButton = view.findViewById(MResource.getIdByName(context, "id", "noticeDialog_okButton"));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed. Both arguments are empty strings because there is no data to
                // report.
                dialog.dismiss();
                if (callback != null) {
                    callback.callback("", "");
                }
            }
        });
        dialog.show();
    }
}
