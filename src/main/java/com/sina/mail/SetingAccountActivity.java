/*
 * Manages the list of signed-in accounts. It shows the tokens from AccountManager in an
 * AccountAdapter and toggles an edit mode that marks every token and swaps the title buttons.
 * Adding an account starts SetingAccountAddActivity with request code 1, and a RESULT_OK token
 * from it is passed to switchAccount. AccountManager then reports back through onAccountAction.
 * Action 1 shows a loading dialog and loads the account with AccountLoader. Action 2 updates the
 * stored account and refreshes the list. Action 3 makes the token current in preferences,
 * AccountManager and App.
 */
package com.sina.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.sina.mail.adapter.AccountAdapter;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.mailops.AccountActionListener;
import com.sina.mail.mailops.AccountLoadListener;
import com.sina.mail.mailops.AccountLoader;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.NetworkUtils;
import com.sina.mail.utils.StringUtils;

/**
 * 修改账号界面。
 */
public class SetingAccountActivity extends BaseActivity implements OnClickListener, AccountActionListener {
    private ListView accountListView;
    AccountAdapter accountAdapter;
    private Button cancelEditButton;
    private Button editButton;
    private Button backButton;
    private Button completeButton;

    /**
     * Set in initView and used as the Context for the add-account Intent and for AccountLoader.
     */
    SetingAccountActivity self;
    /**
     * Non-null only while a dialog is shown: showLoading does nothing while one exists, and
     * dismissLoading clears the field so the next call builds a new dialog.
     */
    ProgressDialog loadingDialog;
    /**
     * Last token returned by the add-account flow.
     */
    Oauth2AccessToken editedToken;

    private AdapterView.OnItemClickListener itemClickListener = new AccountItemClickListener(this);
    AccountManager accountPresenter;
    /**
     * Receives AccountLoader's outcome after action 1; it is built with this activity.
     */
    AccountLoadListener accountCallback = new AccountChangeCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_account);
        DeviceInfoCollector.saveActionLog(this, "p25");
    }

    @Override
    protected final void initView() {
        self = this;
        cancelEditButton = (Button) findViewById(R.id.btnCancel);
        backButton = (Button) findViewById(R.id.btnBack);
        editButton = (Button) findViewById(R.id.btnEdit);
        completeButton = (Button) findViewById(R.id.btnComplete);

        editButton.setOnClickListener(this);
        cancelEditButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        accountListView = (ListView) findViewById(R.id.listView);
        accountListView.setOnItemClickListener(itemClickListener);
        accountAdapter = new AccountAdapter(this);
        accountListView.setAdapter(accountAdapter);
        findViewById(R.id.btnAddAccount).setOnClickListener(this);
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        ThemeManager.applyTitleBackground(findViewById(R.id.titleLayout));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
    }

    @Override
    protected final void initData() {
        accountPresenter = new AccountManager(this);
        accountPresenter.setListener(this);
        // The list is filled once here and refilled only by action 2.
        accountAdapter.setTokens(accountPresenter.getAllAccounts());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // In edit mode the back button only leaves edit mode; outside it the screen
                // closes.
                if (accountAdapter.isEditMode()) {
                    exitEditMode();
                } else {
                    finish();
                    DeviceInfoCollector.saveActionLog(this, "p25b3");
                }
                break;
            case R.id.btnComplete:
                exitEditMode();
                break;
            case R.id.btnCancel:
                exitEditMode();
                break;

            case R.id.btnEdit:
                enterEditMode();
                DeviceInfoCollector.saveActionLog(this, "p25b1");
                break;

            case R.id.btnAddAccount:
                // Four accounts is the cap: with 4 already present the dialog shows and nothing is
                // launched.
                if (accountPresenter.getAccountCount() >= 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.count_faild_message_prompt);
                    builder.setNegativeButton(R.string.yes, null);
                    builder.create().show();
                    return;
                }

                // A network type of -1 is treated as no connection.
                if (NetworkUtils.getNetworkType(this) == -1) {
                    StringUtils.showToast(this, R.string.hint_no_network);
                } else {
                    // Request code 1 routes the result to the first case of onActivityResult.
                    startActivityForResult(new Intent(self, SetingAccountAddActivity.class), 1);
                    // Edit mode is cleared so the list is back in normal state when the add screen
                    // returns.
                    exitEditMode();
                    DeviceInfoCollector.saveActionLog(this, "p25b2");
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Mirrors the back button: in edit mode the key is consumed (true) and only edit
                // mode is left.
                if (accountAdapter.isEditMode()) {
                    exitEditMode();
                    result = true;
                    break;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void enterEditMode() {
        for (Oauth2AccessToken token : accountAdapter.getTokens()) {
            // Every token is marked 1 before notifyDataSetChanged so the redraw shows all of them
            // in edit state; exitEditMode resets them to 0.
            token.setDeleteMark(1);
        }

        accountAdapter.setEditMode(true);
        accountAdapter.notifyDataSetChanged();
        // Back and edit are hidden while cancel and complete are shown; exitEditMode reverses each
        // visibility.
        backButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        cancelEditButton.setVisibility(View.VISIBLE);
        completeButton.setVisibility(View.VISIBLE);
    }

    final void exitEditMode() {
        for (Oauth2AccessToken token : accountAdapter.getTokens()) {
            token.setDeleteMark(0);
        }

        accountAdapter.setEditMode(false);
        accountAdapter.notifyDataSetChanged();
        backButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        cancelEditButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
    }

    final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(this, R.string.change_account_loading);
            loadingDialog.show();
        }
    }

    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    // 添加账号成功返回结果处理
                    case Activity.RESULT_OK:
                        // The token arrives in the "data" extra, forwarded unchanged through the
                        // add screen from the login screen.
                        editedToken = (Oauth2AccessToken) intent.getSerializableExtra("data");
                        accountPresenter.switchAccount(editedToken);
                        break;
                }
                break;
        }
        // The parent handler runs after this one, for every request code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onAccountAction(int action, Oauth2AccessToken token) {
        switch (action) {
            // Action 1 shows a blocking dialog, then loads the account in the background with
            // accountCallback as the listener.
            case 1:
                showLoading();
                new AccountLoader(self).load(token, accountCallback);
                break;
            case 2:
                // Action 2 saves the changed token, then rereads all accounts so the list shows
                // the change.
                accountPresenter.updateAccount(token);
                StringUtils.showToast(this, R.string.save_to_success);
                accountAdapter.setTokens(accountPresenter.getAllAccounts());
                break;
            case 3:
                // Action 3 makes the token current in preferences, AccountManager and App, in that
                // order, then refreshes unread counts on the main activity.
                AccessTokenPrefs.saveToken(this, token);
                accountPresenter.addAccount(token);
                App.getInstance().setAccessToken(token);
                App.getInstance().mainActivity.refreshUnreadCounts();
                DialogUtils.showMessageDialog(this, R.string.update_account_success, null);
                break;
        }
    }
}
