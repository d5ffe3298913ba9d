/*
 * Wraps the WeChat open SDK for sharing: initWeiXin creates and registers a static API handle from
 * the static app id, and shareWeiXinContent uses that handle to send a text or webpage message to
 * a chosen scene. The app id must be assigned before initWeiXin runs, and initWeiXin must have
 * created the handle before sharing, otherwise sharing does nothing.
 */
package com.example.universalsdk.WeiXin.Controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinController {
  /**
   * Static, so a handle registered through one instance serves shares made through any other
   * instance.
   */
  private static IWXAPI api;
  /**
   * Assigned by the init flow from the server's app id; while it is empty, both initWeiXin and
   * shareWeiXinContent do nothing.
   */
  public static String weiXinAppId = "";
  public static boolean isShowCorner = false;
  public static boolean isFirstCorner;
  public void initWeiXin(Context context){
    if (!weiXinAppId.isEmpty()) {
      api = WXAPIFactory.createWXAPI(context, weiXinAppId, true);
      api.registerApp(weiXinAppId);
    }
  }
  public void shareWeiXinContent(final Context context,double type,double shareType,String desc,String title,String link){
    if (!weiXinAppId.isEmpty() && api != null) {
      // When the client app is missing, only a toast is shown on the UI thread, which requires the
      // context to be an Activity for this cast.
      if (!api.isWXAppInstalled()) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(context,"您还未安装微信客户端",Toast.LENGTH_SHORT).show();
          }
        });
      } else {
        Log.v("yzh",weiXinAppId);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "3975";
        // map the selected share target to the SDK scene value
        if (shareType == 2) {
          req.scene = SendMessageToWX.Req.WXSceneSession;
        } else  if (shareType == 3) {
          req.scene = SendMessageToWX.Req.WXSceneFavorite;
        } else  if (shareType == 4) {
          req.scene = SendMessageToWX.Req.WXSceneSpecifiedContact;
        }  else  if (shareType == 5) {
          req.scene = SendMessageToWX.Req.WXSceneStatus;
        } else {
          req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // Type 2 sends a webpage card built from link, title and desc; any other type sends desc
        // as plain text, with title as the message description.
        if (type == 2) {
           WXWebpageObject webpage = new WXWebpageObject();
           webpage.webpageUrl = link;
           WXMediaMessage msg = new WXMediaMessage(webpage);
           msg.title = title;
           msg.description = desc;
           req.message = msg;
        } else {
          WXTextObject textObj = new WXTextObject();
          textObj.text= desc;
          WXMediaMessage msg = new WXMediaMessage(textObj);
          msg.description = title;
          req.message = msg;
        }
        api.sendReq(req);
      }
    }
  }
}
