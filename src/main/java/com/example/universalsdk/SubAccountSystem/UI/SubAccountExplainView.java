/*
 * Fragment showing an explanation panel with a close button, sized by text scale and horizontal
 * padding from CommonStatus. Closing is delegated to the parent BaseSubAccountSystem fragment, so
 * this view must be hosted as that fragment's child.
 */
package com.example.universalsdk.SubAccountSystem.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

/**
 * 子帳號說明,由BaseSubAccountSystem.addExplainSubAccountView加在列表上方,關閉時經由父碎片移除
 */
public class SubAccountExplainView extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SubAccountExplainView() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_sub_account_explain_view"), container, false);
        // Left and right padding are each 7% of universalWidth, truncated; a width of 1000 gives
        // 70 pixels per side.
        view.setPadding(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0);

        TextView explainText = view.findViewById(MResource.getIdByName(getContext(), "id", "subAccountExplain_text"));
        explainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));

        Button closeButton = view.findViewById(MResource.getIdByName(getContext(), "id", "subAccountExplain_closeButton"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        // The cast fails if there is no parent fragment or if the parent is of another type.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseSubAccountSystem) getParentFragment()).removeExplainSubAccountView();
            }
        });

        //攔截點擊,避免穿透到下層畫面
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }
}
