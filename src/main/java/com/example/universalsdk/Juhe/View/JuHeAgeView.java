/*
 * Fragment that shows a web page in a box sized from CommonStatus, with a close button that
 * removes the fragment. The page address comes from the "url" argument read in onCreate.
 * onCreateView builds the layout, the button and the WebView from resources looked up by name.
 */
package com.example.universalsdk.Juhe.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

public class JuHeAgeView extends Fragment {
    /**
     * Stays empty unless the fragment was given arguments holding a "url" string.
     */
    private String url="";
    /**
     * Both parameters are ignored and no arguments are set, so a fragment made here loads an empty
     * url.
     */
    public static JuHeAgeView newInstance(String param1, String param2) {
        JuHeAgeView juHeAgeView = new JuHeAgeView();
        return juHeAgeView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url=getArguments().getString("url");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_juhe_age_approprivate_view"),
                container,false);
        // The inflated root takes its layout params from the container, so the container must be a
        // RelativeLayout for this cast to work.
        RelativeLayout.LayoutParams layoutParams=( RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Height comes from getUniversalFloat and width is 1.1 times the universalFloat field,
        // truncated; with both at 500 the box is 500 high and 550 wide.
        view.getLayoutParams().height=CommonStatus.getInstance().getUniversalFloat();
        view.getLayoutParams().width=(int)(CommonStatus.getInstance().universalFloat*1.1);
        setCloseButton(view);
        setWebView(view);
        return view;
    }
    private void setCloseButton(View view){
        Button button=view.findViewById(MResource.getIdByName(getContext(),"id","jeHe_age_view_close_button"));
        // The label size is scaled from a base of 18 by CommonStatus and given in dp units.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(18));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only this fragment through the hosting activity's fragment manager;
                // commit applies the change asynchronously.
                JuHeAgeView.this.getActivity().getSupportFragmentManager().beginTransaction().remove(JuHeAgeView.this).commit();
            }
        });
    }
    private void setWebView(View view){
        WebView webView=view.findViewById(MResource.getIdByName(getContext(),"id","juHe_age_webView"));
        webView.loadUrl(url);
    }
}
