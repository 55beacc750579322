/*
 * Immutable holder: MenuGridAdapter shows the title and icon in a cell, and the Intent is the
 * screen the entry opens.
 */
package com.gq.jsph.mobile.manager.bean;

import android.content.Intent;

/**
 * One entry of the home menu grid: its title, its icon and the screen it opens.
 */
public class MainMenu {
	private String mTitle;
	/**
	 * A drawable resource id, passed to ImageView.setImageResource.
	 */
	private int mIconRes;
	private Intent mAction;

	public MainMenu(String title, int iconRes, Intent action) {
		mTitle = title;
		mIconRes = iconRes;
		mAction = action;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIconRes() {
		return mIconRes;
	}

	public Intent getAction() {
		return mAction;
	}
}
