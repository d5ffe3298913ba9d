/*
 * Tests real-name verification, order creation and query, and the age-tips and promotion features
 * run against the backend after init. Real-name tests log in with logIn, fill the verify page's
 * two edit fields through field and check both the callback event and the user record fetched
 * straight from the backend with userInfoAt. The age-tips tests follow the small tips window the
 * login and sub-account pages show and the centred page its icon opens, and the promotion tests
 * watch which drawable the float icon shows.
 */
package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.Juhe.Controller.JuHePromotionController;
import com.example.universalsdk.Juhe.View.JuHeAgeView;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Pay.Controller.PaymentController;
import com.example.universalsdk.Pay.Mapper.OrderMapper;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Model.Impl.LoginModelImpl;
import com.example.universalsdk.User.Login.Presenter.OnLoginFinishedListener;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.VerifyStringUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

public class VerifyOrderJuHeTest extends SdkTestBase {

    @Test
    public void realNameCheckPostsTheIdReloadsTheUserAndTellsTheVerifyCallback() throws Exception {
        String userId = logIn();
        CommonStatus status = CommonStatus.getInstance();
        // The callback records its arguments in events so the reported login can be checked.
        status.setVerifyIDCallback(new UniversalLoginCallback() {
            @Override
            public void LoginSuccess(String account, String token, String user_id) {
                events.add("verified:" + account + ":" + token + ":" + user_id);
            }

            @Override
            public void Logout() {
            }
        });
        UserInfoMapper before = status.getUserInfo();
        UniversalActivity screen = openScreen(CommonStatus.EnumPage.VerifyIdPage);

        // The page's layout takes the SDK's universal width and height.
        ViewGroup.LayoutParams size = view(screen, "commonVerifyId_layout").getLayoutParams();
        assertEquals(status.universalWidth, size.width);
        assertEquals(status.universalHeight, size.height);
        field(screen, "commonVerifyId_realNameEdit").setText("张三");
        field(screen, "commonVerifyId_idCardEdit").setText("11010119900307451X");
        view(screen, "commonVerifyId_button").performClick();
        waitFor(() -> screen.isFinishing());

        assertEquals("verified:player01:" + status.getUserToken() + ":" + userId, events.get(0));
        // A new UserInfoMapper replaces the one held before, showing the user was loaded again.
        assertNotSame(before, status.getUserInfo());
        assertEquals(userId, status.getUserInfo().getId());
        assertEquals("11010119900307451X", userInfoAt(userId).getString("idcard"));
        assertEquals("张三", userInfoAt(userId).getString("real_name"));
    }

    @Test
    public void aWrongLengthIdSendsNothingAndAServerFailureShowsItsMessage() throws Exception {
        String userId = logIn();
        UniversalActivity screen = openScreen(CommonStatus.EnumPage.VerifyIdPage);
        field(screen, "commonVerifyId_realNameEdit").setText("张三");
        // 17 characters are refused with notice_idcard and nothing is stored, while the 18 above
        // and the 15 below are sent.
        field(screen, "commonVerifyId_idCardEdit").setText("11010119900307451");
        view(screen, "commonVerifyId_button").performClick();
        waitFor(() -> true);
        assertEquals(string("notice_idcard"), notice());
        tapNoticeOk();
        assertEquals("", userInfoAt(userId).getString("idcard"));

        // An unknown main user id makes the backend refuse, and its message is shown unchanged.
        CommonStatus.getInstance().mainUserId = "no-such-user";
        field(screen, "commonVerifyId_idCardEdit").setText("110101900307451");
        view(screen, "commonVerifyId_button").performClick();
        waitFor(() -> notice() != null);
        assertEquals("用户不存在", notice());
        assertFalse(screen.isFinishing());

        // closed before the answer: the check is still made, and nothing crashes
        tapNoticeOk();
        CommonStatus.getInstance().mainUserId = userId;
        // Leaving before the reply: the helper's result is empty, the id is still stored, and the
        // verify callback never fires.
        assertEquals(Collections.emptyList(), leaveBeforeTheReply(view(screen, "commonVerifyId_button")));
        assertEquals("110101900307451", userInfoAt(userId).getString("idcard"));
        assertTrue(events.isEmpty());

        // a real name is two to twenty Chinese characters
        assertNull(VerifyStringUtils.verifyHans("张三"));
        // A Latin-letter name is refused with notice_realName.
        assertEquals(string("notice_realName"), VerifyStringUtils.verifyHans("Zhang San"));
    }

    @Test
    public void anOrderIsCreatedAndQueried() {
        logIn();
        PaymentController payment = new PaymentController();
        OrderMapper order = payment.sendSpendAdd("p1", "6.00", "60 gems", "60 gems", "r1", "Hero", "s1", "Server 1", "game-order-1");
        // Both calls answer status 1; the query of the fresh order returns the backend's own
        // message.
        assertEquals(1, order.getStatus());

        BaseMapper state = payment.sendQueryOrder(order.getOrder_number());
        assertEquals(1, state.getStatus());
        assertEquals("未支付", state.getReturn_msg());
    }

