/*
 * Shows the saved accounts from the shared accounts list in CommonStatus as list rows, each with
 * the username, the last login time and a delete button. Tapping a row passes that account's
 * username and password to the callback. The delete button removes the stored account on the
 * single-thread executor, then updates the shared list on the UI thread. When accounts remain the
 * adapter refreshes; when the last one is gone, the callback gets an empty selection.
 */
package com.example.universalsdk.User.Login.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.InterFace.AccountSelectionCallback;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountSelectionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private AccountSelectionCallback callback;
    private Context context;

    public AccountSelectionAdapter(Context context, AccountSelectionCallback callback) {
        this.callback = callback;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count is read from the shared list on every call, so a removal shows up at the next
        // refresh.
        return CommonStatus.getInstance().getAccountsList().size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not an account; rows read their account from the shared
        // list by this index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused; the layout and view
        // ids are looked up by name through MResource.
        View itemView = inflater.inflate(MResource.getIdByName(context, "layout", "view_accountselection_list"), null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is resolved when the row is tapped, so the account comes from the list
                // as it stands at click time.
                callback.selectAccount(CommonStatus.getInstance().getAccountsList().get(i).getUsername(), CommonStatus.getInstance().getAccountsList().get(i).getPassword());
            }
        });
        TextView accountText = itemView.findViewById(MResource.getIdByName(context, "id", "accountSelection_accountText"));
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        accountText.setText(CommonStatus.getInstance().getAccountsList().get(i).getUsername());

        TextView timeText = itemView.findViewById(MResource.getIdByName(context, "id", "accountSelection_timeText"));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(12));
        // Logintime is taken as epoch milliseconds by Date(long) and formatted in the device's
        // default time zone.
        timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(CommonStatus.getInstance().getAccountsList().get(i).getLogintime())));

        ImageView deleteButton = itemView.findViewById(MResource.getIdByName(context, "id", "accountSelection_deleteButton"));
        // The delete button is made square, with a side of 6.5% of universalHeight truncated to an
        // int; for 1080 this gives 70.2, so 70.
        deleteButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        deleteButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's account is taken now, and the shared list is changed on the UI thread.
                final StoreUserInfoMapper account = CommonStatus.getInstance().getAccountsList().get(i);
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The storage removal runs off the UI thread, and universalContext must be
                        // an Activity for the cast back to the UI thread to work.
                        SaveInfoUtils.getInstance().removeUserInfo(account.getUsername());
                        ((Activity)CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The account is removed by object, not by index, so the right
                                // entry goes even if positions shifted after the tap.
                                CommonStatus.getInstance().getAccountsList().remove(account);
                                if (CommonStatus.getInstance().getAccountsList().size() > 0) {
                                    AccountSelectionAdapter.this.notifyDataSetInvalidated();
                                } else {
                                    // With no accounts left, empty strings go to the callback
                                    // instead of refreshing an empty list.
                                    callback.selectAccount("", "");
                                }
                            }
                        });
                    }
                });
            }
        });
        return itemView;
    }
}
