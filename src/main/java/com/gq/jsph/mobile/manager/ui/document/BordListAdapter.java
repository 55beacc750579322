/*
 * Binds BordInfo items to notice list rows showing title, publisher and date, plus an attachment
 * icon that appears only when the notice lists attachment files. Rows are recycled through a
 * static ViewHolder cached in each view's tag.
 */
package com.gq.jsph.mobile.manager.ui.document;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.document.BordInfo;
import com.gq.jsph.mobile.manager.ui.home.adapter.ArrayListAdapter;

public class BordListAdapter extends ArrayListAdapter<BordInfo> {

    public BordListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view = convertView;
        // Only new rows inflate the layout and look up children; recycled rows take the holder
        // from the tag.
        if (view == null) {
            view = mContext.getLayoutInflater().inflate(R.layout.notify_document_item_layout, null);
            holder = new ViewHolder();
            holder.mTitle = (TextView) view.findViewById(R.id.notice);
            holder.mPublisher = (TextView) view.findViewById(R.id.publisher);
            holder.mPublishTime = (TextView) view.findViewById(R.id.time);
            holder.mAttachment = (ImageView) view.findViewById(R.id.doc_list_item_att_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Reads the backing list directly, so whoever appends to that list must call
        // notifyDataSetChanged for new rows to appear.
        BordInfo bordInfo = mList.get(position);
        holder.mTitle.setText(bordInfo.getmTitle());
        holder.mPublisher.setText(bordInfo.getmEmpName());
        holder.mPublishTime.setText(bordInfo.getmCdate());
        // getmAttfile is dereferenced, so each item needs a non-null attachment string; INVISIBLE
        // keeps the icon's space so text columns stay aligned.
        if (bordInfo.getmAttfile().isEmpty()) {
            holder.mAttachment.setVisibility(View.INVISIBLE);
        } else {
            holder.mAttachment.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {

        TextView mTitle;

        TextView mPublisher;

        TextView mPublishTime;

        ImageView mAttachment;

    }

}
