/*
 * A full-screen header fragment with a title and a back button, both sized from CommonStatus when
 * the view is created. The host then calls setTitleAndCallback to fill in the title, show or hide
 * the back button, and connect its click to a callback. That method looks up views in the stored
 * inflated layout, so it only works after onCreateView has run and while the fragment is attached
 * to an activity.
 */
package com.example.universalsdk.CommonUI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;

public class CommonBaseFull extends Fragment {

    private View inflate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because setTitleAndCallback finds the title and button in this view
        // later.
        this.inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout","common_base_full"), container, false);

        TextView textView = this.inflate.findViewById(MResource.getIdByName(getContext(),"id","baseFull_title"));
        // The scaled result is used as a dip value; with universalHeight 615 and density 2.45, 18
        // becomes 14.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(18));

        Button backBtn = this.inflate.findViewById(MResource.getIdByName(getContext(),"id","baseFull_backButton"));
        // Makes the back button a square at 10% of universalFloat in pixels, so 30 by 30 with the
        // default of 300.
        backBtn.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        backBtn.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();

        return this.inflate;
    }

    public void setTitleAndCallback(String title , Boolean hasBackButton , final CommonCallback callback){

        // Posts the work to the UI thread, so callers on background threads may use this method;
        // getActivity is null once the fragment is detached.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView titleText = inflate.findViewById(MResource.getIdByName(getContext(),"id","baseFull_title"));
                titleText.setText(title);

                Button backBtn = inflate.findViewById(MResource.getIdByName(getContext(),"id","baseFull_backButton"));
                backBtn.setVisibility(hasBackButton ? View.VISIBLE : View.GONE);

                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback gets two empty strings, because only the click itself
                        // matters here.
                        callback.callback("","");
                    }
                });
            }
        });
    }
}
