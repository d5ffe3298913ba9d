/*
 * Holds the SDK's shared state in one lazily created instance: init data, the login, payment and
 * ID-verify callbacks, the logged-in user and token, the saved account list, role and server
 * fields, the current page, and the sizes that UI code scales from. UI classes read
 * universalFloat, universalHeight and universalWidth directly and call getTextSize or dpToPx, and
 * both of those need universalContext to be set first. Work that must leave the UI thread is
 * queued on the one single-thread executor, so those tasks run one at a time in the order they
 * were submitted.
 */
package com.example.universalsdk.Common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.example.universalsdk.Float.FloatWindowLayout;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.InterFace.UniversalPaymentCallback;
import com.example.universalsdk.Juhe.View.JuHeAgeTips;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.init.Mapper.InitMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK全局变量
 */
public class CommonStatus {

    private static CommonStatus instance = null;
    private InitMapper initMapper;
    private UniversalLoginCallback loginCallback;
    private UniversalPaymentCallback paymentCallback;
    private FloatWindowLayout floatView;
    public Context universalContext;
    public FloatImage floatImage;

    public String app_id;
    public String package_id;
    public final int storePermission = 222;

    public String mainUserId;   //主账户ID
    public String mainAccount;  //主账户
    /**
     * Starts as an empty string rather than null, like the role and server fields below.
     */
    public String shareUserId = "";

    public String role_id = "";
    public String role_name = "";
    public String server_id = "";
    public String server_name = "";

    public String sdk_version = "3.8.0";
    public Boolean isFirstApp = false;

    private UserInfoMapper userInfo = null;

    /**
     * 界面页面status
     */
    public enum EnumPage {
        UpdatePage, LoginPage, RegisterPage, UserCenterPage, VerifyIdPage,PayPage,AutoLoginPage,SubAccountSystem
    }

    public InitMapper getInitMapper() {
        return initMapper;
    }

    public void setInitMapper(InitMapper initMapper) {
        this.initMapper = initMapper;
    }

    /**
     * 验证ID的回调
     */
    private UniversalLoginCallback verifyIDCallback;

    public UniversalLoginCallback getVerifyIDCallback() {
        return verifyIDCallback;
    }

    public void setVerifyIDCallback(UniversalLoginCallback verifyIDCallback) {
        this.verifyIDCallback = verifyIDCallback;
    }

    /**
     * 用户通用token
     */
    private String userToken;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * 切换用户列表
     */
    private ArrayList<StoreUserInfoMapper> accountsList = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so changes made by a caller change the shared state.
     */
    public ArrayList<StoreUserInfoMapper> getAccountsList() {
        return accountsList;
    }

    public void setAccountsList(ArrayList<StoreUserInfoMapper> accountsList) {
        this.accountsList = accountsList;
    }

    public FloatWindowLayout getFloatView() {
        return floatView;
    }

    public void setFloatView(FloatWindowLayout floatView) {
        this.floatView = floatView;
    }

    public UniversalPaymentCallback getPaymentCallback() {
        return paymentCallback;
    }

    public void setPaymentCallback(UniversalPaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    public UniversalLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(UniversalLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public UserInfoMapper getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoMapper userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Boxed Boolean that starts as false; logout sets it back to false.
     */
    private Boolean HasLogin = false;

    public Boolean getHasLogin() {
        return HasLogin;
    }

    public void setHasLogin(Boolean hasLogin) {
        HasLogin = hasLogin;
    }

    /**
     * These three values default to 300 and act as pixel bases for the UI; for example,
     * CommonBaseFull makes its back button 10% of universalFloat, which is 30 px by default.
     */
    public int universalFloat = 300;
    public int universalHeight = 300;
    public int universalWidth = 300;

    public int getUniversalFloat() {
        return universalFloat;
    }

    /**
     * Starts on LoginPage until a caller sets another page.
     */
    private EnumPage page = EnumPage.LoginPage;

    public EnumPage getPage() {
        return page;
    }

    public void setPage(EnumPage page) {
        this.page = page;
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static CommonStatus getInstance() {
        if (instance == null) {
            instance = new CommonStatus();
        }
        return instance;
    }

    private CommonStatus() {
    }

    public void setUniversalFloat(int w) {
        this.universalFloat = w;
    }

    /**
     * Scales a base size by screen height against 615 and by 2.45 against the display density,
     * with each ratio rounded to 2 decimals, then times 0.8 and truncates. For example, with
     * universalHeight 615 and density 2.45, 18 gives 18*1.00*0.8*1.00 = 14.4, which becomes 14.
     * With height 300 and density 3.0, 18 gives 18*0.49*0.8*0.82 = 5.79, which becomes 5.
     */
    public int getTextSize(int size) {
        WindowManager windowManager = (WindowManager) universalContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.density;

        return (int) (size * div(universalHeight, 615, 2) * 0.8 * div(2.45, density, 2));
    }

    public Context getUniversalContext() {
        return universalContext;
    }

    public void setUniversalContext(Context universalContext) {
        this.universalContext = universalContext;
    }

    /**
     * Adds 0.5 and then truncates through intValue, so positive results round half up; for
     * example, 10.0 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28. A NaN or
     * infinite product makes the BigDecimal constructor throw NumberFormatException.
     */
    public int dpToPx(Double val) {
        float scale = universalContext.getResources().getDisplayMetrics().density;

        return new BigDecimal(String.valueOf(val * scale + 0.5)).intValue();
    }

    /**
     * Clears only the login flag and user info; the token, account list, mainUserId, role and
     * server fields, and the callbacks keep their values.
     */
    public void logout() {
        HasLogin = false;
        userInfo = null;
    }

    /**
     * Goes through Double.toString so that BigDecimal sees the decimal text of each value, then
     * rounds the quotient half-up to scale digits; for example, div(300, 615, 2) gives 0.49. A
     * zero divisor makes BigDecimal.divide throw ArithmeticException.
     */
    private static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 当前是否为DEBUG模式
     */
    public boolean isDebugMode = false;

    /**
     * 判断是否为子账号登录
     */
    public boolean isSubAccountLogin = false;

    /**
     * 判断弹窗是否为竖屏
     */
    public boolean isVertical = false;

    /**
     * 后台任务使用的单线程执行器
     */
    public final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * 年龄提示
     */
    public JuHeAgeTips tips;
}
