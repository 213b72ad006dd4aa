/*
 * Agreement prompt with three clickable texts. Tapping the agreement text opens WebViewActivity
 * with the agreement URL. Refusing dismisses the prompt, exits the game through SdkCenter and
 * reports success to the exit listener. Agreeing dismisses the prompt, asks SdkCenter to recheck
 * permissions and stores acceptance in AccountPrefs.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cy.yyjia.sdk.activity.WebViewActivity;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.utils.ResourceUtil;

public class AgreementDialog extends BaseDialog implements View.OnClickListener {
    private TextView agreementText;
    private TextView noButton;
    private TextView agreeButton;

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void initView(View rootView) {
        // initView runs from BaseDialog.onCreateView, so hostActivity is replaced by the attached
        // activity even when showAgreement set it earlier.
        hostActivity = getActivity();
        agreementText = rootView.findViewById(ResourceUtil.getId(getActivity(),"tv_agreement"));
        noButton = rootView.findViewById(ResourceUtil.getId(getActivity(),"tv_no"));
        agreeButton = rootView.findViewById(ResourceUtil.getId(getActivity(),"tv_agree"));
        // The tip string resource holds HTML, so its markup is rendered as styled text.
        agreementText.setText(Html.fromHtml(ResourceUtil.getString(hostActivity,"yyj_sdk_agreement_tip")));

        agreementText.setOnClickListener(this);
        noButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }
    private Activity hostActivity;

    public void showAgreement(Activity activity) {
        hostActivity = activity;
        showDialog(hostActivity);
    }
    @Override
    public void dismissSafely() {
        // Calls dismiss directly, without the base class's getDialog null check.
        dismiss();
    }
    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_agreement";
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Resource ids are looked up by name on each click and compared with the id of the clicked
        // view.
        if (id == ResourceUtil.getId( getActivity(),"tv_agreement")) {
            Intent intent=new Intent(hostActivity,WebViewActivity.class);
            intent.putExtra("title",ResourceUtil.getString(hostActivity,"yyj_sdk_registration_agreement"));
            intent.putExtra("url", SdkManager.getInstance().getConfigInfo().getAgreementUrl());
            hostActivity.startActivity(intent);
        }else if (id ==  ResourceUtil.getId( getActivity(),"tv_no")) {
            // Dismisses first, then exits the game and notifies the exit listener.
            dismissSafely();
            SdkCenter.getInstance().exitGame(hostActivity);
            SdkCenter.getInstance().getExitGameListener().onSuccess();
        }else if (id == ResourceUtil.getId( getActivity(),"tv_agree")) {
            // Acceptance is saved only on this path; refusing never writes it.
            dismissSafely();
            SdkCenter.getInstance().recheckPermissions();
            AccountPrefs.setAgreementAccepted(hostActivity,true);
        }
    }
}
