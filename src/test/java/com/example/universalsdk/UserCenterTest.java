/*
 * Tests the floating icon and the user-centre web dialog it opens after a login: the icon's badge,
 * the signed URL the page loads, link handling, the JavaScript bridge methods the page calls,
 * WeChat sharing and the file chooser. logInGame initialises the SDK, registers and logs in a
 * player through LoginModelImpl and sets role and server ids that later appear in the URL; logIn
 * can be repeated to log back in after a bridge call logs out. Private SDK state is read by
 * reflection with read, and bridge methods are called by reflection through js, as the page's
 * script would call them.
 */
package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.User.Login.Presenter.OnLoginFinishedListener;
import com.example.universalsdk.UserCenter.Utils.UserCenterWebViewUtils;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;

public class UserCenterTest extends SdkTestBase {
    /**
     * Set by logInGame and logIn, then compared with the values found in page URLs.
     */
    private String userId, token;

    private static CommonStatus status() {
        return CommonStatus.getInstance();
    }

    private void logInGame() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        initSdk();
        userId = backend.register("player", "pw");
        logIn();
        status().role_id = "r1";
        status().server_id = "s1";
    }

    private void logIn() {
        LoginModelImpl model = new LoginModelImpl();
        // The token from this account login is kept so the URLs can be checked against it.
        token = model.getAccountLoginMapper("player", "pw", "3.8.0").getToken();
        // Finishes the login in the SDK; the listener ignores both outcomes, so a failure shows
        // only in later assertions.
        model.commonLoginStep3(userId, "player", token, game, new OnLoginFinishedListener() {
            public void onError(String e) { }
            public void onSuccess(String a, String u, String t) { }
        });
    }

    private Dialog tapFloat() {
        status().floatImage.performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Object read(Class<?> type, String name, Object owner) throws Exception {
        // getDeclaredField finds only fields declared on type itself, not inherited ones;
        // setAccessible opens private fields, and a null owner reads a static field, as in
        // weChatShare.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private boolean cornerShown() throws Exception {
        // The corner badge counts as shown while FloatImage's num field is above zero.
        return (int) read(FloatImage.class, "num", status().floatImage) > 0;
    }

    private WebView web(Dialog dialog, String layout) {
        // The dialog's layout holds the WebView as its first child.
        return (WebView) ((ViewGroup) dialog.findViewById(id(layout))).getChildAt(0);
    }

    private Uri url(Dialog dialog, String layout) {
        return Uri.parse(shadowOf(web(dialog, layout)).getLastLoadedUrl());
    }

    /** Calls the page's bridge as its JavaScript would. */
    private Dialog js(Dialog dialog, String method, String data) throws Exception {
        Object bridge = shadowOf(web(dialog, "userCenter_layout")).getJavascriptInterface("android");
        // Looks up a method taking one String, matching the single data argument of each bridge
        // call; a method declared only on a superclass would not be found.
        Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, data);
        return dialog;
    }

    private boolean shown(Dialog dialog) {
        // Checks the decor view rather than isShowing, because the centre can stay open but hidden
        // while another page covers it.
        return dialog.getWindow().getDecorView().isShown();
    }

    @Test
    public void floatIconOpensTheSignedUserCenter() throws Exception {
        logInGame();
        assertTrue(cornerShown());
        int[] badge = new int[2]; // the disc's colour, the number's colour
        // A Canvas that only records the colours of the circle and text calls, so the badge's disc
        // and number can be compared.
        status().floatImage.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                badge[0] = paint.getColor();
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                badge[1] = paint.getColor();
            }
        });
        assertNotEquals(badge[0], badge[1]);
        Dialog center = tapFloat();
        // Opening the centre clears the corner badge.
        assertFalse(cornerShown());
        assertTrue(shown(center));
        Uri url = url(center, "userCenter_layout");
        assertEquals("usercenter-test.example", url.getHost());
        // Name and expected value in pairs; child_user_id is expected to equal userId.
        String[] fields = {"role_id", "r1", "server_id", "s1", "app_id", "2001", "package_id", "1001",
                "token", token, "user_id", userId, "child_user_id", userId, "game_id", "1"};
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i], fields[i + 1], url.getQueryParameter(fields[i]));
        }
        String query = url.getEncodedQuery();
        // The sign is the last parameter: the MD5 of the encoded query before &sign= with the
        // secret appended, as 32 lowercase hex digits. %032x keeps leading zeros a BigInteger
        // would drop, and sign + 6 skips the six characters of &sign=.
        int sign = query.lastIndexOf("&sign=");
        byte[] md5 = MessageDigest.getInstance("MD5").digest((query.substring(0, sign) + "juhe-stand-in-secret").getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), query.substring(sign + 6));

        // the page's own https links stay in the view that holds the token and the bridge; others
        // open in the browser, and no plain http part loads into the page
        WebView web = web(center, "userCenter_layout");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient links = shadowOf(web).getWebViewClient();
        // false keeps the page's own https link in the WebView; true hands the other host to an
        // intent whose data is that URL, read back as the next started activity.
        assertFalse(links.shouldOverrideUrlLoading(web, "https://usercenter-test.example/bind"));
        assertTrue(links.shouldOverrideUrlLoading(web, "https://other.example/"));
        assertEquals("https://other.example/", shadowOf(game).getNextStartedActivity().getDataString());

        // a logged-out tap opens nothing; a new float icon the same day has no corner
        center.cancel();
        status().logout();
        // After logout, no dialog from the tap is showing.
        assertFalse(tapFloat().isShowing());
        // Clearing the float view lets the next initSdk build a new icon, waited for below.
        status().setFloatView(null);
        initSdk();
        waitFor(() -> status().getFloatView() != null);
        assertFalse(cornerShown());
    }

    @Test
    public void pageBridgeCalls() throws Exception {
        logInGame();
        // startSwitchUser closes the centre and logs out, adding a logout event.
        assertFalse(js(tapFloat(), "startSwitchUser", "{}").isShowing());
        assertFalse(status().getHasLogin());
        assertEquals("[init ok, logout]", events.toString());

        logIn();
        // A stored default that switchChildAccount must remove.
        SaveInfoUtils.getInstance().setDefaultSubAccount(userId, "sub1");
        assertFalse(js(tapFloat(), "switchChildAccount", "{}").isShowing());
        assertNull(SaveInfoUtils.getInstance().getDefaultSubAccount(userId));
        assertEquals("[init ok, logout, logout]", events.toString());

        assertFalse(js(tapFloat(), "closeDialog", "{}").isShowing());

        Dialog center = js(tapFloat(), "changeWindowSize", "{\"percent\":50}");
        assertTrue(shown(center));
        // percent 50 sets the dialog width to half the screen width with integer division, for
        // example 1080 pixels give 540.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels / 2, center.getWindow().getAttributes().width);

        // A page on the centre's own host opens in a new dialog that hides the centre and gets the
        // token added to its URL; closing it shows the centre again, while a page on another host
        // gets no query at all.
        js(center, "openNewWebPage", "https://usercenter-test.example/pay");
        Dialog page = ShadowDialog.getLatestDialog();
        assertFalse(shown(center));
        assertEquals(token, url(page, "newWebView_layout").getQueryParameter("token"));
        page.findViewById(id("newWebView_closeButton")).performClick();
        waitFor(() -> true);
        assertTrue(shown(center));
        js(center, "openNewWebPage", "https://other.example/");
        assertNull(url(ShadowDialog.getLatestDialog(), "newWebView_layout").getQuery());
    }

    @Test
    public void weChatShare() throws Exception {
        // The init answer carries a WeChat app id before logInGame initialises the SDK.
        backend.setInit("appid", "wx1");
        logInGame();
        Dialog center = tapFloat();
        String link = "{\"type\":2,\"shareType\":2,\"content\":\"come\",\"title\":\"Hero\",\"url\":\"https://game.example/\"}";
        js(center, "shareWeixi", link);
        // With no WeChat package installed, the share ends in a toast instead of an intent.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat installed, signed as the OpenSDK checks
        Object cert = read(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE", null);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert)};
        shadowOf(game.getPackageManager()).installPackage(weChat);

        js(center, "shareWeixi", link);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The request is rebuilt from the intent extras to read what was sent.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        // shareType 2 goes to a chat session and type 2 sends a web page whose title and
        // description are the title and content.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://game.example/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Hero: come", req.message.title + ": " + req.message.description);

        // replace changes both type and shareType from 2 to 1; the url holds no ":2".
        js(center, "shareWeixi", link.replace(":2", ":1")); // as text, to the timeline
        req = new SendMessageToWX.Req(shadowOf(game).getNextStartedActivity().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("come", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void fileChooserAnswersThePage() throws Exception {
        logInGame();
        WebView webView = web(tapFloat(), "userCenter_layout");
        Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> page = value -> answer[0] = value;
        Uri image = Uri.parse("content://media/1");

        // the game's onActivityResult passes on the request code and data
        webView.getWebChromeClient().onShowFileChooser(webView, page, null);
        // The request code the chooser was started with is the one handleWebViewImage must be
        // given back.
        int code = shadowOf(game).getNextStartedActivityForResult().requestCode;
        // A new UserCenterWebViewUtils still reaches the pending callback, so that callback is not
        // held by the instance that opened the chooser.
        new UserCenterWebViewUtils().handleWebViewImage(code, new Intent().setData(image));
        assertEquals(image, answer[0][0]);

        // backing out gives no data: the page still gets an answer
        webView.getWebChromeClient().onShowFileChooser(webView, page, null);
        // Null data resolves the callback with null rather than leaving the page waiting.
        new UserCenterWebViewUtils().handleWebViewImage(code, null);
        assertNull(answer[0]);
    }
}
