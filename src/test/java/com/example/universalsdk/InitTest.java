package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class InitTest extends SdkTestBase {

    @Test
    public void initReadsSettingsPostsInitAndShowsTheFloatIcon() {
        // Set before init because init takes the saved device id from ANDROID_ID, as the later
        // assertion shows.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("share", "{\"user_id\":\"777\"}"));

        initSdk();

        assertEquals(Collections.singletonList("init ok"), events);
        CommonStatus status = CommonStatus.getInstance();
        assertTrue(status.isDebugMode);
        assertEquals("android-id-1", SaveInfoUtils.getInstance().getDeviceId());
        assertEquals("1", BuildParameters.getInstance().getLocalMap().get("game_id"));
        assertEquals("100", BuildParameters.getInstance().getLocalMap().get("game_appid"));
        assertEquals(1, status.getInitMapper().getLogin_status());
        // The logo has already been downloaded by the time the game hears "init ok".
        assertNotNull(status.getInitMapper().getHttpBitmap());
        // The float view is attached after init reports, so the test waits for it instead of
        // asserting at once.
        waitFor(() -> status.getFloatView() != null);
        // The icon is added to the game's own window, not to an SDK screen.
        assertSame(game.getWindow().getDecorView(), status.getFloatView().getRootView());
        assertEquals(View.VISIBLE, status.floatImage.getVisibility());
        assertEquals("777", status.shareUserId);
        assertEquals(1, backend.activations("android-id-1"));

        // a second start of the same install posts no second activation
        events.clear();
        // No @Before runs between the two starts, so the device id saved by the first run is still
        // present.
        initSdk();
        assertEquals(Collections.singletonList("init ok"), events);
        assertEquals(1, backend.activations("android-id-1"));
    }

    @Test
    public void anOptionalUpdateCanBeCancelledAndThenInitSucceeds() {
        // An update code makes init start the update screen before reporting, so nothing reaches
        // the game yet.
        backend.setInit("version_code", 2);
        backend.setInit("version_title", "新版本");
        initSdk();
        UniversalActivity screen = startedScreen();
        // initSdk has returned only because its wait also ends when an activity is started.
        assertTrue(events.isEmpty());

        assertEquals("新版本", this.<android.widget.TextView>view(screen, "universalUpdate_title").getText().toString());
        View cancel = view(screen, "universalUpdate_cancelButton");
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Cancelling both closes the screen and releases the delayed init result.
        cancel.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Collections.singletonList("init ok"), events);
    }

    @Test
    public void aForcedUpdateHasNoCancel() {
        backend.setInit("version_code", 1);
        initSdk();
        UniversalActivity screen = startedScreen();
        assertEquals(View.GONE, view(screen, "universalUpdate_cancelButton").getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailingInitTellsTheGameTheServersMessage() {
        // The failure callback gets the server's message unchanged, and no float view is ever
        // created.
        backend.setInitStatus(0, "游戏已下架");
        initSdk();
        assertEquals(Arrays.asList("init fail:游戏已下架"), events);
        assertEquals(null, CommonStatus.getInstance().getFloatView());
    }
}
