/*
 * Binds a list of learning-record beans to an AdapterView: the count and the items come straight
 * from the stored list, item ids are positions, and getView fills item_learnrecord rows, reusing
 * recycled ones.
 */
package com.oblerel.stucloud.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.oblerel.stucloud.R
import com.oblerel.stucloud.bean.LearnRecordBean

class LearnRecordAdapter : BaseAdapter {
    private var mList: ArrayList<LearnRecordBean>
    var context: Context

    constructor(mList: ArrayList<LearnRecordBean>, context: Context) {
        this.mList = mList
        this.context = context
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getItem(position: Int): Any? {
        return mList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var holder : RecordHolder
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_learnrecord, parent, false)
            holder = RecordHolder()
            holder.courseName = convertView.findViewById<TextView>(R.id.item_coursename)
            holder.watchTime = convertView.findViewById<TextView>(R.id.item_watchtime)
            convertView.tag = holder
        } else {
            // A recycled row already has its holder in the tag, so findViewById runs only for
            // newly inflated rows.
            holder = convertView.tag as RecordHolder
        }
        val bean = mList.get(position)
        // Only grade and subject have no underscore between them: 2019, Primary, Grade 3, Math and
        // Fractions give 2019_Primary_Grade 3Math_Fractions, and a null part prints as null.
        val coursename = bean.year_name + "_" + bean.stage_name + "_" + bean.grade_name + bean.subject_name + "_" + bean.course_name
        holder.courseName?.text = coursename
        holder.watchTime?.text = bean.create_time
        return convertView
    }
    /**
     * Inner, so each holder keeps a reference to its adapter.
     */
    inner class RecordHolder{
        var courseName : TextView? = null
        var watchTime : TextView? = null
    }
}
