package com.example.universalsdk;

import static android.Manifest.permission.*;
import static android.os.Environment.*;
import static com.example.universalsdk.Common.CommonStatus.EnumPage.*;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class LoginTest extends SdkTestBase {
    /**
     * Granted by start before init, because saved accounts live on external storage.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private static final String ACCOUNT = "userLogin_accountEdit", PASS = "userLogin_passEdit", SMS = "smsLogin_phoneEdit";
    private UniversalActivity screen;

    private void start() {
        shadowOf(game.getApplication()).grantPermissions(STORAGE);
        initSdk();
    }

    // account, password pairs (last newest), loaded as the game does
    private void store(String... pairs) throws Exception {
        // Pairs are read two at a time; an odd count throws on pairs[i + 1]. For
        // ("a","1","b","2"), "a" is saved first and "b" last.
        for (int i = 0; i < pairs.length; i += 2) {
            SaveInfoUtils.getInstance().SaveAccountInfo(pairs[i], pairs[i + 1]);
            // Spacing the saves a few milliseconds apart lets later pairs count as newer.
            Thread.sleep(5);
        }
        // Pushes the saved list into CommonStatus as the game does at start. Called with no
        // arguments, it only reloads what is already saved.
        CommonStatus.getInstance().setAccountsList(SaveInfoUtils.getInstance().getUserInfo());
    }

    private String stored() {
        // Names joined by spaces, for example "newer1 older1", or an empty string when nothing is
        // saved.
        return SaveInfoUtils.getInstance().getUserInfo().stream().map(a -> a.username).collect(joining(" "));
    }

    private void open(CommonStatus.EnumPage page) {
        ValueAnimator.setDurationScale(0); // else Robolectric plays auto login's spinner (3 s) on opening
        screen = openScreen(page);
    }

    private void seconds(int n) {
        settle(Duration.ofSeconds(n));
    }

    private String text(String idName) {
        return this.<TextView>view(screen, idName).getText().toString();
    }

    private void type(String idName, String value) {
        this.<TextView>view(screen, idName).setText(value);
    }

    private void click(String idName) {
        view(screen, idName).performClick();
        // One round of background tasks and main-looper work, so the click's request and reply are
        // done before the next step.
        waitFor(() -> true);
    }

    private View row(ListView list, int position) {
        // Builds a fresh row from the adapter rather than reading an on-screen child, so it works
        // before the list is laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private boolean shown(String idName) {
        return view(screen, idName).isShown();
    }

    private void login(String account, String password) {
        type(ACCOUNT, account);
        type(PASS, password);
        click("userLogin_loginButton");
    }

    // closed the screen and told the game to open the sub-account step
    private Intent assertLoggedIn(String account, String userId) {
        // The screen closing is the sign that login finished.
        waitFor(screen::isFinishing);
        Intent next = shadowOf(game).getNextStartedActivity();
        CommonStatus status = CommonStatus.getInstance();
        assertEquals(SubAccountSystem, status.getPage());
        // One concatenated check. For account "alice1" and uid "5" it expects "alice155", so both
        // mainUserId and the user-info id must equal uid.
        assertEquals(account + userId + userId, status.getUserInfo().getAccount() + status.mainUserId + status.getUserInfo().getId());
        // The same check for the extras handed to the next screen, with the token taken from
        // CommonStatus.
        assertEquals(account + userId + status.getUserToken(), next.getStringExtra("account") + next.getStringExtra("user_id") + next.getStringExtra("token"));
        return next;
    }

    private void assertStays(String message) {
        waitFor(() -> notice() != null);
        assertEquals(message, notice());
        tapNoticeOk();
        assertFalse(screen.isFinishing());
        // The page must not have moved on to the sub-account step.
        assertNotEquals(SubAccountSystem, CommonStatus.getInstance().getPage());
    }

    @Test
    public void passwordLoginAsksForStorageThenFailsOrLogsIn() {
        initSdk();
        String uid = backend.register("alice1", "pass123");
        open(LoginPage);
        click("baseLogin_switchSmsLogin");
        assertTrue(shown(SMS) && !shown(ACCOUNT));
        click("baseLogin_switchPassLogin");
        assertTrue(shown(ACCOUNT) && !shown(SMS));

        login("alice1", "wrong1");
        // The first login attempt only asks for storage under request code 222 and shows no notice
        // yet.
        assertEquals(222, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertNull(notice());
        shadowOf(game.getApplication()).grantPermissions(STORAGE);
        // The result is delivered by hand, which resumes the pending login. The server then
        // rejects the wrong password.
        screen.onRequestPermissionsResult(222, STORAGE, new int[]{0, 0});
        assertStays("账号或密码错误");
        // An empty account is rejected locally with the resource message and no page change.
        login("", "pass123");
        assertStays(string("notice_rightDigitAccount"));

        login("alice1", "pass123");
        assertLoggedIn("alice1", uid);
        // A successful login saves the account, so it is the only stored name.
        assertEquals("alice1", stored());
    }

    @Test
    public void loginStatusHidesOneTab() {
        backend.setInit("login_status", 2);
        initSdk();
        open(LoginPage);
        assertTrue(shown(ACCOUNT) && !shown("baseLogin_switchSmsLogin"));
        // initSdk runs again so the new login_status is fetched before the page reopens.
        backend.setInit("login_status", 3);
        initSdk();
        open(LoginPage);
        assertTrue(shown(SMS) && !shown(ACCOUNT) && !shown("baseLogin_switchPassLogin"));
    }

    @Test
    public void dropDownListsAccountsNewestFirst() throws Exception {
        start();
        store("older1", "oldpw1", "newer1", "newpw1");
        open(LoginPage);
        click("userLogin_dropButton");
        ListView list = view(screen, "userLogin_accountList");
        assertTrue(list.isShown() && list.getCount() == 2);
        // Row 0 holds the account stored last, confirming newest-first order.
        assertEquals("newer1", ((TextView) row(list, 0).findViewById(id("accountSelection_accountText"))).getText().toString());
        // Picking a row fills both fields with that account's saved name and password.
        row(list, 1).performClick();
        assertEquals("older1 oldpw1", text(ACCOUNT) + " " + text(PASS));

        click("userLogin_dropButton");
        // both rows deleted before the list redraws: each removes its own account
        View first = row(list, 0), second = row(list, 1);
        first.findViewById(id("accountSelection_deleteButton")).performClick();
        second.findViewById(id("accountSelection_deleteButton")).performClick();
        waitFor(() -> stored().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        // Deleting the account shown in the fields also clears them, so only the joining space
        // remains.
        assertEquals(" ", text(ACCOUNT) + " " + text(PASS));
    }

    @Test
    public void quickStartMakesAnAccountThenReusesIt() throws Exception {
        start();
        store("old123", "pw1"); // from an earlier install: ignored on a first launch
        open(LoginPage);
        click("userLogin_rapidButton");
        // Quick start makes an account and shows this notice first; the login finishes only after
        // OK.
        assertEquals(string("notice_saveMap"), notice());
        tapNoticeOk();
        // The names come newest first, so for "guest1 old123" removing " old123" leaves the new
        // name "guest1".
        String account = stored().replace(" old123", ""), uid = CommonStatus.getInstance().mainUserId;
        assertLoggedIn(account, uid);
        File png = new File(getExternalStoragePublicDirectory(DIRECTORY_PICTURES), "account_" + account + ".png");
        // Bytes 1 to 3 of a PNG file spell "PNG", so this checks that a real image of the new
        // account was saved.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3));

        // A second start with the saved list reloaded: quick start now logs back into the same
        // account and uid instead of making another.
        initSdk();
        store();
        open(LoginPage);
        click("userLogin_rapidButton");
        assertLoggedIn(account, uid);
    }

    @Test
    public void autoLoginCountsDownAndLogsIn() throws Exception {
        start();
        String uid = backend.register("alice1", "pass123");
        // alice1 is stored last, so it is the newest and is the account auto login picks.
        store("other1", "pw1", "alice1", "pass123");
        open(AutoLoginPage);
        assertEquals("alice1", text("autoLogin_accountText"));
        // The screen is still open after 2 seconds but logged in by 4, so the countdown ends
        // between the two.
        seconds(2);
        assertFalse(screen.isFinishing());
        seconds(2);
        assertLoggedIn("alice1", uid);
    }

    @Test
    public void changeAccountOrAFailedAutoLoginShowsLoginBox() throws Exception {
        start();
        store("alice1", "wrong1");
        open(AutoLoginPage);
        seconds(1);
        // Changing account before the countdown ends cancels the attempt: after 4 seconds in total
        // the login box is up and no error notice appears.
        click("autoLogin_changeAccountButton");
        seconds(3);
        assertTrue(shown(ACCOUNT));
        assertNull(notice());

        open(AutoLoginPage);
        // Left to run out, the countdown tries the stored wrong password, the server rejects it,
        // and the login box appears.
        seconds(4);
        assertStays("账号或密码错误");
        assertTrue(shown(ACCOUNT));
    }

    @Test
    public void aNewDeviceChecksTheBoundPhone() throws Exception {
        // Turns on the new-device check for this test.
        backend.setInit("verification_status", 1);
        start();
        String uid = backend.register("alice1", "pass123"), phone = "13800000001";
        backend.bindPhone(uid, phone);
        String child = addChild(uid, "alpha");
        open(LoginPage);
        login("alice1", "pass123");
        assertTrue(text("remoteLogin_phoneText").contains(phone));
        click("sendSms");
        // Sending the code shows a notice that has to be dismissed before typing.
        tapNoticeOk();
        type("remoteLogin_codeEdit", "12345");
        click("remoteLogin_confirmButton");
        assertStays("验证码错误");
        type("remoteLogin_codeEdit", backend.lastSmsCode(phone));
        click("remoteLogin_confirmButton");
        Intent next = assertLoggedIn("alice1", uid);
        // Passing the check clears the new-device flag for this uid.
        assertFalse(SaveInfoUtils.getInstance().isRemoteLogin(uid));
        // the sub-account pick is sent with the token that the check answered
        ListView picker = view(Robolectric.buildActivity(UniversalActivity.class, next).setup().get(), "baseSubAccount_listView");
        waitFor(() -> picker.getAdapter().getCount() == 2);
        shadowOf(picker).populateItems();
        // Row 0's login button, expected to log into the child made above.
        picker.getChildAt(0).findViewById(id("subAccountItem_loginButton")).performClick();
        waitFor(() -> events.size() > 1);
        assertTrue(events.get(1), events.get(1).endsWith(":" + CommonStatus.getInstance().getUserToken() + ":" + child));
    }

    @Test
    public void aUserWithoutPhoneIsToldOnceAndLogsIn() throws Exception {
        backend.setInit("verification_status", 1);
        start();
        String uid = backend.register("bob123", "pw1234");
        open(LoginPage);
        login("bob123", "pw1234");
        // With the check on and no bound phone, login shows this notice and then goes on without a
        // code.
        assertEquals(string("remoteLoginNoPhone"), notice());
        tapNoticeOk();
        assertLoggedIn("bob123", uid);
        // Reloads the saved list so auto login finds bob123, then expects it to log in again with
        // no notice.
        store();
        open(AutoLoginPage);
        seconds(4);
        assertLoggedIn("bob123", uid);
    }
}
