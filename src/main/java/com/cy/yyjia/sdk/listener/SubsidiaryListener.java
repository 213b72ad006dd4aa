/*
 * Callback that receives a refreshed sub-account list, plus a hook to show the follow-up dialogs.
 */
package com.cy.yyjia.sdk.listener;

import com.cy.yyjia.sdk.bean.SubsidiaryInfo;

import java.util.List;

public interface SubsidiaryListener {
    void updateAccounts(List<SubsidiaryInfo> subsidiaryAccounts);

    void showFollowUpDialogs();
}
