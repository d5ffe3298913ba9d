/*
 * Fragment that lists the main account's sub-accounts and offers actions around them. onCreateView
 * sets margins from the shared universal width, sets text sizes, wires the buttons and binds a
 * SubAccountSelectAdapter for pid. Picking a row starts child login through
 * SubAccountSystemController with the stored user token. The explain and default-login buttons
 * call into the parent BaseSubAccountSystem, so this fragment must be its child. The
 * change-account button closes the current activity and reopens UniversalActivity on the login
 * page.
 */
package com.example.universalsdk.SubAccountSystem.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Adapter.SubAccountSelectAdapter;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountSystemController;
import com.example.universalsdk.SubAccountSystem.InterFace.SubAccountSelectionCallback;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

//基本子帳號畫面
public class BaseSubAccountView extends Fragment {

    /**
     * Built in setSubAccountLayout each time the view is created.
     */
    private SubAccountSelectAdapter subAccountSelectAdapter;

    private SubAccountSystemController controller = new SubAccountSystemController();

    /**
     * Filled from the bundle that BaseSubAccountSystem.insertBaseSubAccountView sets; all three
     * stay null when there are no arguments.
     */
    private String account;
    private String token;
    private String pid;



    public BaseSubAccountView() {
        // Required empty public constructor
    }


    public static BaseSubAccountView newInstance(String account, String token) {
        BaseSubAccountView fragment = new BaseSubAccountView();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = getArguments().getString("account");
            token = getArguments().getString("token");
            pid=getArguments().getString("pid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_base_sub_account_view"), container, false);

        LinearLayout.LayoutParams linearLayout;
        // Both rows get a left and right margin of 7% of the universal width. A width of 1015
        // gives 71.05, which truncates to 71 px.
        linearLayout = (LinearLayout.LayoutParams) view.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_linear1")).getLayoutParams();
        linearLayout.setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0);
        linearLayout = (LinearLayout.LayoutParams) view.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_linear2")).getLayoutParams();
        linearLayout.setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0);

        // setTextLayout relies on the account field, which onCreate has already read by the time
        // the view is created.
        setTextLayout(view);
        setButtonStyle(view);
        setSubAccountLayout(view);

        return view;
    }


    //設置文字排版
    private void setTextLayout(View view) {
        //子帳號系統大標
        TextView bigLabel = view.findViewById(MResource.getIdByName(getContext(), "id", "selectSubAccount_title"));
        bigLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(19));

        //遊戲主題旁標籤
        TextView textLabel = view.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_text3"));
        textLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        textLabel = view.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_text1"));
        textLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        textLabel = view.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_text2"));
        textLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));

        //主帳號信箱
        TextView gameName = view.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_accountLabel"));
        gameName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        // Shows the main account taken from the arguments.
        gameName.setText(account);
    }


    //載入子帳戶列表
    private void setSubAccountLayout(View layout) {
        ListView listView = layout.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_listView"));
        ((LinearLayout.LayoutParams) listView.getLayoutParams()).setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.065).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.065).intValue(), 0);
        subAccountSelectAdapter = new SubAccountSelectAdapter(pid,getContext(), new SubAccountSelectionCallback() {
            @Override //選擇子帳號登入
            public void selectSubAccount(String nickName, String randomNumber, String userID) {
                // The token comes from CommonStatus rather than this fragment's token argument.
                // getContext() is the host activity, which startChildLoginLogic casts to Activity
                // and finishes on success.
                controller.startChildLoginLogic(userID, CommonStatus.getInstance().getUserToken(), getContext());
            }
        });
        listView.setAdapter(subAccountSelectAdapter);
    }

    //設置按鈕風格
    private void setButtonStyle(View view) {
        ImageView explainButton = view.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_subAccountExplainButton"));
        // The button is square, sized at 6.5% of the universal height; a height of 600 gives 39
        // px.
        explainButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        explainButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        // The parent fragment is cast directly, so tapping here fails if this view sits under any
        // other parent.
        explainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseSubAccountSystem) getParentFragment()).addExplainSubAccountView();
            }
        });

        Button defaultLoginButton = view.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_defaultLoginButton"));
        defaultLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        defaultLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseSubAccountSystem) getParentFragment()).addDefaultLoginView();
            }
        });
        ImageView changeAccountButton = view.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_changeAccountButton"));
        changeAccountButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        changeAccountButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters here: finish this activity with a fade, load any saved accounts
                // into CommonStatus, and switch the page to LoginPage before starting a new
                // UniversalActivity, because the intent carries no page.
                getActivity().finish();
                getActivity().overridePendingTransition(MResource.getIdByName(getContext(), "anim", "fade_in"), MResource.getIdByName(getContext(), "anim", "fade_out"));
                //如果選擇其他帳號,把本機的帳號清單載入SDK,準備開啟帳號選擇畫面
                if (SaveInfoUtils.getInstance().getUserInfo() != null) {
                    CommonStatus.getInstance().setAccountsList(SaveInfoUtils.getInstance().getUserInfo());
                }
                CommonStatus.getInstance().setPage(CommonStatus.EnumPage.LoginPage);
                Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
                CommonStatus.getInstance().getUniversalContext().startActivity(intent);
            }
        });
    }
}
