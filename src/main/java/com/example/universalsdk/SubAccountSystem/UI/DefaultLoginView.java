/*
 * Overlay fragment shown by BaseSubAccountSystem.addDefaultLoginView. It pads its root by 7% of
 * the universal width on each side and sizes the close button text. Closing asks the parent to
 * remove it, which also clears the parent's field so the overlay can be shown again. The root
 * consumes clicks, so taps do not reach the sub-account list beneath it in the shared container.
 */
package com.example.universalsdk.SubAccountSystem.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

public class DefaultLoginView extends Fragment {


    public DefaultLoginView() {
        // Required empty public constructor
    }

    public static DefaultLoginView newInstance(String account, String token) {
        DefaultLoginView fragment = new DefaultLoginView();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_default_login_view"), container, false);
        // A width of 1000 gives 70 px of padding on each side.
        view.setPadding(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0);

        Button closeButton = view.findViewById(MResource.getIdByName(getContext(), "id", "defaultLoginView_button"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseSubAccountSystem) getParentFragment()).removeDefaultLoginView();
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
