/*
 * Covers the screen that follows a main-account login: the list of sub-accounts, adding one
 * through a dialog, logging into one and keeping it as default, skipping the screen when a default
 * is stored, server refusals, the two overlay panels and switching account. Each test registers
 * accounts on the backend, initialises the SDK and logs in through the login page's form with
 * login, then takes the next started screen with startedScreen. Results are read from the callback
 * events, CommonStatus, SaveInfoUtils and direct backend posts.
 */
package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

public class SubAccountTest extends SdkTestBase {

    /** Logs the main account in on the login page, as a user would. */
    private void login(String account, String password) {
        // Permissions are granted before the login page opens, as on every login path in these
        // tests.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UniversalActivity page = openScreen(CommonStatus.EnumPage.LoginPage);
        this.<EditText>view(page, "userLogin_accountEdit").setText(account);
        this.<EditText>view(page, "userLogin_passEdit").setText(password);
        view(page, "userLogin_loginButton").performClick();
        // Waits for the login page to finish before the next screen is read.
        waitFor(page::isFinishing);
        waitFor(() -> true);
    }

    /** The picker's list, laid out: one row per sub-account, then the add row. */
    private ListView list(UniversalActivity screen) {
        ListView list = view(screen, "baseSubAccount_listView");
        // populateItems has Robolectric build the adapter's rows as list children, so getChildAt
        // returns real rows; the list is re-populated on every call so rows added later are seen.
        shadowOf(list).populateItems();
        return list;
    }

    private String text(View row, String name) {
        // The TextView is searched for inside the given row only, so two rows never mix up their
        // fields.
        return ((TextView) row.findViewById(id(name))).getText().toString();
    }

    @Test
    public void withNoDefaultThePickerShowsTheMainAccountAndItsSubAccounts() throws Exception {
        String main = backend.register("main1", "pass11");
        addChild(main, "alpha");
        // A second main account with its own child, so the count of two below shows beta is not
        // listed for main1.
        addChild(backend.register("other1", "pass11"), "beta");
        initSdk();
        login("main1", "pass11");
        UniversalActivity screen = startedScreen();

        assertEquals("main1", this.<TextView>view(screen, "baseSubAccount_accountLabel").getText().toString());
        ListView list = list(screen);
        // Two rows: alpha, then the add row that always ends the list.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("alpha", text(list.getChildAt(0), "subAccountItem_nickname"));
        // The first sub-account is numbered from 1.
        assertEquals("1", text(list.getChildAt(0), "subAccountItem_number"));
        // Only the init callback has fired; nothing reports a login while the picker is open.
        assertEquals(Collections.singletonList("init ok"), events);
    }

