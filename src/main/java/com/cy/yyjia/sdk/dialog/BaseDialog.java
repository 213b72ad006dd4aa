/*
 * Base for the SDK's DialogFragments. onCreateView inflates the layout named by getLayoutName,
 * passes it to the subclass's initView, removes the title and installs a back-key listener.
 * onResume makes the dialog non-cancelable with a transparent, undimmed background. Subclasses
 * supply initView and getLayoutName and may override onBackKey. showDialog commits with state loss
 * allowed, so it can run after the activity has saved its state.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cy.yyjia.sdk.utils.ResourceUtil;

public abstract class BaseDialog extends DialogFragment {

    protected Activity activity;

    private long lastBackTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before initView so that subclasses can use activity while binding their views.
        activity = this.getActivity();
        // Inflated with a null parent, so the root's XML layout params are not resolved against a
        // container.
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, getLayoutName()), null);
        initView(rootView);
        // 设置 Dialog 样式和状态
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Only releases of the back key are counted; every other key event passes through.
                if (i != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                // Two releases within 500 ms fire onBackKey. For example, releases at 1000 ms and
                // 1300 ms: the first stores 1000, and the second sees 300 ≤ 500 and fires. A
                // firing release does not update lastBackTime, so a third release at 1400 ms (400
                // after 1000) fires as well.
                if (System.currentTimeMillis() - lastBackTime > 500) {
                    lastBackTime = System.currentTimeMillis();
                } else {
                    onBackKey();
                }
                // Returning false leaves the event to the dialog's default handling.
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not cancelable, so neither the back key nor a touch outside the dialog dismisses it.
        getDialog().setCancelable(false);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The dim flag stays set but the amount is 0, so the content behind is not darkened.
        windowParams.dimAmount = 0;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    public void showDialog(Activity activity) {
        // The instance's toString() serves as the fragment tag.
        activity.getFragmentManager().beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    public void show(Activity activity) {
        showDialog(activity);
    }

    protected abstract void initView(View rootView);

    protected abstract String getLayoutName();


    /**
     * 弹窗仍存在时将其关闭
     */
    public void dismissSafely() {
        if (getDialog() != null) {
            dismiss();
        }
    }

    /**
     * 两次返回键间隔不超过500毫秒时回调
     */

    public void onBackKey() {

    }
}
