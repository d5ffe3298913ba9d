package com.example.universalsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.Juhe.Controller.JuheInitController;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.example.universalsdk.init.Controller.InitController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import backend.BackendStub;

/**
 * Starts the backend stand-in on a free port (reached through the JVM proxy settings, as a real
 * run would), clears the SDK's singletons and gives a plain "game" activity to start the SDK from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected BackendStub backend;
    protected Activity game;
    /** The last SDK screen that startedScreen created. */
    protected ActivityController<UniversalActivity> screenController;
    /** What the SDK told the game: "init ok", "init fail:msg", "login:account:token:user_id", "logout". */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startBackendAndGame() throws Exception {
        for (String name : new String[]{"Common.CommonStatus", "Utils.UserInfoManager.SaveInfoUtils",
                "Utils.UserInfoManager.UserInfoManager", "Utils.SendHttp", "Utils.BuildParameters",
                "CommonUI.NoticeDialog", "Float.FloatWindowUtils", "Utils.SaveInfoAfterPermissionUtils"}) {
            setStatic(Class.forName("com.example.universalsdk." + name), "instance", null);
        }
        setStatic(WeiXinController.class, "api", null);
        WeiXinController.weiXinAppId = "";
        WeiXinController.isShowCorner = false;
        UniversalActivity.cancelUpdateCallback = null;
        backend = BackendStub.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        assertTrue(Modifier.isStatic(f.getModifiers()));
        f.set(null, value);
    }

    /** The game's start-up: JuHe settings, SDK init, the login callback. */
    protected void initSdk() {
        new JuheInitController().readJuHeSet(game);
        new InitController().startUniversalSDKInit(game, record("init ok"), new CommonCallback() {
            @Override
            public void callback(String msg, String s) {
                events.add("init fail:" + msg);
            }
        });
        waitFor(() -> !events.isEmpty() || shadowOf(game).peekNextStartedActivity() != null);
        CommonStatus.getInstance().setLoginCallback(new UniversalLoginCallback() {
            @Override
            public void LoginSuccess(String account, String token, String user_id) {
                events.add("login:" + account + ":" + token + ":" + user_id);
            }

            @Override
            public void Logout() {
                events.add("logout");
            }
        });
    }

    protected CommonCallback record(final String event) {
        return new CommonCallback() {
            @Override
            public void callback(String s, String s1) {
                events.add(event);
            }
        };
    }

    /** Runs the SDK's background tasks and the main looper until the condition holds (10 s at most). */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                CommonStatus.getInstance().singleThreadExecutor.submit(() -> { }).get();
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time; events " + events);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets background work finish, then advances the main looper's clock. */
    protected void settle(Duration time) {
        waitFor(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(time);
        waitFor(() -> true);
    }

    /** The SDK screen that the game's activity was asked to start, created as Android would. */
    protected UniversalActivity startedScreen() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        screenController = Robolectric.buildActivity(UniversalActivity.class, intent).setup();
        waitFor(() -> true);
        return screenController.get();
    }

    /**
     * Taps the button while the SDK's background thread is still busy, leaves the screen as a user
     * would, then lets the request run. Answers what the background thread threw.
     */
    protected List<Throwable> leaveBeforeTheReply(View button) throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        CommonStatus.getInstance().singleThreadExecutor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        button.performClick();
        screenController.pause().stop().destroy();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            busy.countDown();
            waitFor(() -> true);
            Thread.sleep(200); // a thread that threw reports it after the executor moves on
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown;
    }

    protected UniversalActivity openScreen(CommonStatus.EnumPage page) {
        CommonStatus.getInstance().setPage(page);
        game.startActivity(new Intent(game, UniversalActivity.class));
        return startedScreen();
    }

    protected int id(String name) {
        return MResource.getIdByName(game, "id", name);
    }

    protected String string(String name) {
        return game.getString(MResource.getIdByName(game, "string", name));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(id(name));
    }

    /** Posts straight to the stand-in (not through the SDK). */
    protected JSONObject post(String endpoint, String form) throws Exception {
        URLConnection c = new URL("http://127.0.0.1:" + backend.port() + "/sdk.php/" + endpoint).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    protected String addChild(String pid, String nickname) throws Exception {
        post("user/child_register", "pid=" + pid + "&nickname=" + nickname);
        return post("user/child_list", "pid=" + pid).getJSONArray("data").getJSONObject(0).getString("user_id");
    }

    /** The message of the notice on top, or null when none shows. */
    protected String notice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(id("noticeDialog_message"));
        return message == null ? null : message.getText().toString();
    }

    protected void tapNoticeOk() {
        ShadowDialog.getLatestDialog().findViewById(id("noticeDialog_okButton")).performClick();
        waitFor(() -> true);
    }
}
