/*
 * Fragment that hosts the sub-account screens in a single content container. When its view is
 * created it sizes the root to the shared universal width and height, adds a BaseSubAccountView
 * carrying pid, token and account, and asks UniversalActivity to show its age view. The explain
 * and default-login overlays are added to the same container on demand and removed by their own
 * methods. Each overlay field is non-null exactly while that overlay is in place, which stops
 * repeated taps from stacking copies.
 */
package com.example.universalsdk.SubAccountSystem.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

public class BaseSubAccountSystem extends Fragment {
    /**
     * These three are filled from the arguments in onCreate and stay null if no arguments were
     * set.
     */
    private String account;
    private String token;
    private String pid;


    private BaseSubAccountView baseSubAccountView;
    private SubAccountExplainView subAccountExplainView;
    private DefaultLoginView defaultLoginView;


    public BaseSubAccountSystem() {
        // Required empty public constructor
    }


    public static BaseSubAccountSystem newInstance(String account, String token) {
        BaseSubAccountSystem fragment = new BaseSubAccountSystem();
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
        // The host activity must be a UniversalActivity, because onCreateView casts getActivity()
        // to call showAgeAppropriateView.
        View layout = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_base_sub_account_system"), container, false);
        // The root is sized to the shared universal area rather than the container.
        layout.getLayoutParams().width = CommonStatus.getInstance().universalWidth;
        layout.getLayoutParams().height = CommonStatus.getInstance().universalHeight;

        //插入子帳號系統界面
        insertBaseSubAccountView();
        ((UniversalActivity) getActivity()).showAgeAppropriateView();
        return layout;
    }

    //插入子帳號系統界面
    private void insertBaseSubAccountView() {
        if (baseSubAccountView == null) {
            baseSubAccountView = new BaseSubAccountView();
            // The bundle keys match the ones BaseSubAccountView.onCreate reads, so pid, token and
            // account reach the list screen unchanged.
            Bundle bundle = new Bundle();
            bundle.putString("pid", pid);
            bundle.putString("token", token);
            bundle.putString("account", account);
            baseSubAccountView.setArguments(bundle);
        }
        FragmentManager frgManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = frgManager.beginTransaction();
        // add, not replace, is used, so the later overlays stack on top of this view in the same
        // container.
        fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseSubAccountSystem_contentLayout"), baseSubAccountView);
        fragmentTransaction.commit();
    }


    public void addExplainSubAccountView() {
        // The view is added on top of the container's contents once, until
        // removeExplainSubAccountView clears the field; the next call then builds a fresh fragment.
        if (subAccountExplainView != null) {
            return;
        }
        subAccountExplainView = new SubAccountExplainView();
        FragmentManager frgManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = frgManager.beginTransaction();
        fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseSubAccountSystem_contentLayout"), subAccountExplainView);
        fragmentTransaction.commit();
    }

    public void removeExplainSubAccountView() {
        if (subAccountExplainView != null) {
            FragmentManager frgManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = frgManager.beginTransaction();
            fragmentTransaction.remove(subAccountExplainView);
            fragmentTransaction.commit();
            // Clearing the field lets the next addExplainSubAccountView build and add a fresh
            // fragment.
            subAccountExplainView = null;
        }
    }


    public void addDefaultLoginView() {
        // Same pattern as the explain view: added once until removeDefaultLoginView clears the field.
        if (defaultLoginView != null) {
            return;
        }
        defaultLoginView = new DefaultLoginView();
        FragmentManager frgManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = frgManager.beginTransaction();
        fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseSubAccountSystem_contentLayout"), defaultLoginView);
        fragmentTransaction.commit();
    }

    public void removeDefaultLoginView() {
        if (defaultLoginView != null) {
            FragmentManager frgManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = frgManager.beginTransaction();
            fragmentTransaction.remove(defaultLoginView);
            fragmentTransaction.commit();
            // Clearing the field lets the default-login overlay be shown again later.
            defaultLoginView = null;
        }
    }

}
