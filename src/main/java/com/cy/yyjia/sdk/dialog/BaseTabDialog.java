/*
 * Base for support-library dialogs. onCreateView drops the title bar, makes the dialog
 * non-cancelable, inflates the subclass layout and hands the root to initView.
 */
package com.cy.yyjia.sdk.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 带标签页的弹窗基类（support DialogFragment，子页面用 getChildFragmentManager）
 */
public abstract class BaseTabDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the dialog's content is set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    public void dismissSafely() {
        // Skips dismiss when this fragment has no dialog.
        if (getDialog() != null) {
            dismiss();
        }
    }
}
