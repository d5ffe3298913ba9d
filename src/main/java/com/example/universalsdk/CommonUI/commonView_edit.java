/*
 * Fragment holding a single text input inflated by resource name; its host reads the EditText
 * through getEditView once the view exists.
 */
package com.example.universalsdk.CommonUI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

/**
 * 单个输入框,由布局里的<fragment>标签引用
 */
public class commonView_edit extends Fragment {

    /**
     * Null until onCreateView runs, so getEditView returns null if called before the view is
     * created.
     */
    private EditText editText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_view_edit"), container, false);
        editText = view.findViewById(MResource.getIdByName(getContext(), "id", "commonViewEdit_edit"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        return view;
    }

    public EditText getEditView() {
        return editText;
    }
}
