/*
 * Delivers the result of a file-chooser activity to whichever pending WebView upload callback is
 * set, trying the array-based one first. A callback is stored in one of the static fields before
 * the chooser starts. The returned request code and Intent then go to handleWebViewImage, which
 * answers that callback once and clears it.
 */
package com.example.universalsdk.UserCenter.Utils;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;

public class UserCenterWebViewUtils {

    /**
     * Static, so whichever instance handles the activity result sees the callback stored
     * elsewhere; it is set back to null after each answer.
     */
    public static ValueCallback<Uri[]> mUploadCallbackAboveL;
    public static ValueCallback<Uri> mUploadCallbackBelow;

    /**
     * Only one callback is answered per call; when both fields are null the result is ignored.
     */
    public void handleWebViewImage(int requestCode, Intent data) {
        if (mUploadCallbackAboveL != null) {
            chooseAbove(requestCode, data);
        } else if (mUploadCallbackBelow != null) {
            chooseBelow(requestCode, data);
        }
    }

    private void chooseBelow(int requestCode, Intent data) {
        Log.e("yzh", "返回调用方法--chooseBelow");
        // Any request code other than 15, a null Intent or a null Uri all answer with null, so the
        // pending upload always gets a reply.
        if (15 == requestCode) {
            if (null != data) {
                Uri result = data.getData();
                if (null != result) {
                    Log.e("yzh", "系统返回URI：" + result.toString());
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            } else {
                mUploadCallbackBelow.onReceiveValue(null);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        // Cleared after answering so a later result cannot invoke the same callback a second time.
        mUploadCallbackBelow = null;
    }


    private void chooseAbove(int requestCode, Intent data) {
        Log.e("yzh", "返回调用方法--chooseAbove:" + requestCode);
        if (15 == requestCode) {
            if (null != data){
                Uri result = data.getData();
                if (result != null) {
                    // The single chosen Uri is wrapped in a one-element array, since this callback
                    // type takes an array.
                    Uri[] uris = { result };
                    for (int i = 0; i < uris.length; i++) {
                        Log.e("yzh", "系统返回URI：" + uris[i].toString());
                    }
                    mUploadCallbackAboveL.onReceiveValue(uris);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }


}
