/*
 * Base for support-library fragments. onCreateView inflates getLayoutId() into the container
 * without attaching it, and makes the root consume every touch. onViewCreated then calls initView,
 * initListener and initData in that order. activity is set in onAttach, set again in onCreateView
 * and cleared in onDetach, so subclasses must not rely on it after detach.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    /**
     * Activity
     */
    protected FragmentActivity activity;
    protected View rootView;
    protected LayoutInflater layoutInflater;
    protected Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getFragmentActivity just returns getActivity(), so this refreshes the value that
        // onAttach stored.
        activity = getFragmentActivity();
        context = activity;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        layoutInflater = inflater;
        // Returning true for every touch keeps touches from falling through to views behind this
        // fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //截断事件传递
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before listeners, and listeners before data loading, so initData can
        // rely on both.
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化View
     */
    public abstract void initView();

    /**
     * 获取xml布局
     *
     * @return
     */
    public abstract int getLayoutId();

    /**
     * 初始化点击事件
     */
    public abstract void initListener();

    /**
     * 初始化数据
     */
    public abstract void initData();

    public FragmentActivity getFragmentActivity() {
        return super.getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
