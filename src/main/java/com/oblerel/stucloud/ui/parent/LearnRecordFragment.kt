/*
 * Shows learning records for a chosen year and date range. On creation the end date is set to
 * today and the start date to 30 days earlier, the year list is loaded from shared preferences,
 * and the presenter is asked for records. The presenter replies through recordList, which refills
 * courseList for the list adapter. The year and date dialogs post their picks to mHandler after a
 * short delay, and the handler writes them into the text views. Each search reads selectPos and
 * the two date texts as they stand.
 */
package com.oblerel.stucloud.ui.parent

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.oblerel.stucloud.R
import com.oblerel.stucloud.adapter.LearnRecordAdapter
import com.oblerel.stucloud.adapter.StageAdapter
import com.oblerel.stucloud.bean.LearnRecordBean
import com.oblerel.stucloud.bean.YearBean
import com.oblerel.stucloud.presenters.StuRecordPresenter
import com.oblerel.stucloud.presenters.contract.RecordView
import com.oblerel.stucloud.ui.BaseFragment
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.utils.SharedPrefUtils
import com.oblerel.stucloud.utils.TimeUtils
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import kotlinx.android.synthetic.main.fragment_learnrecord.*
import java.util.Calendar

class LearnRecordFragment : BaseFragment() ,RecordView{
    private var stages=ArrayList<YearBean>()
    private var selectPos=0
    private var mStageAdapter: StageAdapter?=null
    private var mLearnAdapter:LearnRecordAdapter?=null
    private var courseList=ArrayList<LearnRecordBean>()
    private var currentDate: CalendarDay? = null
    private var mPresenter:StuRecordPresenter?=null
    // 1: selected year changed, 2: start date picked, 3: end date picked
    private val mHandler = object: Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg?.what == 1) {
                tv_nf.text = stages[selectPos].year_name
                mLearnAdapter?.notifyDataSetChanged()
            } else if (msg?.what==2){
                // The +1 is applied to CalendarDay's month before display, and fields are not
                // zero-padded, so year 2018, month 2, day 5 shows as 2018-3-5, unlike the
                // yyyy-MM-dd text set at start.
                tv_starttime.text = "${currentDate?.year}-${currentDate?.month!!+1}-${currentDate?.day}"
            } else if (msg?.what==3){
                tv_endtime.text = "${currentDate?.year}-${currentDate?.month!!+1}-${currentDate?.day}"
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater?.inflate(R.layout.fragment_learnrecord,container,false)
    }

    override fun finishCreateView(bundle: Bundle?) {
        // The presenter must exist before initdata runs, or the first getLearnRecord call on a
        // null mPresenter would do nothing.
        mPresenter= StuRecordPresenter(activity,this)
        val strdate= TimeUtils.getNowTimeString("yyyy-MM-dd")
        tv_endtime.text=strdate
        // 30*24*60*60 is 2,592,000 as Int; multiplying by 1000L makes 2,592,000,000 a Long, which
        // is above Int's maximum.
        val dismill = TimeUtils.string2Millis(strdate, "yyyy-MM-dd") - 30*24*60*60*1000L
        tv_starttime.text=TimeUtils.millis2String(dismill, "yyyy-MM-dd")
        initdata()
        ln_year.setOnClickListener {
            chooseStage()
        }
        tv_starttime.setOnClickListener {
            selectDate(2)
        }
        tv_endtime.setOnClickListener {
            selectDate(3)
        }
        btn_search.setOnClickListener {
            mPresenter?.getLearnRecord(stages[selectPos].id.toString(),tv_starttime.text.toString(),tv_endtime.text.toString())
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden){
            // Each time the fragment is shown again, it scrolls to y=10.
            scrollview.smoothScrollTo(0,10)
        }
    }
    private fun initdata(){
        // This assumes the stored object is an ArrayList<YearBean> with at least one entry, since
        // index selectPos (0) is read next.
        stages= SharedPrefUtils.queryObj2Sp(activity, Const.BASE_YEAR) as ArrayList<YearBean>
        tv_nf.text=stages[selectPos].year_name
        mStageAdapter=StageAdapter(stages,activity)
        mLearnAdapter= LearnRecordAdapter(courseList,activity)
        list_record.setAdapter(mLearnAdapter)
        mPresenter?.getLearnRecord(stages[selectPos].id.toString(),tv_starttime.text.toString(),tv_endtime.text.toString())
    }
    /**
     * The list is changed in place because courseList is the same object handed to the adapter in
     * initdata.
     */
    override fun recordList(list: ArrayList<LearnRecordBean>) {
        courseList.clear()
        courseList.addAll(list)
        mLearnAdapter?.notifyDataSetChanged()
    }

    private fun chooseStage(){
       val view=layoutInflater.inflate(R.layout.pop_stages,null)
       val dialog=AlertDialog.Builder(activity).create()
        dialog.setView(view)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // The list is looked up after show(), once the dialog has its content view.
        dialog.findViewById<ListView>(R.id.pop_list)?.setAdapter(mStageAdapter)
        dialog.findViewById<ListView>(R.id.pop_list)?.setOnItemClickListener { parent, view, position, id ->
            selectPos=position
            mStageAdapter?.setSelectPos(selectPos)
            mStageAdapter?.notifyDataSetChanged()
            // After 400 ms the handler copies the chosen year name into tv_nf; the next search
            // uses stages[selectPos].id.
            mHandler.sendEmptyMessageDelayed(1,400)
        }
    }
    private fun selectDate(type:Int){
        val view=layoutInflater.inflate(R.layout.layout_calendar,null)
        val calendarView=view.findViewById<MaterialCalendarView>(R.id.calendarview)
        // Picks are limited to the range from CalendarDay.from(2016, 6, 1) to
        // CalendarDay.from(2030, 12, 31), shown in month mode with weeks starting on Sunday.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(CalendarDay.from(2016, 6, 1))
                .setMaximumDate(CalendarDay.from(2030, 12, 31))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit()
        val dialog= AlertDialog.Builder(activity).create()
        dialog.setView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        calendarView.setOnDateChangedListener { widget, date, selected ->
            currentDate=date
            // type is 2 or 3, so the handler fills the start or end field. Both types read the
            // shared currentDate when the message runs, which is 300 ms later.
            mHandler.sendEmptyMessageDelayed(type,300)
        }
    }

    companion object {
        /**
         * A single shared fragment instance is created when the companion loads.
         */
        val instance=LearnRecordFragment()
    }
}
