/*
 * Shows a given view as a non-cancelable dialog placed at a fraction of the screen size, using the
 * "JuHe_AgeTips_Dialog" style looked up by name in the app's resources. The constructor only
 * stores the view and the position, and onCreate applies them to the window.
 */
package com.example.universalsdk.Juhe.View;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class JuHeAgeTips extends Dialog {
    private WindowManager.LayoutParams params;
    private Point windowSize = new Point();
    private Activity activity;
    /**
     * Horizontal position as a fraction of display width, like jh_y for height; both are unboxed
     * in onCreate, so neither may be null.
     */
    private Double jh_x;
    private Double jh_y;
    private View view;
    public JuHeAgeTips(Activity activity,View view,Double jh_x,Double jh_y) {
        super(activity,activity.getResources().getIdentifier("JuHe_AgeTips_Dialog","style", activity.getPackageName()));
        this.activity=activity;
        this.jh_x=jh_x;
        this.jh_y=jh_y;
        this.view=view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏导航栏和状态栏
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(view);
        this.setCancelable(false);
        Window window =this.getWindow();
        params=window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        // Touches outside the dialog reach the window underneath, and the dialog does not take key
        // focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Top-left gravity makes x and y offsets from the top-left corner of the screen.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        Display display = window.getWindowManager().getDefaultDisplay();
        windowSize.x = display.getWidth();
        windowSize.y = display.getHeight();
        Log.d("kxd", "windowSize.x = " + windowSize.x);
        Log.d("kxd", "windowSize.y = " + windowSize.y);
        // E.g. a 1080 px wide display with jh_x 0.5 puts the dialog's left edge at x = 540; the
        // int cast truncates any fraction.
        params.x=(int) (windowSize.x*jh_x);
        params.y=(int) (windowSize.y*jh_y);
        window.setAttributes(params);
    }
}
