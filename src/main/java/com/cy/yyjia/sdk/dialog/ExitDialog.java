/*
 * Shows a full-screen exit prompt whose three buttons each dismiss it and then hand off to the SDK
 * singletons. showFor stores the activity and shows the prompt through that activity's fragment
 * manager. onCreateView then replaces that field with getActivity() and inflates the layout by
 * resource name. onClick looks up the button ids by name again, so the names in bindViews and
 * onClick must stay the same.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cy.yyjia.sdk.center.SdkCenter;
import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.utils.ResourceUtil;

/**
 * Exit prompt with three choices: stay in the game, exit, or log out.
 */
public class ExitDialog extends DialogFragment implements View.OnClickListener {
	private TextView negativeButton;
	private TextView positiveButton;
	private TextView logoutButton;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity it is attached to, also when the system recreates the dialog
		activity = getActivity();
		View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "yyj_sdk_dialog_exit"), null);
		bindViews(view);
		// Requested here because a window feature must be set before the dialog window gets its
		// content; the dialog only receives this view after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Done in onResume because the dialog window exists by then; the transparent background
		// and MATCH_PARENT size let the inflated layout alone decide what is drawn across the
		// whole screen.
		getDialog().getWindow().setBackgroundDrawableResource(ResourceUtil.getColorId(activity, "transparent"));
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void bindViews(View view) {
		negativeButton = view.findViewById(ResourceUtil.getId(getActivity(), "dialog_negativeButton"));
		positiveButton = view.findViewById(ResourceUtil.getId(getActivity(), "dialog_positiveButton"));
		logoutButton = view.findViewById(ResourceUtil.getId(getActivity(), "dialog_logoutButton"));
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	public void showFor(Activity activity) {
		this.activity = activity;
		// The fragment tag comes from this instance's toString().
		show(activity.getFragmentManager(), toString());
	}

	public void closeDialog(){
		dismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(getActivity(), "dialog_negativeButton")) {
			closeDialog();
			// Assumes an exit listener was registered with SdkCenter; it is told about the cancel
			// after the dialog is dismissed.
			SdkCenter.getInstance().getExitGameListener().onCancel();
		} else if (id == ResourceUtil.getId(getActivity(), "dialog_positiveButton")) {
			closeDialog();
			// exitGame runs with the stored activity before the listener hears onSuccess.
			SdkCenter.getInstance().exitGame(activity);
			SdkCenter.getInstance().getExitGameListener().onSuccess();
		} else if (id == ResourceUtil.getId(getActivity(), "dialog_logoutButton")) {
			closeDialog();
			SdkManager.getInstance().logout();
		}
	}
}
