/*
 * Adds a floating icon to the current Activity's content and opens the user center when it is
 * tapped while logged in. The shared instance posts all view work to the Activity's UI thread. It
 * registers the container and image in CommonStatus so other code can reach them. A badge is shown
 * when WeiXinController and SaveInfoUtils both say it is due.
 */
package com.example.universalsdk.Float;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UserCenter.UserCenterDialog;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;

/**
 * 悬浮球:加在游戏界面(Activity)的窗口内容上,点击打开用户中心
 */
public class FloatWindowUtils {
    private static FloatWindowUtils instance = null;

    public static FloatWindowUtils getInstance() {
        if (instance == null) {
            instance = new FloatWindowUtils();
        }
        return instance;
    }

    /**
     * 可在后台线程调用,界面操作转到context(必须是Activity)的UI线程。
     */
    public void initDebugPanelFloatWindow(final Context context) {
        // The cast throws ClassCastException if context is not an Activity, before anything is
        // posted.
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Icon side is 18% of universalFloat, truncated to an int; for example 500 gives
                // 90 pixels.
                int size = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.18).intValue();
                FloatWindowLayout layout = new FloatWindowLayout(activity);
                final FloatImage image = new FloatImage(activity);
                image.setImageDrawable(activity.getResources().getDrawable(MResource.getIdByName(activity, "drawable", "float_icon")));
                layout.addView(image, new FrameLayout.LayoutParams(size, size));

                // 左侧,距顶部为屏幕高度的floatPercent%
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
                // Multiplying before dividing keeps integer precision; a screen 1920 pixels tall
                // with floatPercent 50 gives a top margin of 960.
                params.topMargin = activity.getResources().getDisplayMetrics().heightPixels * FloatViewManager.floatPercent / 100;
                activity.addContentView(layout, params);

                // Stored in CommonStatus so other code can reach the container and the icon after
                // this method returns.
                CommonStatus.getInstance().setFloatView(layout);
                CommonStatus.getInstance().floatImage = image;

                // 有活动且今天还没显示过时显示红点
                if (WeiXinController.isShowCorner && SaveInfoUtils.getInstance().isTodayShowCorner()) {
                    image.showCorner();
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        image.hideCorner();
                        // A tap always clears the badge, but the user center only opens when
                        // CommonStatus reports a login.
                        if (CommonStatus.getInstance().getHasLogin()) {
                            new UserCenterDialog(context).showBaseUserCenterUrl();
                        }
                    }
                });
            }
        });
    }
}
