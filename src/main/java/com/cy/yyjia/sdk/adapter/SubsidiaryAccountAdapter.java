/*
 * Lists a player's sub-accounts, each row holding a name, a modify control and a go control. Only
 * accounts whose status is "no" get a name and click handlers; other rows are blanked. Modify
 * opens ModifySubsidiaryDialog with the shown name and the account id. When AccountPrefs says the
 * user is logged in, go stores the account id as the sub id and fires SdkCenter's login success,
 * popups and timer check. Otherwise go starts SdkCenter's login. Both paths call the listener's
 * showFollowUpDialogs.
 */
package com.cy.yyjia.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.yyjia.sdk.bean.SubsidiaryInfo;
import com.cy.yyjia.sdk.dialog.ModifySubsidiaryDialog;
import com.cy.yyjia.sdk.listener.SubsidiaryListener;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.utils.ResourceUtil;

import java.util.List;

/**
 * 小号选择适配器
 */

public class SubsidiaryAccountAdapter  extends BaseAdapter {

    private SubsidiaryListener listener;
    private List<SubsidiaryInfo> accounts;
    private Context context;

    public SubsidiaryAccountAdapter(Context context, List<SubsidiaryInfo> accounts, SubsidiaryListener listener){
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The list is used as given with no default, so it must not be null.
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,  "yyj_sdk_item_subsidiary_account"), parent, false);

            holder.nameView = convertView.findViewById(ResourceUtil.getId(context,  "tv_name"));
            holder.modifyView = convertView.findViewById(ResourceUtil.getId(context,  "tv_modify"));
            holder.goView = convertView.findViewById(ResourceUtil.getId(context,  "tv_go"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Status is compared with equals, so it must be non-null, and so must the name of any row
        // whose status is "no".
        if(accounts.get(position).getStatus().equals("no")){
            if(accounts.get(position).getName().equals("")){
                // An empty name falls back to "小号" plus the 1-based position, so the third row
                // reads "小号3".
                holder.nameView.setText("小号" + (position+1));
            }else{
                holder.nameView.setText(accounts.get(position).getName());
            }

            // A final copy lets the click handler read the name text as it is shown when the click
            // happens.
            final ViewHolder holderRef = holder;
            holder.modifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Handlers are set anew on each bind and capture that bind's position, so a
                    // recycled row acts on the account it now shows.
                    ModifySubsidiaryDialog dialog = new ModifySubsidiaryDialog(holderRef.nameView.getText().toString() ,accounts.get(position).getId());
                    dialog.setListener(listener);
                    dialog.showDialog((Activity) context);
                }
            });

            holder.goView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AccountPrefs.isLoggedIn(context)){
                        //本地已登录
                        String subId = accounts.get(position).getId();
                        // The sub id is saved before the login listener's onSuccess fires.
                        AccountPrefs.saveSubId(context, subId);

                        SdkCenter.getInstance().getLoginListener().onSuccess();
                        listener.showFollowUpDialogs();

                        SdkCenter.getInstance().requestPopup();
                        SdkCenter.getInstance().startTimerCheck();
                    }else{
                        // When the user is not logged in locally, follow-up dialogs are shown
                        // first and then SdkCenter's login starts; no sub id is saved.
                        listener.showFollowUpDialogs();
                        SdkCenter.getInstance().login();
                    }
                }
            });
        } else {
            // A recycled row keeps nothing of the account it showed before
            holder.nameView.setText("");
            holder.modifyView.setOnClickListener(null);
            holder.goView.setOnClickListener(null);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        TextView modifyView;
        TextView goView;
    }
}
