/*
 * Drives the SMS tab of the login page through Robolectric: phone and code checks, the send
 * button's countdown, a send with no server or with the screen closed mid-request, and a code
 * login that leads on to the sub-account screen or, with the new-device check on, to phone
 * verification. Each test starts from openSmsTab, which grants storage permissions, initialises
 * the SDK and switches tabs. The click helper returns the text of the notice a click raises and
 * dismisses that notice, so the next step starts with none open.
 */
package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

public class SmsLoginTest extends SdkTestBase {

    /** Starts the SDK, opens the login page and switches to its SMS tab. */
    private UniversalActivity openSmsTab() {
        // Granted before initSdk and openScreen, so neither runs without read and write storage
        // access.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        initSdk();
        UniversalActivity screen = openScreen(CommonStatus.EnumPage.LoginPage);
        view(screen, "baseLogin_switchSmsLogin").performClick();
        waitFor(() -> true);
        return screen;
    }

    private void type(UniversalActivity screen, String field, String text) {
        this.<EditText>view(screen, field).setText(text);
    }

    /** Clicks the button and waits for the notice it leads to; answers its text and closes it. */
    private String click(UniversalActivity screen, String button) {
        view(screen, button).performClick();
        // Only suits buttons whose result is a notice; clicks that finish the screen instead are
        // driven with performClick and a wait on isFinishing, as in the login steps below.
        waitFor(() -> notice() != null);
        String message = notice();
        tapNoticeOk();
        return message;
    }

    @Test
    public void sendCodeCountsDownAndRefusesAWrongPhoneOrAFailedSend() {
        UniversalActivity screen = openSmsTab();
        Button send = view(screen, "sendSms");

        // Ten digits, one short of the eleven-digit number used next: refused with
        // notice_rightPhone, and the backend records no code for it.
        type(screen, "smsLogin_phoneEdit", "1380013800");
        assertEquals(string("notice_rightPhone"), click(screen, "sendSms"));
        assertNull(backend.lastSmsCode("1380013800"));

        type(screen, "smsLogin_phoneEdit", "13800138000");
        send.performClick();
        // Checked straight after the tap, before any wait, so the button is already disabled while
        // the request is still in flight.
        assertFalse(send.isEnabled()); // no second tap while the request runs
        waitFor(() -> notice() != null);
        assertEquals(string("notice_successSms"), notice());
        tapNoticeOk();
        assertNotNull(backend.lastSmsCode("13800138000"));
        assertFalse(send.isEnabled());
        // A countdown of about 60 seconds: 30 seconds in, the label shows 29 or 30 seconds left,
        // either accepted so a one-second tick does not decide the result; 61 seconds in all
        // re-enables it.
        settle(Duration.ofSeconds(30));
        assertTrue(send.getText().toString().matches("(29|30)秒"));
        assertFalse(send.isEnabled());
        settle(Duration.ofSeconds(31));
        assertTrue(send.isEnabled());
        assertEquals(string("sendSms"), send.getText().toString());

        // no server: SendHttp answers status 0 with the connection error, which is shown as is
        backend.stop();
        String failure = click(screen, "sendSms");
        assertTrue(failure, failure.startsWith("Connection refused"));
        // After a failed send the button is enabled again at once with its normal label, with no
        // countdown.
        assertTrue(send.isEnabled());
        assertEquals(string("sendSms"), send.getText().toString());
    }

    @Test
    public void leavingWhileTheCodeIsSentDoesNotCrash() throws Exception {
        UniversalActivity screen = openSmsTab();
        type(screen, "smsLogin_phoneEdit", "13800138000");
        // The helper's result is expected to be empty, and the backend still records a code, so
        // the request completes even though the screen has gone.
        assertEquals(Collections.emptyList(), leaveBeforeTheReply(view(screen, "sendSms")));
        assertNotNull(backend.lastSmsCode("13800138000"));
    }

    @Test
    public void smsLoginWithTheSentCodeLogsInANewPhoneAndRejectsBadCodes() {
        UniversalActivity screen = openSmsTab();
        String phone = "13900139000";
        type(screen, "smsLogin_phoneEdit", phone);
        click(screen, "sendSms");
        String code = backend.lastSmsCode(phone);

        // Dropping the first character leaves a code one short, refused with notice_rightCode.
        type(screen, "smsLogin_codeEdit", code.substring(1));
        assertEquals(string("notice_rightCode"), click(screen, "smsLogin_loginButton"));
        // A full-length code that differs from the sent one, 111111 if the sent code happens to be
        // 000000 and 000000 otherwise; the server's message is shown unchanged and no login state
        // is set.
        type(screen, "smsLogin_codeEdit", code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", click(screen, "smsLogin_loginButton"));
        assertFalse(CommonStatus.getInstance().getHasLogin());

        type(screen, "smsLogin_codeEdit", code);
        view(screen, "smsLogin_loginButton").performClick();
        waitFor(screen::isFinishing);
        CommonStatus status = CommonStatus.getInstance();
        assertTrue(status.getHasLogin());
        assertEquals(phone, status.mainAccount);
        assertEquals(phone, status.getUserInfo().getAccount());
        // Index 0 of the stored accounts is this phone, saved with a non-empty password although
        // none was typed.
        StoreUserInfoMapper saved = SaveInfoUtils.getInstance().getUserInfo().get(0);
        assertEquals(phone, saved.getUsername());
        assertFalse(saved.getPassword().isEmpty());
        // on to the sub-account screen, as after a password login
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(CommonStatus.EnumPage.SubAccountSystem, status.getPage());
        assertEquals(status.mainUserId, next.getStringExtra("user_id"));
        assertEquals(phone, next.getStringExtra("account"));
        assertEquals(status.getUserToken(), next.getStringExtra("token"));

        // with the new-device check on, this device (never checked for this user) must verify the phone
        backend.setInit("verification_status", 1);
        events.clear();
        screen = openSmsTab();
        type(screen, "smsLogin_phoneEdit", phone);
        click(screen, "sendSms");
        type(screen, "smsLogin_codeEdit", backend.lastSmsCode(phone));
        view(screen, "smsLogin_loginButton").performClick();
        // A final copy for the lambda, since screen is reassigned above and Java lambdas only
        // capture effectively final locals.
        UniversalActivity page = screen;
        waitFor(() -> view(page, "remoteLogin_phoneText") != null);
        // The expected text is built by filling the %1$s placeholder of remoteLogin_phone with the
        // phone.
        assertEquals(string("remoteLogin_phone").replace("%1$s", phone),
                this.<TextView>view(screen, "remoteLogin_phoneText").getText().toString());
        assertFalse(screen.isFinishing());
    }
}
