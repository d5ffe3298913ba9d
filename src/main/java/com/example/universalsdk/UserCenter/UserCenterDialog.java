/*
 * Shows the user-center web page in a left-anchored dialog and connects that page to the SDK.
 * showBaseUserCenterUrl builds a query string from the shared CommonStatus and BuildParameters
 * state, remembers the page's host, and passes the URL to showUserCenterDialogWithUrl, which
 * inflates the layout, sizes the window and calls setWebView. setWebView configures the WebView,
 * sends image picks to the host Activity, and routes deep links and foreign hosts to outside apps.
 * The page calls back through JSInterface to close or resize the dialog, log out, switch
 * sub-account, share or open a second page. Every JSInterface method uses baseUserCenterDialog,
 * and isUserCenterUrl uses userCenterHost, so showBaseUserCenterUrl must have run first.
 */
package com.example.universalsdk.UserCenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonDialog;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UserCenter.Utils.UserCenterWebViewUtils;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterDialog {
    /**
     * Set on each showUserCenterDialogWithUrl call; the JS callbacks cancel, hide, resize and
     * reshow whichever dialog it last holds.
     */
    private CommonDialog baseUserCenterDialog;
    private Context context;
    /**
     * Host of the chosen user-center base URL; it stays null until showBaseUserCenterUrl runs, and
     * until then isUserCenterUrl rejects every URL.
     */
    private String userCenterHost;


    public UserCenterDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds the signed-in user's query from role, server, app, package, token and user ids, then
     * opens it in the dialog; the callback passed on does nothing when the dialog is cancelled.
     */
    public void showBaseUserCenterUrl() {
        HashMap buildParameterMap = new HashMap<>();

        // A failed resource lookup is swallowed here, and the extend entries put before the
        // failure are still sent.
        JSONObject extend = new JSONObject();
        try {
            extend.put("sdk_version", context.getResources().getString(MResource.getIdByName(context, "string", "version")));
            extend.put("placing", CommonStatus.getInstance().isVertical);
            extend.put("isApp", true);
        } catch (Exception e) {

        }
        buildParameterMap.put("extend", extend.toString());

        buildParameterMap.put("role_name", CommonStatus.getInstance().role_name);
        buildParameterMap.put("role_id", CommonStatus.getInstance().role_id);
        buildParameterMap.put("server_name", CommonStatus.getInstance().server_name);
        buildParameterMap.put("server_id", CommonStatus.getInstance().server_id);
        buildParameterMap.put("promote_id", BuildParameters.getInstance().getLocalMap().get("promote_id"));
        buildParameterMap.put("app_id", CommonStatus.getInstance().app_id);
        buildParameterMap.put("package_id", CommonStatus.getInstance().package_id);
        buildParameterMap.put("token", CommonStatus.getInstance().getUserToken());
        buildParameterMap.put("user_id", CommonStatus.getInstance().mainUserId);
        buildParameterMap.put("child_user_id", CommonStatus.getInstance().getUserInfo().getId());
        buildParameterMap.put("sdk_version", CommonStatus.getInstance().sdk_version);
        buildParameterMap.put("game_id", BuildParameters.getInstance().getLocalMap().get("game_id"));
        buildParameterMap.put("type", "sdk");

        String urlStr = "";

        // The debug flag selects the test host over the live one; both end in "?", so the built
        // parameters can be appended directly.
        if(CommonStatus.getInstance().isDebugMode){
            urlStr = "https://usercenter-test.example/?";
        }else{
            urlStr = "https://usercenter.example/?";
        }

        // Only the host is kept, so that later navigations and openNewWebPage can tell user-center
        // pages apart from other sites.
        userCenterHost = Uri.parse(urlStr).getHost();

        // The string is cut at the first "?", so the log line keeps the base address and drops the
        // parameters with the token.
        urlStr += JuheBuildParameters.startBuildParameter(buildParameterMap);
        // 只记录地址部分，参数中含有token
        Log.v("usersdk", "userCenter url:" + urlStr.substring(0, urlStr.indexOf('?') + 1));

        showUserCenterDialogWithUrl(urlStr, new CommonCallback() {
            @Override
            public void callback(String result, String code) {
            }
        });
    }

    /**
     * 显示url对应的页面
     *
     * @param url
     */
    private void showUserCenterDialogWithUrl(String url, CommonCallback commonCallback) {

        // The layout must contain a LinearLayout with id userCenter_layout, because setWebView
        // adds the WebView into it.
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "universal_user_center_dialog"), null);
        baseUserCenterDialog = new CommonDialog(context, dialogLayout, true, false);
        // Left gravity pins the dialog to the screen's left edge; the width is set below, after
        // show().
        baseUserCenterDialog.getWindow().setGravity(Gravity.LEFT);
        setWebView(dialogLayout, url, context);
        // Only cancel, not dismiss or hide, reaches the caller's callback, and it passes empty
        // result and code strings.
        baseUserCenterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                commonCallback.callback("", "");
            }
        });
        baseUserCenterDialog.show();

        // The window size is set after show(); the width is a fraction of the display and the
        // height is always the full display height.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        // A landscape display of 1920x1080 gives a 1344x1080 window (70%); a portrait display of
        // 1080x2340 gives 864x2340 (80%).
        if (width >= height) {
            baseUserCenterDialog.getWindow().setLayout((int) (width * 0.7), height);
        } else {
            baseUserCenterDialog.getWindow().setLayout((int) (width * 0.8), height);
        }

        // On Android P and later, lets the dialog window lay out beyond the normal limits while
        // keeping it out of the display cutout.
        setDialogAndroidP(baseUserCenterDialog);
    }

    /**
     * Opens a system chooser for any image; the context must be an Activity, and the pick comes
     * back to that Activity's onActivityResult with request code 15.
     */
    private void selectImage(Context context) {
        Intent i = new Intent(
                Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = Intent.createChooser(i,
                "Image Chooser");
        ((Activity) context).startActivityForResult(chooserIntent, 15);

    }

    /**
     * Builds the WebView inside v, fills the container, applies the settings, exposes JSInterface
     * as "android" and loads url; the second WebViewClient set below replaces the first.
     */
    public void setWebView(View v, String url, Context context) {
        LinearLayout layout = v.findViewById(MResource.getIdByName(context, "id", "userCenter_layout"));
        WebView mWebView = new WebView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mWebView.setLayoutParams(lp);
        // The mixed-content mode is only set when the SDK level is above 21.
        if (Build.VERSION.SDK_INT > 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setBlockNetworkImage(false);
        layout.addView(mWebView);
        setting(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Page scripts reach the bridge as window.android; its methods run on a WebView thread
        // rather than the UI thread.
        mWebView.addJavascriptInterface(new JSInterface(), "android");
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        mWebView.loadUrl(url);
        // Each file-chooser entry point stores the page's callback in a static field of
        // UserCenterWebViewUtils, so the image result can be handed back once the Activity
        // receives it.
        mWebView.setWebChromeClient(new WebChromeClient() {

            // The openFileChooser overloads carry no @Override; older WebView versions find them
            // by signature and pass a single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                UserCenterWebViewUtils
                        .mUploadCallbackBelow = uploadMsg;
                selectImage(context);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                UserCenterWebViewUtils
                        .mUploadCallbackBelow = uploadMsg;
                selectImage(context);
            }

            // Returning true tells the WebView the app owns this request and will complete
            // filePathCallback itself.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                UserCenterWebViewUtils.mUploadCallbackAboveL = filePathCallback;
                selectImage(context);
                return true;
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                UserCenterWebViewUtils
                        .mUploadCallbackBelow = uploadMsg;
                selectImage(context);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the weixin app is missing, a notice is shown whose callback opens the app's
                // download page in a browser; true is returned either way, so the WebView never
                // loads the scheme URL.
                if (url.startsWith("weixin://")) {
                    if (isWeixinAvilible(context)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    } else {

                        NoticeDialog.getInstance().showDialog(context, "未安装微信！", new CommonCallback() {
                            @Override
                            public void callback(String result, String code) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("https://weixin.qq.com"));
                                intent.setAction(Intent.ACTION_VIEW);
                                context.startActivity(intent);
                            }
                        });
                    }
                    return true;
                }

                else if(url.startsWith("alipays:") || url.startsWith("alipay")){
                    // There is no install check for alipay links; an exception from startActivity,
                    // such as no app to handle the URL, triggers the notice and a download link
                    // instead.
                    try {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    }
                    catch (Exception e) {
                        NoticeDialog.getInstance().showDialog(context, "未安装支付宝！", new CommonCallback() {
                            @Override
                            public void callback(String result, String code) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("https://d.alipay.com"));
                                intent.setAction(Intent.ACTION_VIEW);
                                context.startActivity(intent);
                            }
                        });
                    }
                    return true;
                }

                // 其他站点的页面不带token和JS接口，交给浏览器打开
                else if (!isUserCenterUrl(url)) {
                    // The page opens in an outside viewer, so it never runs in this WebView with
                    // the "android" bridge.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                // Returning the base result, false, lets the WebView load the user-center page
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Does nothing below Android P or when the dialog or its window is null.
     */
    private void setDialogAndroidP(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dialog == null || dialog.getWindow() == null) {
                return;
            }
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            dialog.getWindow().setAttributes(lp);

        }
    }

    /**
     * Enables JavaScript and DOM storage, which the page and the bridge rely on, keeps built-in
     * zoom without its on-screen buttons, and loads without the cache.
     */
    private void setting(WebView mWebView) {
        WebSettings seting = mWebView.getSettings();
        seting.setUseWideViewPort(true);//任意分辨率
        seting.setLoadWithOverviewMode(true);
        seting.setJavaScriptEnabled(true);
        seting.setJavaScriptCanOpenWindowsAutomatically(true);
        seting.setAllowFileAccess(true);
        seting.setSupportZoom(true);
        seting.setBuiltInZoomControls(true);
        seting.setUseWideViewPort(true);
        seting.setSupportMultipleWindows(false);
        seting.setAppCacheEnabled(true);

        seting.setDomStorageEnabled(true);
        seting.setGeolocationEnabled(true);
        seting.setAppCacheMaxSize(Long.MAX_VALUE);
        seting.setDisplayZoomControls(false);
        seting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        seting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Matches only https URLs whose host equals userCenterHost, ignoring case.
     */
    private boolean isUserCenterUrl(String url) {
        if (url == null || userCenterHost == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && userCenterHost.equalsIgnoreCase(uri.getHost());
    }

    /*判断是否安装微信*/
    private boolean isWeixinAvilible(Context context) {
        // Scans every installed package for the weixin package name; if getInstalledPackages
        // returns null, the app is treated as not installed.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /*供网页调用的JS接口*/
    private final class JSInterface {

        /*退出登录*/
        @JavascriptInterface
        public void startSwitchUser(String data) {
            Log.v("usersdk", "发送退出"+data);
            // Cancelling fires the OnCancelListener first; the JSON payload is parsed but not
            // used.
            baseUserCenterDialog.cancel();

            Map result = new Gson().fromJson(data, Map.class);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // CommonStatus.logout runs before the game's Logout callback, and both are
                    // posted to the UI thread of the Activity context.
                    CommonStatus.getInstance().logout();
                    CommonStatus.getInstance().getLoginCallback().Logout();
                }
            });
        }

        /*微信分享*/
        @JavascriptInterface
        public void shareWeixi(String data){
            Log.v("usersdk", "微信分享："+data);

            Map result = new Gson().fromJson(data, Map.class);

            WeiXinController weiXinController = new WeiXinController();
            // Gson parses JSON numbers into Double, so the casts hold for numeric type and
            // shareType; if content, title or url is missing, toString throws a
            // NullPointerException.
            weiXinController.shareWeiXinContent(context,  (Double)result.get("type") , (Double)result.get("shareType"), result.get("content").toString(), result.get("title").toString(), result.get("url").toString());

        }

        @JavascriptInterface
        public void switchChildAccount(String data){
            Log.v("usersdk", "切换小号");
            // The sub-account flag is set and the saved default sub-account for the main user is
            // cleared before Logout, so the next login can pick a different sub-account.
            CommonStatus.getInstance().isSubAccountLogin = true;
            baseUserCenterDialog.cancel();

            SaveInfoUtils.getInstance().removeDefaultSubAccount(CommonStatus.getInstance().mainUserId);

            CommonStatus.getInstance().getLoginCallback().Logout();
        }

        /*退出界面,关闭web*/
        @JavascriptInterface
        public void closeDialog(String data){
            Log.v("usersdk", "关闭窗口");
            // cancel() also fires the OnCancelListener passed to showUserCenterDialogWithUrl.
            baseUserCenterDialog.cancel();
        }

         /*改变窗口大小*/
        @JavascriptInterface
        public void changeWindowSize(String data){
            Log.v("usersdk", "改变窗口大小");

            // percent must be a JSON number; a missing key makes the cast produce null and
            // intValue throw a NullPointerException.
            Map result = new Gson().fromJson(data, Map.class);

            // Gson将JSON数字解析为Double
            int percent = ((Number)result.get("percent")).intValue();

            ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The new width is a percentage of the display width, and the height is reset
                    // to the full display height.
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(outMetrics);

                    int width = outMetrics.widthPixels;
                    int height = outMetrics.heightPixels;

                    // For example, percent 50 on a 2000-pixel-wide display gives a width of 1000;
                    // a value such as 50.5 is cut to 50 before this step.
                    baseUserCenterDialog.getWindow().setLayout((int) (width * percent * 0.01), height);

                }
            });
        }

        @JavascriptInterface
        public void openNewWebPage(String url){
            Log.v("usersdk", "打开新web窗口");
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Uses the same parameters as showBaseUserCenterUrl, except that extend forces placing
            // to true and adds isOpen, because the orientation was just switched to portrait.
            HashMap buildParameterMap = new HashMap<>();
            JSONObject extend = new JSONObject();
            try {
                extend.put("sdk_version", context.getResources().getString(MResource.getIdByName(context, "string", "version")));
                extend.put("placing", true);
                extend.put("isApp", true);
                extend.put("isOpen", true);
            } catch (Exception e) {
            }
            buildParameterMap.put("extend", extend.toString());

            buildParameterMap.put("role_name", CommonStatus.getInstance().role_name);
            buildParameterMap.put("role_id", CommonStatus.getInstance().role_id);
            buildParameterMap.put("server_name", CommonStatus.getInstance().server_name);
            buildParameterMap.put("server_id", CommonStatus.getInstance().server_id);
            buildParameterMap.put("promote_id", BuildParameters.getInstance().getLocalMap().get("promote_id"));
            buildParameterMap.put("app_id", CommonStatus.getInstance().app_id);
            buildParameterMap.put("package_id", CommonStatus.getInstance().package_id);
            buildParameterMap.put("token", CommonStatus.getInstance().getUserToken());
            buildParameterMap.put("user_id", CommonStatus.getInstance().mainUserId);
            buildParameterMap.put("child_user_id", CommonStatus.getInstance().getUserInfo().getId());
            buildParameterMap.put("sdk_version", CommonStatus.getInstance().sdk_version);
            buildParameterMap.put("game_id", BuildParameters.getInstance().getLocalMap().get("game_id"));
            buildParameterMap.put("type", "sdk");

            String newUrl;
            // Only user-center https URLs get the parameters with the token appended after "?";
            // any other URL is passed on unchanged.
            if (isUserCenterUrl(url)) {
                newUrl = url + "?";
                newUrl += JuheBuildParameters.startBuildParameter(buildParameterMap);
            } else {
                newUrl = url;
            }

            // 只记录地址部分，参数中含有token
            Log.v("usersdk", "newWeb url:" + url);
            // A final copy is needed because the Runnable below captures it.
            final String originalUrl = newUrl;

            ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // hide() keeps the dialog and its WebView state so it can be shown again, and
                    // unlike cancel it does not fire the OnCancelListener.
                    baseUserCenterDialog.hide();

                    NewWebViewDialog newWebViewDialog = new NewWebViewDialog(context);

                    // When the new page's dialog reports back, landscape is restored unless the
                    // game runs vertically, and the hidden user-center dialog is shown again.
                    newWebViewDialog.showNewWebViewDialog(originalUrl, new CommonCallback() {
                        @Override
                        public void callback(String result, String code) {

                            ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!CommonStatus.getInstance().isVertical){
                                        Log.v("usersdk", "返回竖屏");
                                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                                    }
                                    // The dialog is shown again in both orientations, so the user
                                    // returns to the same page.
                                    baseUserCenterDialog.show();
                                }
                            });

                        }
                    });
                }
            });

        }


    }
}