    @Test
    public void theLoginPageShowsTheAgeTipsIconWhichOpensTheCentredContent() {
        initSdk();
        CommonStatus status = CommonStatus.getInstance();
        // app_id comes from the init answer.
        assertEquals("2001", status.app_id);
        UniversalActivity screen = openScreen(CommonStatus.EnumPage.LoginPage);
        waitFor(() -> status.tips != null);
        assertTrue(status.tips.isShowing());
        WindowManager.LayoutParams at = status.tips.getWindow().getAttributes();
        Display display = screen.getWindowManager().getDefaultDisplay();
        // The tips window sits at 5% of the display width and 10% of its height, truncated: on
        // 1080 by 1920, x is 54 and y is 192.
        assertEquals((int) (display.getWidth() * 0.05), at.x);
        assertEquals((int) (display.getHeight() * 0.1), at.y);

        // The content view's first child is the frame, and its first child is the icon, 48 pixels
        // wide.
        ViewGroup frame = (ViewGroup) ((ViewGroup) status.tips.findViewById(android.R.id.content)).getChildAt(0);
        ImageView icon = (ImageView) frame.getChildAt(0);
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        icon.performClick();
        waitFor(() -> true);
        View root = topPage(screen).getView();
        assertTrue(topPage(screen) instanceof JuHeAgeView);
        View parent = view(screen, "universal_content");
        // Equal margins on each side: the parent width is twice the left offset plus the page
        // width, so the age page is centred; the height is checked the same way.
        assertEquals(parent.getWidth(), 2 * root.getLeft() + root.getWidth());
        assertEquals(parent.getHeight(), 2 * root.getTop() + root.getHeight());
        assertEquals("http://juhe-debug.example/age_tips.html",
                shadowOf((WebView) root.findViewById(id("juHe_age_webView"))).getLastLoadedUrl());

        root.findViewById(id("jeHe_age_view_close_button")).performClick();
        waitFor(() -> true);
        // Closing removes the age page from the top of universal_content.
        assertFalse(topPage(screen) instanceof JuHeAgeView);
    }

    @Test
    public void aFailedQueryShowsNoIconAndTheSubAccountPageShowsItToo() {
        initSdk();
        // A failed age-tips query leaves tips null on the login page.
        backend.setAgeTips(false);
        openScreen(CommonStatus.EnumPage.LoginPage);
        assertNull(CommonStatus.getInstance().tips);

        backend.setAgeTips(true);
        // The sub-account page also queries and shows the tips window once the query succeeds.
        openScreen(CommonStatus.EnumPage.SubAccountSystem);
        waitFor(() -> CommonStatus.getInstance().tips != null && CommonStatus.getInstance().tips.isShowing());
    }

    @Test
    public void anActivePromotionSwapsTheFloatIcon() {
        initSdk();
        waitFor(() -> CommonStatus.getInstance().floatImage != null);
        backend.setPromotion(true);
        // With the promotion active, the float icon switches to the hongbao_logo drawable.
        new JuHePromotionController().startHongBaoLogoLogic("Server 1", "s1", "r1", "Hero");
        waitFor(this::showsHongBao);
    }

    @Test
    public void anInactivePromotionIsAskedOnceMoreAfterTenSeconds() throws Exception {
        initSdk();
        waitFor(() -> CommonStatus.getInstance().floatImage != null);
        // start is taken just before the first query; a second query is expected no sooner than 10
        // seconds later.
        long start = System.currentTimeMillis();
        new JuHePromotionController().startHongBaoLogoLogic("Server 1", "s1", "r1", "Hero");
        // Two seconds with the promotion off leave the icon unchanged.
        Thread.sleep(2000);
        waitFor(() -> true);
        assertFalse(showsHongBao());

        backend.setPromotion(true);
        // Sleeps until 9 seconds after start, then waits, so an icon change first seen at 10
        // seconds or later shows the second query was delayed; for example, 2.1 seconds in, it
        // sleeps 6.9.
        Thread.sleep(Math.max(0, start + 9000 - System.currentTimeMillis()));
        waitFor(this::showsHongBao);
        assertTrue(System.currentTimeMillis() - start >= 10000);
    }

    private boolean showsHongBao() {
        // Compares the resource the icon's drawable was created from with the hongbao_logo
        // drawable's id.
        return shadowOf(CommonStatus.getInstance().floatImage.getDrawable()).getCreatedFromResId()
                == game.getResources().getIdentifier("hongbao_logo", "drawable", game.getPackageName());
    }

    private String logIn() {
        initSdk();
        // Cleared after initSdk so each test sees only the events that follow the login.
        events.clear();
        backend.register("player01", "pass1234");
        // The user id and token from the account login go to commonLoginStep3, which finishes the
        // login in the SDK.
        AccountLoginMapper login = new LoginModelImpl().getAccountLoginMapper("player01", "pass1234", "3.8.0");
        new LoginModelImpl().commonLoginStep3(login.getUser_id(), "player01", login.getToken(), game, new OnLoginFinishedListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String account, String user_id, String token) {
            }
        });
        return login.getUser_id();
    }

    private EditText field(UniversalActivity screen, String fragmentId) {
        // Each verify field is a fragment wrapping an edit layout, so its EditText is looked up
        // inside that view by commonViewEdit_edit.
        return view(screen, fragmentId).findViewById(id("commonViewEdit_edit"));
    }

    private JSONObject userInfoAt(String userId) {
        // Reads the user record straight from the backend through SendHttp, without the UI.
        return SendHttp.getInstance().startPost("user/user_info", "user_id=" + userId);
    }

    private Fragment topPage(UniversalActivity screen) {
        // The fragment in universal_content is the page shown on top.
        return screen.getSupportFragmentManager().findFragmentById(id("universal_content"));
    }
}
