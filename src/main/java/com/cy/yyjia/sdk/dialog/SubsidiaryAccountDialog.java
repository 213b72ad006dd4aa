/*
 * Shows the logged-in user's sub-accounts, fetched from the server, and lets the user add one,
 * read an explanation, switch account or close. The dialog registers itself as SubsidiaryListener
 * with both the ModifySubsidiaryDialog it creates and the list adapter, which report back through
 * updateAccounts and showFollowUpDialogs. updateAccounts relies on loadListData having finished,
 * since it refills the list and adapter that the request callback creates.
 */
package com.cy.yyjia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.yyjia.sdk.adapter.SubsidiaryAccountAdapter;
import com.cy.yyjia.sdk.bean.SubsidiaryInfo;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.http.callback.HttpCallback;
import com.cy.yyjia.sdk.listener.SubsidiaryListener;
import com.cy.yyjia.sdk.utils.JsonUtil;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.cy.yyjia.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SubsidiaryAccountDialog extends BaseDialog implements SubsidiaryListener {
    private TextView tvAddAccount;
    private ImageView ivExplain;
    private ImageView ivAdd;
    private TextView tvSwitchAccount;
    private TextView tvUsername;
    private ImageView ivDismiss;
    private ListView listView;
    private SubsidiaryAccountAdapter adapter;
    private ModifySubsidiaryDialog modifySubsidiaryDialog;
    /**
     * The same list instance the adapter holds; it is created only in loadListData's callbacks and
     * changed in place afterwards.
     */
    private List<SubsidiaryInfo> subsidiaryAccounts;

    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_subsidiary_account";
    }

    @Override
    protected void initView(View view) {
        ivDismiss = view.findViewById(ResourceUtil.getId(activity, "iv_dismiss"));
        tvSwitchAccount = view.findViewById(ResourceUtil.getId(activity, "tv_switch_account"));
        tvUsername = view.findViewById(ResourceUtil.getId(activity, "tv_username"));
        ivExplain = view.findViewById(ResourceUtil.getId(activity, "iv_explain"));
        tvAddAccount = view.findViewById(ResourceUtil.getId(activity, "tv_add_account"));
        ivAdd = view.findViewById(ResourceUtil.getId(activity, "iv_add"));
        listView = view.findViewById(ResourceUtil.getId(activity, "listView"));

        tvUsername.setText(AccountPrefs.getUserName(activity));
        // One ModifySubsidiaryDialog serves both add buttons, so its listener is set once here.
        modifySubsidiaryDialog = new ModifySubsidiaryDialog();
        modifySubsidiaryDialog.setListener(this);
        ivDismiss.setOnClickListener(view1 -> {
            dismissSafely();
        });
        tvSwitchAccount.setOnClickListener(view1 -> {
            dismissSafely();
            // Switching account logs out; logout opens the login screen itself.
            SdkCenter.getInstance().logout();

        });
        ivExplain.setOnClickListener(view1 -> {
            SubsidiaryTipDialog subsidiaryTipDialog = new SubsidiaryTipDialog();
            subsidiaryTipDialog.showDialog(activity);
        });
        tvAddAccount.setOnClickListener(view1 -> {
            modifySubsidiaryDialog.showDialog(activity);
        });
        ivAdd.setOnClickListener(view1 -> {
            modifySubsidiaryDialog.showDialog(activity);
        });
        loadListData();
    }

    /**
     * 子账号列表
     */
    private void loadListData() {
        LoadingDialog.showLoading(activity);
        // Requests the "list" action with the stored auth token and empty values for the other two
        // string arguments.
        ApiClient.subsidiaryAccount(activity, "list", "", AccountPrefs.getAuth(activity), "", new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                LoadingDialog.hideLoading();
                // The response is parsed as a JSON list of SubsidiaryInfo and a fresh adapter is
                // bound, with this dialog as its listener.
                subsidiaryAccounts = JsonUtil.parseList((String) data, SubsidiaryInfo.class);
                adapter = new SubsidiaryAccountAdapter(activity, subsidiaryAccounts, SubsidiaryAccountDialog.this);
                listView.setAdapter(adapter);

            }

            @Override
            public void onError(int code, String msg, Exception error) {
                LoadingDialog.hideLoading();
                ToastUtil.showToast(activity, msg);
                // An empty list, so that accounts added later still reach the adapter
                subsidiaryAccounts = new ArrayList<>();
                adapter = new SubsidiaryAccountAdapter(activity, subsidiaryAccounts, SubsidiaryAccountDialog.this);
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void updateAccounts(List<SubsidiaryInfo> subsidiaryAccounts) {
        // Copies into the existing list rather than replacing the reference, because the adapter
        // keeps the list it was built with; clearing first keeps old entries from staying beside
        // the new ones.
        this.subsidiaryAccounts.clear();
        this.subsidiaryAccounts.addAll(subsidiaryAccounts);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void showFollowUpDialogs() {
        //绑定弹窗
        boolean isBound = AccountPrefs.isPhoneBound(activity, AccountPrefs.getUserName(activity));
        // The bind-phone prompt appears only if the current user's phone is not bound and the
        // config's bindPhone value is not "no".
        if (!isBound && !SdkCenter.getInstance().getSdkConfig().getBindPhone().equals("no")) {
            new BindPhoneDialog().showDialog(activity);
        }

        //是否显示公告
        if (SdkCenter.getInstance().getSdkConfig().getNotice() != null && !TextUtils.isEmpty(SdkCenter.getInstance().getSdkConfig().getNoticeUrl())) {
            if (SdkCenter.getInstance().getSdkConfig().getNotice().equals("yes")) {
                new NoticeDialog().showDialog(activity);
            }
        }
        // This dialog closes once the follow-up dialogs have been requested.
        dismissSafely();
    }
}
