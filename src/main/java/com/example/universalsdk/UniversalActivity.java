/*
 * Hosts the SDK screens in one activity. When created, it picks the page from CommonStatus and
 * swaps page fragments into a single centered container. Its public methods let callers move to
 * the account login or new-device verification pages by replacing the current page. It also
 * fetches and shows an age tip icon in the background and keeps only one such tip registered in
 * CommonStatus. Storage permission results are forwarded so that saving account info can continue.
 */
package com.example.universalsdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonVerifyId;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.Juhe.Controller.JuheInitController;
import com.example.universalsdk.Juhe.Mapper.JuHeAgeAppropriateMapper;
import com.example.universalsdk.Juhe.View.JuHeAgeTips;
import com.example.universalsdk.Juhe.View.JuHeAgeView;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.UI.BaseSubAccountSystem;
import com.example.universalsdk.User.Login.UI.AutoLoginFragment;
import com.example.universalsdk.User.Login.UI.BaseLoginView;
import com.example.universalsdk.User.Login.UI.RemoteLoginFragment;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.Utils.SaveInfoAfterPermissionUtils;

/**
 * SDK界面容器:显示CommonStatus.getPage()指定的页面。页面碎片放进universal_content并居中。
 */
public class UniversalActivity extends FragmentActivity {

    //更新页取消(非强更)时的回调,由初始化设置
    public static CommonCallback cancelUpdateCallback;

    /**
     * Resolved once in onCreate; it is both the transaction target and the way page fragments are
     * recognized in the lifecycle callback.
     */
    private int contentId;
    private RelativeLayout content;
    //本界面显示的适龄提示
    private JuHeAgeTips ageTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 页面每次按CommonStatus重新生成,不恢复旧碎片(碎片上的回调无法恢复)
        super.onCreate(null);
        setContentView(MResource.getIdByName(this, "layout", "universal_activity"));
        contentId = MResource.getIdByName(this, "id", "universal_content");
        content = findViewById(contentId);

