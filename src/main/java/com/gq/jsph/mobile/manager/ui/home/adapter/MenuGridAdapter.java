/*
 * Binds MainMenu items to grid cells, showing each item's icon and title; the Intent each item
 * carries is not read here.
 */
package com.gq.jsph.mobile.manager.ui.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.MainMenu;
import com.gq.jsph.mobile.manager.ui.home.HomeActivity;
import com.gq.jsph.mobile.manager.ui.widget.ViewHolder;

/**
 * 首页菜单：每格显示菜单的图标和标题
 */
public class MenuGridAdapter extends ArrayListAdapter<MainMenu> {

	public MenuGridAdapter(HomeActivity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when the grid offers no recycled cell; false leaves adding it to the
			// grid.
			convertView = mContext.getLayoutInflater().inflate(R.layout.menu_grid_item, parent, false);
		}
		MainMenu menu = getItem(position);
		// Icon and title are set every time, so a recycled cell never keeps the previous menu's
		// icon.
		ViewHolder.<ImageView> get(convertView, R.id.menu_icon).setImageResource(menu.getIconRes());
		ViewHolder.<TextView> get(convertView, R.id.menu_title).setText(menu.getTitle());
		return convertView;
	}
}
