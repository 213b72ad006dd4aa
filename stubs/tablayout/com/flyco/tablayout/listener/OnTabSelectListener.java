/*
 * Stand-in for the tab-strip library's listener (not served by any registry here): the two
 * callbacks that LoginDialog overrides.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
