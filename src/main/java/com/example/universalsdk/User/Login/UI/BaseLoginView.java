/*
 * Hosts the login screen: a container sized from CommonStatus with a logo, two tab buttons, and
 * password and SMS child fragments that share one content container. The init config's
 * login_status picks the starting mode and the visible tabs. A value of 3 leaves only SMS, 2
 * leaves only password, and 1 keeps both and starts on password. Tab clicks hide one child, show
 * the other, and swap the button colors.
 */
package com.example.universalsdk.User.Login.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

public class BaseLoginView extends Fragment {
    /**
     * Stays null until setLoginFunLayout runs. If login_status is not 1, 2 or 3, it stays null, so
     * the SMS child is shown and the SMS tab is colored as active.
     */
    private EnumLoginFun loginFun;
    /**
     * Each child is created once per instance and reused if the view is created again.
     */
    private UserLoginFragment userLoginView = null;
    private SmsLoginFragment smsLoginFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View loginView = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_base_login_view"), container, false);
        loginView.getLayoutParams().width = CommonStatus.getInstance().universalWidth;
        loginView.getLayoutParams().height = CommonStatus.getInstance().universalHeight;
        System.out.println("加载了");
        if(userLoginView == null)
        {
            userLoginView = new UserLoginFragment();
        }
        if(smsLoginFragment == null)
        {
            smsLoginFragment = new SmsLoginFragment();
        }
        // Must run before the transaction, because it sets loginFun, which decides which child
        // starts hidden.
        setLoginFunLayout(loginView);
        ImageView logoImage = loginView.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_logo"));
        logoImage.setImageBitmap(CommonStatus.getInstance().getInitMapper().getHttpBitmap());
        FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        // Both children are added to the same container, and switching only toggles hide and show,
        // so each keeps its state.
        fragmentTransaction.add(MResource.getIdByName(getContext(),
                "id",
                "baseLogin_Content"),userLoginView);
        fragmentTransaction.add(MResource.getIdByName(getContext(),
                "id",
                "baseLogin_Content"),smsLoginFragment);
        if(loginFun == EnumLoginFun.PassFun)
        {
            fragmentTransaction.hide(smsLoginFragment);
        }
        else
        {
            fragmentTransaction.hide(userLoginView);
        }
        fragmentTransaction.commit();
        ((UniversalActivity) getActivity()).showAgeAppropriateView();
        return loginView;
    }

    private void setLoginFunLayout(View view) {

        switch (CommonStatus.getInstance().getInitMapper().getLogin_status()){
            // SMS-only mode: the password tab is removed, and the SMS tab takes the full row with
            // weight 1.
            case 3:
                loginFun = EnumLoginFun.SmsFun;
                view.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_switchPassLogin")).setVisibility(View.GONE);
                view.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_switchSmsLogin")).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                break;
            // Password-only mode: the SMS tab is removed, and the password tab fills the row.
            case 2:
                loginFun = EnumLoginFun.PassFun;
                view.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_switchSmsLogin")).setVisibility(View.GONE);
                view.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_switchPassLogin")).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                break;
            // Both tabs stay visible, starting on password.
            case 1:
                loginFun = EnumLoginFun.PassFun;
                break;
        }
        final Button smsLogin = view.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_switchSmsLogin"));
        smsLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(17));
        final Button passLogin = view.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_switchPassLogin"));
        passLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(17));
        // The active tab uses universalColor and the other uses black.
        if(loginFun == EnumLoginFun.PassFun)
        {
            passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
            smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","black")));
        }
        else
        {
            passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","black")));
            smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
        }
        smsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when switching away from password mode, so tapping the active tab does
                // nothing.
                if(loginFun == EnumLoginFun.PassFun)
                {
                    loginFun = EnumLoginFun.SmsFun;
                    smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                    passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","black")));
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.hide(userLoginView);
                    fragmentTransaction.show(smsLoginFragment);
                    fragmentTransaction.commit();
                }
            }
        });
        passLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the SMS handler and acts only when leaving SMS mode.
                if(loginFun == EnumLoginFun.SmsFun)
                {
                    loginFun = EnumLoginFun.PassFun;
                    passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                    smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","black")));
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.hide(smsLoginFragment);
                    fragmentTransaction.show(userLoginView);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    private enum EnumLoginFun{
        PassFun,
        SmsFun
    }
}
