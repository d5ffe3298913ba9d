/*
 * Plain FrameLayout subclass used as the container holding the floating icon.
 */
package com.example.universalsdk.Float;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 悬浮球的外层布局
 */
public class FloatWindowLayout extends FrameLayout {
    public FloatWindowLayout(Context context) {
        super(context);
    }
}
