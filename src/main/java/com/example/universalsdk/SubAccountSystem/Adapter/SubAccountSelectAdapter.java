/*
 * Backs a list of sub-accounts under one parent id, followed by a trailing row that adds a new
 * one. The constructor starts a fetch on the shared single-thread executor. The result is applied
 * on the UI thread: it replaces listMapper and refreshes the rows, or shows in a notice on
 * failure. Tapping a row's login button hands its nickname, number and user id to the selection
 * callback. A completed add triggers the same fetch again.
 */
package com.example.universalsdk.SubAccountSystem.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountSystemController;
import com.example.universalsdk.SubAccountSystem.Dialog.AddSubAccountDialog;
import com.example.universalsdk.SubAccountSystem.InterFace.SubAccountSelectionCallback;
import com.example.universalsdk.SubAccountSystem.Mapper.SubAccountListMapper;

//子帳號列表:每個子帳號一行,最後一行為新增子帳號
public class SubAccountSelectAdapter extends BaseAdapter {

    /**
     * Parent account id, sent with every list request and passed to AddSubAccountDialog.
     */
    private final String pid;
    /**
     * Must be an Activity, since results are posted back through runOnUiThread.
     */
    private final Context context;
    private final SubAccountSelectionCallback callback;
    private final LayoutInflater inflater;
    //最近一次成功取得的列表,取得前為null
    private SubAccountListMapper listMapper;

    public SubAccountSelectAdapter(String pid, Context context, SubAccountSelectionCallback callback) {
        this.pid = pid;
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        // Loading starts in the constructor, so the list shows only the add row until the first
        // fetch returns.
        loadSubAccountList();
    }

    //在背景執行緒取得子帳號列表,回到UI執行緒刷新
    private void loadSubAccountList() {
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The controller call runs on the executor thread; only its result crosses back to
                // the UI thread.
                final SubAccountListMapper mapper = new SubAccountSystemController().sendGetSubAccountList(pid);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, any earlier list stays shown and the notice carries no
                        // callback.
                        if (mapper.getStatus() != 1) {
                            NoticeDialog.getInstance().showDialog(context, mapper.getReturn_msg(), null);
                        } else {
                            // Assigning listMapper only on the UI thread means getCount and
                            // getView never see it change mid-layout.
                            listMapper = mapper;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private int subAccountCount() {
        // Treats both a missing response and a null data list as zero sub-accounts.
        return listMapper == null || listMapper.getData() == null ? 0 : listMapper.getData().size();
    }

    @Override
    public int getCount() {
        // One extra row holds the add entry; with three sub-accounts, rows 0 to 2 are accounts and
        // row 3 adds a new one.
        return subAccountCount() + 1;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        // The add row's position equals the account count, so it is always last, including when
        // the list is empty.
        if (i == subAccountCount()) { //新增子帳號
            // Views are inflated fresh each time and convertView is not reused, so the two row
            // layouts never get swapped.
            View addView = inflater.inflate(MResource.getIdByName(context, "layout", "universal_sub_account_add_item"), parent, false);
            TextView addText = addView.findViewById(MResource.getIdByName(context, "id", "subAccountAdd_text"));
            addText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AddSubAccountDialog().showDialog(pid, context, new CommonCallback() {
                        @Override
                        public void callback(String s, String s1) {
                            //新增成功,刷新列表
                            loadSubAccountList();
                        }
                    });
                }
            });
            return addView;
        }

        // Captured as finals so the click listener sends this row's values even after listMapper
        // is replaced.
        final String nickname = listMapper.getData().get(i).getNickname();
        final String number = listMapper.getData().get(i).getNumber();
        final String userId = listMapper.getData().get(i).getUser_id();
        View itemView = inflater.inflate(MResource.getIdByName(context, "layout", "universal_sub_account_item"), parent, false);

        TextView nicknameText = itemView.findViewById(MResource.getIdByName(context, "id", "subAccountItem_nickname"));
        nicknameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        nicknameText.setText(nickname);

        TextView numberText = itemView.findViewById(MResource.getIdByName(context, "id", "subAccountItem_number"));
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(12));
        numberText.setText(number);

        Button loginButton = itemView.findViewById(MResource.getIdByName(context, "id", "subAccountItem_loginButton"));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(13));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter performs no login itself; the callback decides what selecting a
                // sub-account does.
                callback.selectSubAccount(nickname, number, userId);
            }
        });
        return itemView;
    }
}
