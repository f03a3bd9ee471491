/*
 * Shows a list of strings, one per row in tv_title, recycling rows through a TypeHolder kept in
 * the view tag; setColor can apply one text color to every row.
 */
package com.oblerel.stucloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerel.stucloud.R;

import java.util.List;

public class TypesAdapter extends BaseAdapter{

    private Context mContext;
    private List<String> mList;
    /**
     * A color resource id, not a color value; 0 means unset, so rows keep the layout's own text
     * color.
     */
    private int mColor;

    public TypesAdapter(List<String> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TypeHolder holder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_content, viewGroup, false);
            holder = new TypeHolder();
            holder.tvContent = view.findViewById(R.id.tv_title);
            view.setTag(holder);
        } else {
            holder = (TypeHolder) view.getTag();
        }

        holder.tvContent.setText(mList.get(i));

        // The id is resolved through the context's resources on every bind; with mColor at 0 the
        // call is skipped, since 0 is never a valid resource id.
        if (mColor != 0) {
            holder.tvContent.setTextColor(mContext.getResources().getColor(mColor));
        }

        return view;
    }

    class TypeHolder{
        private TextView tvContent;
    }
}
