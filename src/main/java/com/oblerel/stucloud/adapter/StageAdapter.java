/*
 * Binds a list of YearBean entries to rows showing each year name, with a check mark on the one
 * row whose position equals selectPos. Rows are recycled through a StageHolder kept in the view
 * tag, so its views are looked up only when a row is first inflated.
 */
package com.oblerel.stucloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerel.stucloud.R;
import com.oblerel.stucloud.bean.YearBean;

import java.util.List;

public class StageAdapter extends BaseAdapter{

    private Context mContext;
    private List<YearBean> sList;
    /**
     * Position of the checked row; it starts at 0, so the first row shows the mark until
     * setSelectPos is called.
     */
    private int selectPos;

    public StageAdapter(List<YearBean> list, Context context) {
        sList = list;
        mContext = context;
    }

    /**
     * Only stores the position; the caller must notify the adapter before visible rows redraw.
     */
    public void setSelectPos(int pos) {
        selectPos = pos;
    }

    @Override
    public int getCount() {
        return sList.size();
    }

    @Override
    public Object getItem(int position) {
        return sList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StageHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stages, parent, false);
            holder = new StageHolder();
            holder.tvStage = convertView.findViewById(R.id.item_stage);
            holder.ivCheck = convertView.findViewById(R.id.iv_checked);
            convertView.setTag(holder);
        } else {
            holder = (StageHolder) convertView.getTag();
        }

        holder.tvStage.setText(sList.get(position).getYear_name());

        // Both branches are needed because a recycled row may still carry the mark from its last
        // position; with selectPos 2, only row 2 shows iv_checked.
        if (selectPos == position) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        }else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        return convertView;
    }

    class StageHolder{
        private TextView tvStage;
        private ImageView ivCheck;
    }
}
