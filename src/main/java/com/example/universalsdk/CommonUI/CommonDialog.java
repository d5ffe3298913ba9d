/*
 * A dialog that shows a view supplied by the caller, using the BaseDialog style on a transparent
 * background. When isWrapContent is false it fills the screen; when it is true it is 80% of
 * universalWidth wide and as tall as its content. The canceled flag decides whether a touch
 * outside closes the dialog, and all window settings are applied in onCreate, when the dialog is
 * first shown.
 */
package com.example.universalsdk.CommonUI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

public class CommonDialog extends Dialog{

    private View view;
    private boolean canceled;
    private boolean isWrapContent;

    public CommonDialog(@NonNull Context context , View view , boolean canceled , boolean isWrapContent) {
        // The style resource id is looked up by name at run time through MResource rather than
        // through a generated R constant.
        super(context , MResource.getIdByName(context,"style","BaseDialog"));
        this.view = view;
        this.canceled = canceled;
        this.isWrapContent = isWrapContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        Window window = getWindow();
        //去掉dialog的默认背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //点击外围是否可关闭
        setCanceledOnTouchOutside(this.canceled);

        if (!this.isWrapContent){
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            getWindow().setAttributes(attributes);
            if (window != null) {
                // 隐藏状态栏
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View view = window.getDecorView();
                // Zero padding on the decor view, together with MATCH_PARENT below, lets the
                // content reach the edges of the window.
                view.setPadding(0, 0, 0, 0);

                // 设置宽度为全屏
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                // 设置刘海区的显示模式
                if (Build.VERSION.SDK_INT >= 28){
                    WindowManager.LayoutParams cutoutParams = window.getAttributes();
                    cutoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                    window.setAttributes(cutoutParams);
                    //加上下面这句代码，view就可以全屏布局
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
                }
                // 让修改生效
                window.setAttributes(lp);
            }
        }else {
            // For example, a universalWidth of 300 gives a window 240 px wide.
            getWindow().setLayout(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.8).intValue(), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