    @Test
    public void addRegistersANamedSubAccountAndRefusesAnEmptyName() throws Exception {
        String main = backend.register("main1", "pass11");
        initSdk();
        login("main1", "pass11");
        UniversalActivity screen = startedScreen();
        // With no sub-accounts, row 0 is the add row; clicking it opens the add dialog.
        list(screen).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Confirming with the name left empty is refused with placeEnterSubAccountName.
        dialog.findViewById(id("addAccountDialog_confirmButton")).performClick();
        waitFor(() -> true);
        assertEquals(string("placeEnterSubAccountName"), notice());
        tapNoticeOk();
        // The backend still lists no children for the main account, and the dialog stays open for
        // a second try.
        assertEquals(0, post("user/child_list", "pid=" + main).getJSONArray("data").length());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(id("addSUbAccountDialog_edit"))).setText("alpha");
        dialog.findViewById(id("addAccountDialog_confirmButton")).performClick();
        // Waits until the list shows alpha plus the add row, then checks the dialog closed.
        waitFor(() -> list(screen).getAdapter().getCount() == 2);
        assertFalse(dialog.isShowing());
        ListView list = list(screen);
        assertEquals("alpha", text(list.getChildAt(0), "subAccountItem_nickname"));
    }

    @Test
    public void pickingASubAccountLogsItInAndKeepsItAsDefault() throws Exception {
        String main = backend.register("main1", "pass11");
        String child = addChild(main, "alpha");
        initSdk();
        login("main1", "pass11");
        UniversalActivity screen = startedScreen();
        String token = CommonStatus.getInstance().getUserToken();
        // Taps the login button inside row 0, not the row itself.
        list(screen).getChildAt(0).findViewById(id("subAccountItem_loginButton")).performClick();
        // Waits for a second event after init ok, the sub-account login.
        waitFor(() -> events.size() > 1);

        String account = post("user/user_info", "user_id=" + child).getString("account");
        // The token reported is the one the main login left in CommonStatus, read before the
        // click; account is the sub-account's own, fetched from the backend.
        assertEquals(Arrays.asList("init ok", "login:" + account + ":" + token + ":" + child), events);
        assertTrue(screen.isFinishing());
        assertEquals(child, CommonStatus.getInstance().getUserInfo().getId());
        assertEquals(account, CommonStatus.getInstance().getUserInfo().getAccount());
        // The picked sub-account is stored as the default, keyed by the main account's id.
        assertEquals(child, SaveInfoUtils.getInstance().getDefaultSubAccount(main));
    }

    @Test
    public void aMainAccountWithADefaultLogsStraightIntoIt() throws Exception {
        String main = backend.register("main1", "pass11");
        String child = addChild(main, "alpha");
        initSdk();
        // Stored after initSdk and before login, so the login finds it and goes straight to the
        // sub-account.
        SaveInfoUtils.getInstance().setDefaultSubAccount(main, child);
        login("main1", "pass11");

        String account = post("user/user_info", "user_id=" + child).getString("account");
        assertEquals(Arrays.asList("init ok", "login:" + account + ":" + CommonStatus.getInstance().getUserToken() + ":" + child), events);
        // No screen is started: the picker is skipped entirely.
        assertNull(shadowOf(game).peekNextStartedActivity());
        assertEquals(child, CommonStatus.getInstance().getUserInfo().getId());
    }

    @Test
    public void aRefusedSubAccountLoginShowsTheServersMessage() throws Exception {
        String main = backend.register("main1", "pass11");
        addChild(main, "alpha");
        initSdk();
        login("main1", "pass11");
        UniversalActivity screen = startedScreen();
        post("user/login", "account=main1&password=pass11"); // the main token is replaced elsewhere
        list(screen).getChildAt(0).findViewById(id("subAccountItem_loginButton")).performClick();
        waitFor(() -> notice() != null);

        // The server's refusal text is shown unchanged; the screen stays open, no login event is
        // added and no default is stored.
        assertEquals("登录已失效，请重新登录", notice());
        assertFalse(screen.isFinishing());
        assertEquals(Collections.singletonList("init ok"), events);
        assertNull(SaveInfoUtils.getInstance().getDefaultSubAccount(main));

        // a stored default the server no longer knows: a notice, no login
        tapNoticeOk();
        // An id the backend does not know, stored as the default so the next login tries it
        // directly.
        SaveInfoUtils.getInstance().setDefaultSubAccount(main, "999999");
        login("main1", "pass11");
        assertEquals("小号不存在", notice());
        assertEquals(Collections.singletonList("init ok"), events);
        // The user info stays on the main account.
        assertEquals(main, CommonStatus.getInstance().getUserInfo().getId());
    }

    @Test
    public void explainAndDefaultLoginOverlaysOpenAndClose() {
        backend.register("main1", "pass11");
        initSdk();
        login("main1", "pass11");
        UniversalActivity screen = startedScreen();

        view(screen, "baseSubAccount_subAccountExplainButton").performClick();
        view(screen, "baseSubAccount_subAccountExplainButton").performClick(); // a second tap adds nothing more
        waitFor(() -> true);
        view(screen, "subAccountExplain_closeButton").performClick();
        waitFor(() -> true);
        // Once closed, the panel's button is no longer found in the screen, so view returns null;
        // the default-login panel is checked the same way below.
        assertNull(view(screen, "subAccountExplain_closeButton"));
        view(screen, "baseSubAccount_defaultLoginButton").performClick();
        view(screen, "baseSubAccount_defaultLoginButton").performClick();
        waitFor(() -> true);
        view(screen, "defaultLoginView_button").performClick();
        waitFor(() -> true);
        assertNull(view(screen, "defaultLoginView_button"));
    }

    @Test
    public void changeAccountOpensTheLoginPageWithTheStoredAccounts() {
        backend.register("main1", "pass11");
        initSdk();
        login("main1", "pass11");
        UniversalActivity screen = startedScreen();
        // Change account finishes the picker and starts the login page, whose account field is
        // filled from the first stored account.
        view(screen, "baseSubAccount_changeAccountButton").performClick();

        assertTrue(screen.isFinishing());
        UniversalActivity page = startedScreen();
        assertEquals("main1", CommonStatus.getInstance().getAccountsList().get(0).getUsername());
        assertEquals("main1", this.<EditText>view(page, "userLogin_accountEdit").getText().toString());
    }
}
