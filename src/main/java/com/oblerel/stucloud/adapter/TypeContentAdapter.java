/*
 * Feeds a ListView with one row per SubjectBean from the list it is given, reusing rows through a
 * view holder. getView inflates item_typecontent only when no recycled row is passed in. It then
 * finds the row's two TextViews once and tags the row with them, and each later call just refills
 * the texts for the position asked.
 */
package com.oblerel.stucloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerel.stucloud.R;
import com.oblerel.stucloud.bean.SubjectBean;

import java.util.List;

/**
 * Rows of a kind of lesson (subject_name) and its sum (id).
 */
public class TypeContentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor stores the caller's list itself, so the adapter shows whatever that list
     * holds when it is next drawn; a null list fails in getCount.
     */
    private List<SubjectBean> mList;

    public TypeContentAdapter(List<SubjectBean> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the row id, so ids stay stable only while the list order
        // does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_typecontent, parent, false);
            holder = new ContentHolder();
            holder.tvName = convertView.findViewById(R.id.tv_typename);
            holder.tvSum = convertView.findViewById(R.id.tv_typesum);
            convertView.setTag(holder);
        } else {
            holder = (ContentHolder) convertView.getTag();
        }

        holder.tvName.setText(mList.get(position).subject_name);
        holder.tvSum.setText(mList.get(position).id);

        return convertView;
    }

    class ContentHolder {
        private TextView tvName;
        private TextView tvSum;
    }
}
