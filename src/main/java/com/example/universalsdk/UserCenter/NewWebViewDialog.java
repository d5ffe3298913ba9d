/*
 * Shows a web page in a CommonDialog with a close button. Each call inflates a fresh layout, adds
 * a new JavaScript-enabled WebView and loads the URL. However the dialog is dismissed, that
 * WebView is destroyed and then the caller's callback runs with empty strings.
 */
package com.example.universalsdk.UserCenter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;

/**
 * 全屏网页弹窗,关闭后执行回调
 */
public class NewWebViewDialog {
    /**
     * The same context inflates the layout, builds the dialog and creates the WebView.
     */
    private Context context;

    public NewWebViewDialog(Context context) {
        this.context = context;
    }

    public void showNewWebViewDialog(String url, final CommonCallback callback) {
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "universal_new_webview_dialog"), null);
        final CommonDialog dialog = new CommonDialog(context, view, false, false);

        final WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        LinearLayout layout = view.findViewById(MResource.getIdByName(context, "id", "newWebView_layout"));
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);

        Button closeButton = view.findViewById(MResource.getIdByName(context, "id", "newWebView_closeButton"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here fires the listener below, so cleanup and the callback live in
                // one place.
                dialog.dismiss();
            }
        });
        // 关闭按钮和返回键都会关闭弹窗,关闭后执行回调
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The WebView is destroyed before the callback runs; the callback is called
                // without a null check, so callers must pass one.
                webView.destroy();
                callback.callback("", "");
            }
        });
        dialog.show();
    }
}
