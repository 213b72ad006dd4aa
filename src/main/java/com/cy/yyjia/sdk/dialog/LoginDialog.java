/*
 * Tabbed login dialog: a ViewPager of four login and registration pages, linked to a
 * SlidingTabLayout. initView loads four title strings and builds four fragments in the same order,
 * then wires them through LoginPagerAdapter. It opens on tab 1 and paints the tab backgrounds by
 * hand. The tab listener repaints every tab on each selection: the selected tab gets no
 * background, tabs 0 and 3 get the left and right edge drawables, and tabs 1 and 2 get a flat
 * colour.
 */
package com.cy.yyjia.sdk.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class LoginDialog extends BaseTabDialog {

	private List<Fragment> fragments = new ArrayList<>();
	private List<String> titleList = new ArrayList<>();
	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;
	private String[] titles;
	private LoginPagerAdapter adapter;
	private FragmentActivity activity;

	public LoginDialog(){

	}

	/**
	 * The stored activity is overwritten in initView with getActivity().
	 */
	public LoginDialog(FragmentActivity activity){
		this.activity = activity;
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getActivity(), "yyj_sdk_dialog_login_tap");
	}

	@Override
	protected void initView(View view) {
		// Must come before loadTitles, which reads this field to resolve the strings.
		activity = getActivity();
		// Titles and fragments are appended to field lists, so this assumes both lists start
		// empty; their order must match page for page.
		loadTitles();
		// getPageTitle reads this array, so its index i is the title of fragments[i].
		titles = titleList.toArray(new String[titleList.size()]);
		viewPager = view.findViewById(ResourceUtil.getId(activity, "yyjia_sdk_loginViewPage"));
		tabLayout = view.findViewById(ResourceUtil.getId(activity, "yyjia_sdk_loginTablayout"));

		fragments.add(new QuickLoginDialog());
		fragments.add(new TelLoginDialog(this));
		fragments.add(new PasswordLoginDialog(this));
		fragments.add(new QuickRegisterDialog());

		// The child fragment manager is used because the pages are fragments nested inside this
		// dialog fragment.
		adapter = new LoginPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		tabLayout.setViewPager(viewPager);
		// Opens on the second page, whose title is the phone-login string.
		tabLayout.setCurrentTab(1);
		// The select listener is added after setCurrentTab, so the first backgrounds are set here
		// by hand: tabs 0, 2 and 3 are painted, and tab 1 is left blank because it is selected.
		RelativeLayout rl_left = (RelativeLayout) tabLayout.getTitleView(0).getParent();
		rl_left.setBackgroundResource(ResourceUtil.getDrawableId(activity, "yyj_sdk_dialog_tap_bg_left"));

		RelativeLayout rl_middle = (RelativeLayout) tabLayout.getTitleView(2).getParent();
		rl_middle.setBackgroundResource(ResourceUtil.getColorId(activity, "yyj_sdk_tap_bg"));

		RelativeLayout rl_right = (RelativeLayout) tabLayout.getTitleView(3).getParent();
		rl_right.setBackgroundResource(ResourceUtil.getDrawableId(activity, "yyj_sdk_dialog_tap_bg_right"));


		tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// The fixed count of 4 matches the four titles and fragments; adding a page means
				// changing this loop too.
				for (int i = 0; i < 4; i++) {
					if (i != position) {
						RelativeLayout rl = (RelativeLayout) tabLayout.getTitleView(i).getParent();
						if (i == 0) {
							rl.setBackgroundResource(ResourceUtil.getDrawableId(activity, "yyj_sdk_dialog_tap_bg_left"));
						} else if (i == 3) {
							rl.setBackgroundResource(ResourceUtil.getDrawableId(activity, "yyj_sdk_dialog_tap_bg_right"));
						} else {
							rl.setBackgroundResource(ResourceUtil.getColorId(activity, "yyj_sdk_tap_bg"));
						}
					} else {
						RelativeLayout rl_tl = (RelativeLayout) tabLayout.getTitleView(i).getParent();
						// A resource id of 0 clears the background, which marks the selected tab.
						rl_tl.setBackgroundResource(0);
					}
				}
			}

			@Override
			public void onTabReselect(int position) {

			}
		});
	}


	private List<String> loadTitles(){
		titleList.add(ResourceUtil.getString(activity, "yyj_sdk_login_quicklogin"));
		titleList.add(ResourceUtil.getString(activity, "yyj_sdk_login_phonelogin"));
		titleList.add(ResourceUtil.getString(activity, "yyj_sdk_login_passwordlogin"));
		titleList.add(ResourceUtil.getString(activity, "yyj_sdk_login_reg"));
		return titleList;
	}


	/**
	 * An inner (non-static) class so that getPageTitle can read the outer titles array.
	 */
	public class LoginPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public LoginPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

}
