/*
 * Renders organisation contacts as list rows, each showing the organisation name, zero or more
 * tappable phone numbers that open the dialer, and a drill-down arrow that opens
 * OrgContactListActivity for that organisation. getView recycles row views through a ViewHolder
 * but rebuilds the phone sub-rows from the comma-separated phone string on every call. Both click
 * listeners are shared by all rows and learn their target only from the clicked view's tag, so
 * getView must tag each view with the phone string or the OrgContactInfo before the view can be
 * clicked.
 */
package com.gq.jsph.mobile.manager.ui.contact.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.contact.OrgContactInfo;
import com.gq.jsph.mobile.manager.ui.contact.OrgContactListActivity;
import com.gq.jsph.mobile.manager.ui.home.adapter.ArrayListAdapter;

public class OrgListAdapter extends ArrayListAdapter<OrgContactInfo> {

    /**
     * Shared by every phone sub-row; the number comes from the tag set in getView, and ACTION_DIAL
     * only opens the dialer prefilled with "tel:" plus that number, it does not place the call.
     */
    private View.OnClickListener mDialClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String phone = (String) v.getTag();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            mContext.startActivity(intent);
        }
    };

    /**
     * Shared by every drill-down arrow inside phone sub-rows; the tag holds the OrgContactInfo
     * whose child list is opened.
     */
    private View.OnClickListener mGotoSubListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OrgContactInfo info = (OrgContactInfo) v.getTag();
            OrgContactListActivity.launch(mContext, info);
        }
    };

    public OrgListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Child views are looked up once per new row; a recycled row reuses the holder stored in
        // its tag, so both branches must keep the tag holding a ViewHolder.
        if (convertView == null) {
            view = mContext.getLayoutInflater().inflate(R.layout.org_contact_list_item_layout, null);
            holder = new ViewHolder();
            holder.mName = (TextView) view.findViewById(R.id.org_list_item_name);
            holder.mPhones = (LinearLayout) view.findViewById(R.id.org_list_item_phones);
            holder.mGotoSub = (ImageView) view.findViewById(R.id.org_list_item_sub);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        OrgContactInfo info = getItem(position);
        holder.mName.setText(info.getMOrgName());

        // The row-level arrow appears only for a non-leaf organisation with no phone; when phones
        // exist, each phone sub-row carries its own arrow instead, so the two are never shown
        // together.
        if ("N".equalsIgnoreCase(info.getMIsLeaf())
            && TextUtils.isEmpty(info.getMPhone())) {
            holder.mGotoSub.setVisibility(View.VISIBLE);
        } else {
            holder.mGotoSub.setVisibility(View.GONE);
        }

        // A recycled row still holds the previous item's phone views, so clearing first stops them
        // piling up across scrolls.
        holder.mPhones.removeAllViews();
        if (!TextUtils.isEmpty(info.getMPhone())) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // For example "111,222" gives two sub-rows; String.split drops trailing empty pieces,
            // so "111," gives one.
            String[] phones = info.getMPhone().split(",");
            for (int i = 0; i < phones.length; i++) {
                View phoneLayout = LayoutInflater.from(mContext).inflate(R.layout.org_contact_phone, null);
                TextView phoneTv = (TextView) phoneLayout.findViewById(R.id.phone_num);
                View subView = phoneLayout.findViewById(R.id.org_list_item_sub);

                phoneTv.setText(" " + phones[i]);
                phoneTv.setTag(phones[i]);
                phoneTv.setOnClickListener(mDialClickListener);

                // Only "Y" counts as a leaf here, so any other value, null included, shows a
                // clickable arrow; INVISIBLE keeps the arrow's space so numbers line up the same
                // way in both cases.
                if ("Y".equalsIgnoreCase(info.getMIsLeaf())) {
                    subView.setVisibility(View.INVISIBLE);
                } else {
                    subView.setVisibility(View.VISIBLE);
                    subView.setTag(info);
                    subView.setOnClickListener(mGotoSubListener);
                }

                // The divider is hidden under the last number only, so no separator trails the
                // group.
                if (i == phones.length - 1) {
                    phoneLayout.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                }
                holder.mPhones.addView(phoneLayout, layoutParams);
            }
        }


        return view;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {

        TextView mName;

        LinearLayout mPhones;

        ImageView mGotoSub;
    }
}
