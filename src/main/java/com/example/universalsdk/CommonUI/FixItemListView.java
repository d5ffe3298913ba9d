/*
 * A ListView that limits its height to a set number of rows. After an adapter is set or the limit
 * changes, it measures the first row and uses the limit times that row's height when there are
 * more items than the limit, and otherwise wraps its content. It assumes every row is as tall as
 * the first one.
 */
package com.example.universalsdk.CommonUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FixItemListView extends ListView {
    /**
     * Zero means no limit, and then resetListViewHeight leaves the layout params unchanged.
     */
    private int mMaxItemCount;

    public FixItemListView(Context context) {
        super(context);
    }

    public FixItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FixItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置Adapter后重新计算高度
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        resetListViewHeight();
    }

    /**
     * 设置最大显示元素数目
     */
    public void setFixItemCount(int maxItemCount) {
        mMaxItemCount = maxItemCount;
        resetListViewHeight();
    }

    private void resetListViewHeight() {
        ListAdapter adapter = getAdapter();
        if (adapter == null || mMaxItemCount == 0) {
            return;
        }

        if (adapter.getCount() == 0) {
            return;
        }

        // Builds a new first-row view with no convertView only to measure it; measure(0, 0)
        // measures it with no size limit in either direction.
        View item = adapter.getView(0, null, this);
        item.measure(0, 0);
        int height = item.getMeasuredHeight();
        LinearLayout.LayoutParams params;

        // When the number of items equals the limit, the list still wraps its content.
        if (adapter.getCount() <= mMaxItemCount) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            // For example, 10 items with a limit of 4 and a row 48 px tall give a height of 192
            // px.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mMaxItemCount * height);
        }

        // Replaces any layout params set before, including margins, with new LinearLayout ones.
        setLayoutParams(params);
    }
}