        // 放入universal_content的页面一律居中
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Only fragments placed in universal_content are centered, and the rule changes
                // their params in place. The false passed at registration limits this to this
                // manager's own fragments, not nested child fragments.
                if (f.getId() == contentId) {
                    ((RelativeLayout.LayoutParams) v.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                }
            }
        }, false);

        Intent intent = getIntent();
        // The page comes from the shared CommonStatus, not the intent; the intent only supplies
        // extras for the update and sub-account pages. A page without a case here leaves the
        // content area empty.
        switch (CommonStatus.getInstance().getPage()) {
            case UpdatePage:
                showUpdateView(intent);
                break;
            case LoginPage:
                showPage(new BaseLoginView());
                break;
            case AutoLoginPage:
                // Takes the first saved account, so the list must be non-empty whenever
                // AutoLoginPage is set.
                StoreUserInfoMapper lastUser = CommonStatus.getInstance().getAccountsList().get(0);
                showPage(withArgs(new AutoLoginFragment(), "account", lastUser.getUsername(), "pass", lastUser.getPassword()));
                break;
            case SubAccountSystem:
                // The intent's user_id is handed to the sub-account page under the key pid, which
                // that page uses as the parent account id.
                showPage(withArgs(new BaseSubAccountSystem(), "account", intent.getStringExtra("account"),
                        "token", intent.getStringExtra("token"), "pid", intent.getStringExtra("user_id")));
                break;
            case VerifyIdPage:
                CommonVerifyId verifyId = new CommonVerifyId();
                verifyId.setDialog(true);
                verifyId.setSuccessCallback(new CommonCallback() {
                    @Override
                    public void callback(String name, String idCard) {
                        // The activity finishes before success is reported. The account, token and
                        // id come from stored user info, not from the name and ID number passed
                        // in.
                        finish();
                        UniversalLoginCallback verifyCallback = CommonStatus.getInstance().getVerifyIDCallback();
                        if (verifyCallback != null) {
                            UserInfoMapper userInfo = CommonStatus.getInstance().getUserInfo();
                            verifyCallback.LoginSuccess(userInfo.getAccount(), CommonStatus.getInstance().getUserToken(), userInfo.getId());
                        }
                    }
                });
                showPage(verifyId);
                break;
        }
    }

    //版本更新提示,强更(isForce为"1")时没有取消按钮
    private void showUpdateView(final Intent intent) {
        // Inflating against content without attaching gives RelativeLayout params, which are
        // adjusted before the addView at the end.
        View view = LayoutInflater.from(this).inflate(MResource.getIdByName(this, "layout", "universal_update_view"), content, false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Width is 80% of universalWidth, truncated; 1080 gives 864.
        params.width = Double.valueOf(CommonStatus.getInstance().universalWidth * 0.8).intValue();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView title = view.findViewById(MResource.getIdByName(this, "id", "universalUpdate_title"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(18));
        title.setText(intent.getStringExtra("title"));

        TextView contentText = view.findViewById(MResource.getIdByName(this, "id", "universalUpdate_content"));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        contentText.setMovementMethod(new ScrollingMovementMethod());
        contentText.setText(intent.getStringExtra("content"));

        Button updateButton = view.findViewById(MResource.getIdByName(this, "id", "universalUpdate_updateButton"));
        updateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the url extra with whatever app handles ACTION_VIEW; this screen stays
                // open afterwards.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url"))));
            }
        });

        Button cancelButton = view.findViewById(MResource.getIdByName(this, "id", "universalUpdate_cancelButton"));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        // Only the exact string 1 hides cancel; a missing or different value keeps it visible.
        if ("1".equals(intent.getStringExtra("isForce"))) {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (cancelUpdateCallback != null) {
                    cancelUpdateCallback.callback("", "");
                }
            }
        });
        content.addView(view);
    }

    /**
     * Expects alternating keys and values with an even count; (account, a, pass, p) stores two
     * string arguments.
     */
    private Fragment withArgs(Fragment fragment, String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    //用新页面替换universal_content里的页面
    private void showPage(Fragment fragment) {
        // replace drops whatever page was in universal_content, and nothing goes on the back
        // stack. commitAllowingStateLoss lets the switch happen even after state is saved.
        getSupportFragmentManager().beginTransaction().replace(contentId, fragment).commitAllowingStateLoss();
    }

    /**
     * 适龄提示:在后台线程查询,成功后在屏幕pos_x/pos_y处显示图标,点击打开内容页。
     */
    public void showAgeAppropriateView() {
        // The query and the icon download run on the shared single-thread executor, so they queue
        // behind other SDK work there.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JuHeAgeAppropriateMapper mapper = new JuheInitController().startJuHeInit(UniversalActivity.this);
                // On failure nothing is shown and no message is given.
                if (!mapper.success) {
                    return;
                }
                // The bitmap is fetched before switching threads, so the UI thread never waits on
                // the download.
                final Bitmap icon = new LoadUrlBitMap().getHttpBitmap(mapper.icon);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 界面已关闭时不能再弹窗
                        if (isFinishing()) {
                            return;
                        }
                        // Icon side is 15% of universalFloat; 600 gives 90 pixels.
                        int size = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
                        ImageView imageView = new ImageView(UniversalActivity.this);
                        imageView.setImageBitmap(icon);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The age view is added on top of the current page rather than
                                // replacing it.
                                getSupportFragmentManager().beginTransaction()
                                        .add(contentId, withArgs(new JuHeAgeView(), "url", mapper.content_url)).commit();
                            }
                        });
                        // 弹窗的内容视图会被撑满,用外层布局固定图标大小
                        FrameLayout frame = new FrameLayout(UniversalActivity.this);
                        frame.addView(imageView, new FrameLayout.LayoutParams(size, size));

                        // Only one tip stays registered across screens: a tip left by another
                        // screen is dismissed before this one takes its place.
                        if (CommonStatus.getInstance().tips != null) {
                            CommonStatus.getInstance().tips.dismiss();
                        }
                        // pos_x and pos_y are passed through unchanged; JuHeAgeTips decides how
                        // they map onto the screen.
                        ageTips = new JuHeAgeTips(UniversalActivity.this, frame, mapper.pos_x, mapper.pos_y);
                        CommonStatus.getInstance().tips = ageTips;
                        ageTips.show();
                    }
                });
            }
        });
    }

    //自动登录 -> 账号登录
    public void autoLoginToBaseLogin() {
        showPage(new BaseLoginView());
    }

    //自动登录 -> 新设备验证
    public void autoLoginViewToRemoteLogin(String userId, String token, String account, String phone) {
        // Both entry points lead to the same page and differ only in which screen calls them.
        showRemoteLogin(userId, token, account, phone);
    }

    //账号/短信登录 -> 新设备验证
    public void baseLoginViewToRemoteLogin(String userId, String token, String account, String phone) {
        showRemoteLogin(userId, token, account, phone);
    }

    private void showRemoteLogin(String userId, String token, String account, String phone) {
        // The four values become string arguments under the keys user_id, token, account and
        // phone.
        showPage(withArgs(new RemoteLoginFragment(), "user_id", userId, "token", token, "account", account, "phone", phone));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calling super first lets fragments that requested permissions receive their results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 存储权限请求结束(无论是否允许)后继续保存账号并登录
        if (requestCode == CommonStatus.getInstance().storePermission) {
            SaveInfoAfterPermissionUtils.getInstance().runCallback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses this screen's own tip, and clears the shared reference only if it still points
        // there, so a newer tip from another screen stays registered.
        if (ageTips != null) {
            ageTips.dismiss();
            if (CommonStatus.getInstance().tips == ageTips) {
                CommonStatus.getInstance().tips = null;
            }
        }
    }
}
