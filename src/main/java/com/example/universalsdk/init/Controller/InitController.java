/*
 * Runs the SDK start-up sequence. startUniversalSDKInit records the context, sizes the SDK windows
 * from the screen, loads the request URL map from assets and sets the device id on the caller's
 * thread. It then continues on the shared single-thread executor with channel parameters, the init
 * request and its follow-ups. The init response drives the floating view, the WeChat setup, an
 * activation request and either the success callback or an update screen. State is shared through
 * the CommonStatus, BuildParameters, SendHttp and SaveInfoUtils singletons, so readUrl must run
 * before any request that looks up a URL.
 */
package com.example.universalsdk.init.Controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;

import com.bytedance.hume.readapk.HumeSDK;
import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.FloatViewManager;
import com.example.universalsdk.Float.FloatWindowUtils;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.UserInfoManager.UserInfoManager;
import com.example.universalsdk.Utils.cpInfo.FileUtil;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.example.universalsdk.init.Mapper.InitMapper;
import com.example.universalsdk.init.Utils.DeviceInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitController {
  /**
   * Posts the activation request with the game's versionCode, UUID, device user name and system
   * version. If building or sending fails, the message is logged and the still-empty JSON object
   * is parsed, so the mapper holds only field defaults; the caller does not use the result.
   */
  private BaseMapper sendActiveRequest() {
    final DeviceInfo deviceInfo = new DeviceInfo();
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("active"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
         put("version_game",String.valueOf(CommonStatus.getInstance().getUniversalContext().getPackageManager().getPackageInfo(CommonStatus.getInstance().getUniversalContext().getPackageName(), 0).versionCode));
         put("uuid",deviceInfo.getUUID());
         put("device_user_name",deviceInfo.getDeviseUserName());
         put("version",deviceInfo.getSystemVersion());
      }}));
    } catch (Exception e) {
      Log.v("yzh",String.valueOf(e.getMessage()));
    }
    return new Gson().fromJson(jsonObject.toString(), BaseMapper.class);
  }
  /**
   * The clipboard is read on the UI thread, so this returns before the read happens. The first
   * clip item's text is parsed as a JSON object, and its user_id, if present, becomes the shared
   * share user id. Clipboard text that is not JSON, or a clip without text, throws inside the try
   * and is silently ignored.
   */
  private void getClipboardContentForShare(final Context context) {
    Activity activity = (Activity) context;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
          if (cmb != null) {
            ClipData cd = cmb.getPrimaryClip();
            if (cd != null) {
              ClipData.Item item = cd.getItemAt(0);
              if (item != null) {
                String copyContent = item.getText().toString();
                if (copyContent != null) {
                   Log.v("yzh", "粘贴板信息:" + copyContent);
                   JsonObject jsonObj = new Gson().fromJson(copyContent,JsonObject.class);
                   if (jsonObj.has("user_id")) {
                     CommonStatus.getInstance().shareUserId = jsonObj.get("user_id").getAsString();
                   }
                }
              }
            }
          }
        } catch(Exception e) {

        }
      }
    });
  }
  /**
   * Converts the screen size to dp and sizes the float and the window dimensions from the shorter
   * side. Example: 1080x2340 px at density 3 is 360x780 dp, so the screen is portrait. Half the
   * height, 390, exceeds 360, so the float gets 360*0.85 = 306 dp, the width 360*0.846 = 304.56 dp
   * and the height 304.56*0.97 ≈ 295.4 dp, each passed through dpToPx.
   */
  private void setScreenInfo(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    float density = metrics.density;
    // The int cast truncates, so fractional dp are dropped before the orientation comparison.
    int widthDp = (int)(width / density);
    int heightDp = (int)(height / density);

    if (heightDp > widthDp) {
      CommonStatus.getInstance().isVertical = true;
      int halfH = heightDp / 2;

      if (halfH > widthDp) {
        CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().dpToPx(widthDp * 0.85));
      } else {
        CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().dpToPx(halfH * 0.85));
      }
      CommonStatus.getInstance().universalWidth = CommonStatus.getInstance().dpToPx(widthDp * 0.846);
      CommonStatus.getInstance().universalHeight = CommonStatus.getInstance().dpToPx((widthDp * 0.846) * 0.97);
    } else {
      // Landscape mirrors the portrait case with the height as its base: 780x360 dp gives a 306 dp
      // float, a height of 360*0.82 = 295.2 dp and a width of 295.2*1.035 ≈ 305.5 dp.
      int halfW = widthDp / 2;

      if (halfW > heightDp) {
        CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().dpToPx(heightDp * 0.85));
      } else {
        CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().dpToPx(halfW * 0.85));
      }

      CommonStatus.getInstance().universalHeight = CommonStatus.getInstance().dpToPx(heightDp * 0.82);
      CommonStatus.getInstance().universalWidth = CommonStatus.getInstance().dpToPx((heightDp * 0.82) * 1.035);
    }
  }
  /**
   * Loads universalSDKURL.json from assets into a flat string map, then overwrites domain and
   * subDomain. Production hosts embed the app id, while any isDebug value other than false selects
   * the debug host and turns on debug mode.
   */
  private void readUrl(Context context) {
    // 获取assets流
    AssetManager assetManager = context.getAssets();
    // 获取assets下文件的流
    StringBuilder builder = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("universalSDKURL.json")))) {
      String str = null;
      while ((str = reader.readLine()) != null) {
        builder.append(str);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    HashMap<String, String> urlMap = getMap(builder.toString());
    if (urlMap.get("isDebug").equals("false")) {
      urlMap.put("domain", "https://sdk" + CommonStatus.getInstance().app_id + ".sdk-main.example/sdk.php/");
      urlMap.put("subDomain", "https://sdk" + CommonStatus.getInstance().app_id + ".sdk-backup.example/sdk.php/");
    } else {
      CommonStatus.getInstance().isDebugMode = true;
      urlMap.put("domain", "http://sdk-debug.example/sdk.php/");
      urlMap.put("subDomain", "http://sdk-debug.example/sdk.php/");
    }
      // Every later SendHttp request looks up its URL in this map, so this call has to come before
      // them.
      SendHttp.getInstance().setUrlMap(urlMap);
  }
  /**
   * Copies each top-level key of the JSON text into the map. A non-string value fails the cast and
   * ends the loop, returning only the entries read so far; invalid JSON returns an empty map.
   */
  private HashMap<String, String> getMap(String jsonString) {
    HashMap<String, String> map = new HashMap<>();
    try {
      JSONObject jsonObject = new JSONObject(jsonString);
      Iterator<String> iterator = jsonObject.keys();
      String key = null;
      String value = null;
      while (iterator.hasNext()) {
        key = iterator.next();
        value = (String) jsonObject.get(key);
        map.put(key, value);
      }
    } catch (Exception e) {
    }
    return map;
  }
  /**
   * Returns the cached device id when one is stored. Without phone-state permission it uses
   * ANDROID_ID. With that permission it tries the telephony device id and falls back to ANDROID_ID
   * when that call throws or returns null. The result is cached for later calls.
   */
  @SuppressLint("MissingPermission")
  private static String getDeviceId(Context context) {
    String deviceId =  SaveInfoUtils.getInstance().getDeviceId();
    if (deviceId != null) {
      return deviceId;
    } else {
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED) {
        deviceId =Settings.Secure.getString(context.getContentResolver(),
              Settings.Secure.ANDROID_ID);
        SaveInfoUtils.getInstance().setDeviceId(deviceId);
      } else {
         TelephonyManager phone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
          deviceId = phone.getDeviceId();
        } catch (Exception e) {
         deviceId = null;
        }
        if (deviceId == null) {
          deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        SaveInfoUtils.getInstance().setDeviceId(deviceId);
      }
    }
    return deviceId;
  }

    /**
     * Copies the channel values read by FileUtil into the shared request parameters, skipping null
     * or empty ones so any existing entries stay.
     */
    private void getMchProperties() {
      FileUtil fileUtil = new FileUtil();
      HashMap<String,String> map = BuildParameters.getInstance().getLocalMap();
      // 以下为商户渠道信息。
      String gameAppid = fileUtil.getGameAppid();
      String gameId = fileUtil.getGameId();
      String gameName = fileUtil.getGameName();
      String promoteAccount = fileUtil.getPromoteAccount();
      String promoteId = fileUtil.getPromoteId();
      if (!TextUtils.isEmpty(gameAppid)) {
        map.put("game_appid", gameAppid);
      }
      if (!TextUtils.isEmpty(gameId)) {
        map.put("game_id", gameId);
      }
      if (!TextUtils.isEmpty(gameName)) {
        map.put("game_name", gameName);
      }
      if (!TextUtils.isEmpty(promoteAccount)) {
        map.put("promote_account", promoteAccount);
      }
      if (!TextUtils.isEmpty(promoteId)) {
        map.put("promote_id", promoteId);
      }
    }
  /**
   * Posts the init request with the versionCode. On any exception the empty JSON object is parsed,
   * so the mapper carries its field defaults and the caller's status check decides the outcome.
   */
  private InitMapper getInitRequest() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("init"),BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
        put("version",String.valueOf(CommonStatus.getInstance().getUniversalContext().getPackageManager().getPackageInfo(CommonStatus.getInstance().getUniversalContext().getPackageName(), 0).versionCode));
      }}));
    } catch (Exception e) {
    }
    return new Gson().fromJson(jsonObject.toString(), InitMapper.class);
  }
  /**
   * Stores a non-empty channel returned by HumeSDK, then applies whichever channel is stored, so a
   * channel saved on an earlier launch still applies when the SDK returns none now. Because this
   * runs after getMchProperties, it replaces that method's promote_id.
   */
  private void getHumeInfo(Context context) {
    String humeChannelID = HumeSDK.getChannel(context);

    Log.v("wanNeng","humeChannelID:" + humeChannelID);

    if (!TextUtils.isEmpty(humeChannelID)) {
      SaveInfoUtils.getInstance().setHumeChannelId(humeChannelID);
    }

     String localHumeChannelID = SaveInfoUtils.getInstance().getHumeChannelId();

    Log.v("wanNeng","localHumeChannelID:" + localHumeChannelID);

    if (!TextUtils.isEmpty(localHumeChannelID)) {
      HashMap<String,String> map = BuildParameters.getInstance().getLocalMap();

      map.put("promote_id",localHumeChannelID);
    }

  }
  /**
   * The context must be an Activity, because later steps cast it to post work to the UI thread.
   * Both callbacks are called from the executor thread, not from the UI thread.
   */
  public void startUniversalSDKInit(final Context context, final CommonCallback successCallback, final CommonCallback failCallback) {
    CommonStatus.getInstance().setUniversalContext(context);
    setScreenInfo(context);
    readUrl(context);
    BuildParameters.getInstance().getLocalMap().put("device", getDeviceId(context));
    CommonStatus.getInstance().isFirstApp = SaveInfoUtils.getInstance().isFirstOpenApp();
     CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
      @Override
      public void run() {
         getMchProperties();

        String isHumeId = getIsHumeId(context);

        if (isHumeId != null && isHumeId.equals("true")) {
          Log.v("yzh", "open hume id");
          getHumeInfo(context);
        } else {
          Log.v("yzh", "close hume id");
        }
        UserInfoManager.getInstance().init(context);
        final InitMapper initRequest = getInitRequest();
        // Any status other than 1 ends start-up here with the server's message, and none of the
        // steps below run.
        if (initRequest.getStatus() != 1) {
          failCallback.callback(initRequest.getReturn_msg(),"");
        } else {
          CommonStatus.getInstance().setInitMapper(initRequest);
          LoadUrlBitMap loadUrlBitMap = new LoadUrlBitMap();
          // The logo is fetched synchronously on the executor thread and kept on the mapper.
          Bitmap bt = loadUrlBitMap.getHttpBitmap(initRequest.getLogo());
          initRequest.setHttpBitmap(bt);
          FloatViewManager.floatPercent = initRequest.getIcon_place();
          if (CommonStatus.getInstance().getFloatView() == null) {
              FloatWindowUtils.getInstance().initDebugPanelFloatWindow(CommonStatus.getInstance().getUniversalContext());
          }
          // Values other than 0 and 1 leave the corner flag as it was.
          if (initRequest.getActivity_swith() == 0) {
            WeiXinController.isShowCorner = false;
          } else if (initRequest.getActivity_swith() == 1) {
            WeiXinController.isShowCorner = true;
          }
          // The app id is assigned before initWeiXin because that method reads the static field.
          if (!initRequest.getAppid().isEmpty()) {
            WeiXinController.weiXinAppId = initRequest.getAppid();
            WeiXinController weiXinController = new WeiXinController();
            weiXinController.initWeiXin(context);
          }
          getClipboardContentForShare(context);//获取粘贴板
          // The activation request is sent only while the stored flag reports the app as not
          // active, and its result is not checked.
          if (!SaveInfoUtils.getInstance().isActive()) {
            sendActiveRequest();
          }
          // Version code 0 means there is no update, and success is reported at once. Otherwise
          // the success callback is held as the update screen's cancel callback, and
          // UniversalActivity opens on the UI thread, forced when the code is 1.
          if (initRequest.getVersion_code() == 0) {
            successCallback.callback("","");
          } else {
            UniversalActivity.cancelUpdateCallback = successCallback;
            CommonStatus.getInstance().setPage(CommonStatus.EnumPage.UpdatePage);
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(),UniversalActivity.class);
                intent.putExtra("url",initRequest.getVersion_url());
                intent.putExtra("content",initRequest.getVersion_content());
                intent.putExtra("title",initRequest.getVersion_title());
                if (initRequest.getVersion_code() == 1) {
                  intent.putExtra("isForce","1");
                } else {
                  intent.putExtra("isForce","0");
                }
                CommonStatus.getInstance().getUniversalContext().startActivity(intent);
              }
            });
          }
        }
      }
    });
  }
  /**
   * Scans the channel_config.xml asset for the Channel_WanNengHume element and returns its text,
   * keeping the last one if the element repeats. Returns null when the element is absent, the
   * asset cannot be opened or the XML fails to parse.
   */
  public String getIsHumeId(Context context) {
    try (InputStream inputStream = context.getAssets().open("channel_config.xml")) {
      // 初始化xml pull解析器
      XmlPullParser xmlParser = Xml.newPullParser();
      // 设置输入流和编码
      xmlParser.setInput(inputStream, "UTF-8");
      // 得到产生的事件类型
      int eventType = xmlParser.getEventType();
      String jsonValue = null;

      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            break;
          case XmlPullParser.START_TAG:
            // 得到元素的名字
            String name = xmlParser.getName();
            // nextText leaves the parser on the element's end tag, so the following next call
            // continues after that element.
            if (name.equals("Channel_WanNengHume")) {
              // 得到元素的值
              jsonValue = xmlParser.nextText();
            }
            break;
          case XmlPullParser.END_TAG:
            break;
          default:
            break;
        }

        // 开始下一个节点
        eventType = xmlParser.next();
      }

      return jsonValue;
    } catch (IOException | XmlPullParserException e) {
      e.printStackTrace();
    }

   return null;
  }
}
