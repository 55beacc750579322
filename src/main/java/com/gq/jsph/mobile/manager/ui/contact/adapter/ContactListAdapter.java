/*
 * Fills each contact row from the EmpContactInfo at its position in the list handed to setList,
 * reusing recycled rows when the list offers them.
 */
package com.gq.jsph.mobile.manager.ui.contact.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.contact.EmpContactInfo;
import com.gq.jsph.mobile.manager.ui.contact.ContactListActivity;
import com.gq.jsph.mobile.manager.ui.home.adapter.ArrayListAdapter;
import com.gq.jsph.mobile.manager.ui.widget.ViewHolder;

/**
 * 员工通讯录：每行显示姓名、科室和手机
 */
public class ContactListAdapter extends ArrayListAdapter<EmpContactInfo> {

	public ContactListAdapter(ContactListActivity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; false leaves attaching it to
		// the list view.
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.contact_list_item, parent, false);
		}
		EmpContactInfo info = getItem(position);
		// Every field is set on each call, so a recycled row never shows values from the contact
		// it held before.
		ViewHolder.<TextView> get(convertView, R.id.contact_name).setText(info.getMEmpName());
		ViewHolder.<TextView> get(convertView, R.id.contact_depart).setText(info.getMEmpOrgName());
		ViewHolder.<TextView> get(convertView, R.id.contact_phone).setText(info.getMMobilePhone());
		return convertView;
	}
}
