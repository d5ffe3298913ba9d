/*
 * Account and password login screen with a drop-down of saved accounts and a rapid-login button.
 * onCreate builds the UserLoginPresenterImpl once, so it exists before the view does. onCreateView
 * pre-fills the first saved account from CommonStatus and wires the list and the buttons. Both
 * buttons delegate to the presenter, which answers through the UserLoginModelVIew methods. Dialogs
 * go to NoticeDialog, while success and new-device checks use RemoteLoginFragment's static
 * helpers.
 */
package com.example.universalsdk.User.Login.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.FixItemListView;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonBoolCallback;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Adapter.AccountSelectionAdapter;
import com.example.universalsdk.User.Login.InterFace.AccountSelectionCallback;
import com.example.universalsdk.User.Login.Presenter.Impl.UserLoginPresenterImpl;
import com.example.universalsdk.User.Login.Presenter.UserLoginPresenter;
import com.example.universalsdk.User.Login.ViewModel.UserLoginModelVIew;

/**
 * 账号密码登录，带已保存账号的下拉列表和快速游戏
 */
public class UserLoginFragment extends Fragment implements UserLoginModelVIew {
    /**
     * Created in onCreate with getActivity(), so it keeps the activity this fragment was attached
     * to at that moment.
     */
    private UserLoginPresenter presenter;
    private EditText accountEdit;
    private EditText passEdit;
    /**
     * Container of the saved-account list; the drop button toggles it between VISIBLE and GONE,
     * and picking an account hides it.
     */
    private View listLayout;
    private AccountSelectionAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new UserLoginPresenterImpl(this, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_user_login_view"), container, false);
        accountEdit = view.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_accountEdit"));
        accountEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        passEdit = view.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_passEdit"));
        passEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        //默认填入最近登录的账号
        if (CommonStatus.getInstance().getAccountsList().size() > 0) {
            // Index 0 of the accounts list is taken as the latest account; both fields stay empty
            // when the list is empty.
            accountEdit.setText(CommonStatus.getInstance().getAccountsList().get(0).getUsername());
            passEdit.setText(CommonStatus.getInstance().getAccountsList().get(0).getPassword());
        }
        setListLayout(view);
        setButtonLayout(view);
        return view;
    }

    private void setListLayout(View view) {
        listLayout = view.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_listLayout"));
        FixItemListView listView = (FixItemListView) view.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_accountList"));
        // The adapter reports a chosen account as a username and password pair; a pick fills both
        // fields and closes the list.
        adapter = new AccountSelectionAdapter(getContext(), new AccountSelectionCallback() {
            @Override
            public void selectAccount(String username, String password) {
                //删除最后一个账号时返回空账号
                accountEdit.setText(username);
                passEdit.setText(password);
                listLayout.setVisibility(View.GONE);
            }
        });
        listView.setAdapter(adapter);
        listView.setFixItemCount(3);
        Button dropButton = view.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_dropButton"));
        dropButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        dropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while open closes the list. A click while closed first calls
                // notifyDataSetChanged so the rows redraw from the adapter's current data, then
                // shows the list.
                if (listLayout.getVisibility() == View.VISIBLE) {
                    listLayout.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                    listLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setButtonLayout(View view) {
        Button loginButton = view.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_loginButton"));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false argument marks this as a login rather than a registration.
                presenter.startPassLogin(accountEdit.getText().toString(), passEdit.getText().toString(), false);
            }
        });
        Button rapidButton = view.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_rapidButton"));
        rapidButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        rapidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid login takes no input from the fields; the presenter runs the whole flow.
                presenter.startRapidLogin();
            }
        });
    }

    @Override
    public void showDialog(String message, final CommonBoolCallback callback) {
        NoticeDialog.getInstance().showDialog(getContext(), message, new CommonCallback() {
            @Override
            public void callback(String type, String result) {
                if (callback != null) {
                    callback.callback(true);
                }
            }
        });
    }

    @Override
    public void onUserLoginSuccess(String user, String uid, String token) {
        // Shares RemoteLoginFragment.loginSuccess with the SMS and new-device screens.
        RemoteLoginFragment.loginSuccess(getActivity(), user, uid, token);
    }

    @Override
    public void toRemoteLoginFragment(String userId, String token, String account, String phone, CommonBoolCallback callback) {
        RemoteLoginFragment.toRemoteLogin(getActivity(), userId, token, account, phone, callback);
    }
}
