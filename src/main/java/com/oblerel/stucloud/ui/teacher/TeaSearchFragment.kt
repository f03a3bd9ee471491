/*
 * Shows a teacher's teaching-time totals for a chosen date range and year stage, fetched from the
 * server and listed as one row per total. Setup reads the teacher id and type from preferences,
 * fills both date labels, loads stored stages and runs a first unfiltered query before wiring the
 * click listeners. The stage and date dialogs do not write labels directly: they save the choice
 * in selectPos or currentDate and post a delayed message whose code mHandler uses to update the
 * matching label. The search button then reads those labels and selectPos to build a new query
 * whose result replaces the shared contents list.
 */
package com.oblerel.stucloud.ui.teacher

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.oblerel.stucloud.R
import com.oblerel.stucloud.adapter.StageAdapter
import com.oblerel.stucloud.adapter.TypeContentAdapter
import com.oblerel.stucloud.bean.SubjectBean
import com.oblerel.stucloud.bean.YearBean
import com.oblerel.stucloud.extentions.DelegatesExt
import com.oblerel.stucloud.net.ApiService
import com.oblerel.stucloud.net.RetrofitClient
import com.oblerel.stucloud.ui.BaseFragment
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.utils.RxUtil
import com.oblerel.stucloud.utils.SharedPrefUtils
import com.oblerel.stucloud.utils.TimeUtils
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import kotlinx.android.synthetic.main.fragment_teadetail.*
import java.util.Calendar

class TeaSearchFragment : BaseFragment() {

    /**
     * Last day picked in the calendar dialog; mHandler reads it, so it must be set before message
     * 2 or 3 is handled.
     */
    private var currentDate: CalendarDay? = null
    private var mContentAdapter: TypeContentAdapter? = null
    private var mStageAdapter: StageAdapter? = null
    /**
     * Index into stages; it stays 0 until the user picks, so a search sends the first stage's id
     * by default.
     */
    private var selectPos = 0
    /**
     * The content adapter keeps this same list, so it is only cleared and refilled, never
     * reassigned after initdata creates the adapter.
     */
    private var contents = ArrayList<SubjectBean>()
    private var stages: ArrayList<YearBean> = ArrayList()
    private var teacherId = ""
    private var tea_type = ""
    /**
     * Built on first use, which is the first getTeachTimes call from initdata.
     */
    private val mService: ApiService by lazy { RetrofitClient().createApiClient() }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater?.inflate(R.layout.fragment_teadetail, container, false)
    }

    override fun finishCreateView(bundle: Bundle?) {

        // Unset preferences fall back to -1 and 0, so teacherId becomes "-1" and tea_type "0".
        var teacher by DelegatesExt.preference(activity, Const.USER_ID, -1)
        val type by DelegatesExt.preference(activity, Const.TEACHER_TYPE, 0)
        teacherId = "" + teacher
        tea_type = "" + type

        val strdate = TimeUtils.getNowTimeString("yyyy-MM-dd")
        tv_endtime.text = strdate
        // Subtracts 30 days in milliseconds (30 × 86,400,000 = 2,592,000,000) from today's
        // midnight to set the default start label.
        val dismill = TimeUtils.string2Millis(strdate, "yyyy-MM-dd") - 30L * 24 * 3600 * 1000
        tv_starttime.text = TimeUtils.millis2String(dismill, "yyyy-MM-dd")

        initdata()//初始化数据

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
            val yearid = "" + stages[selectPos].id
            // Adds one day (86,400,000 ms) to the end label so that the chosen end day itself is
            // covered by the query.
            val end_long = TimeUtils.string2Millis(tv_endtime.text.toString(), "yyyy-MM-dd") + 24 * 60 * 60 * 1000
            getTeachTimes(tv_starttime.text.toString(), TimeUtils.millis2String(end_long), yearid)
        }

    }

    fun initdata() {
        // Casts the stored object to a stage list without checking its type.
        stages = SharedPrefUtils.queryObj2Sp(activity, Const.BASE_YEAR) as ArrayList<YearBean>
        contents = ArrayList()
        mContentAdapter = TypeContentAdapter(contents, activity)
        mStageAdapter = StageAdapter(stages, activity)

        list_contents.adapter = mContentAdapter

        tv_nf.text = "点击选择"

        val end = TimeUtils.getNowTimeString("yyyy-MM-dd 23:00:00")
        // The first query uses a fixed early start, today at 23:00 as the end and an empty year
        // id, so it is not filtered by stage.
        getTeachTimes("2016-06-25", end, "")//查询全部
    }


    /**
     * 选择年级
     */
    private fun chooseStage() {

        val view = layoutInflater.inflate(R.layout.pop_stages, null)
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setView(view)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // The list is looked up on the dialog only after show(), once the dialog has its content
        // view.
        val stageListView = dialog.findViewById<ListView>(R.id.pop_list)
        stageListView?.adapter = mStageAdapter
        stageListView?.setOnItemClickListener { _, _, position, _ ->
            selectPos = position
            mStageAdapter?.setSelectPos(position)
            mStageAdapter?.notifyDataSetChanged()
            // Code 1 makes mHandler write the picked stage name 400 ms after the tap, after the
            // highlight has been redrawn.
            mHandler.sendEmptyMessageDelayed(1, 400)
        }
    }

    /**
     * 选择时间
     */
    private fun selectDate(type: Int) {
        val view = layoutInflater.inflate(R.layout.layout_calendar, null)
        val calendarView = view.findViewById<MaterialCalendarView>(R.id.calendarview)
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(CalendarDay.from(2016, 6, 1))
                .setMaximumDate(CalendarDay.from(2030, 12, 31))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit()
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()


        /**时间选择回调*/
        calendarView.setOnDateChangedListener(OnDateSelectedListener { widget, date, selected ->
            currentDate = date
            // Posts the type value as the message code: 2 updates the start label and 3 updates
            // the end label.
            mHandler.sendEmptyMessageDelayed(type, 300)

        })

    }


    /**
     * 教师看板申请时间
     */
    private fun getTeachTimes(starttime: String, endtime: String, yearid: String) {
        mService.teasearch(teacherId, starttime, endtime, tea_type, yearid)
                .compose(RxUtil.rxScheduleHelper())
                .subscribe({
                    // Responses with any other code leave the current rows unchanged.
                    if (it.code == "200") {
                        //基础课总时长
                        contents.clear()
                        val list = ArrayList<SubjectBean>()
                        // Rows are added in a fixed order: base totals, then base totals per
                        // stage, then one row per kind, each with its sum stored in id.
                        if (it.baseinfo!!.size != 0) {
                            for (element in it.baseinfo!!) {
                                val bean = SubjectBean()
                                bean.id = element.sum
                                bean.subject_name = "基础课(总)"
                                list.add(bean)
                            }
                        }
                        if (it.basestageinfo!!.size != 0) {
                            for (ele in it.basestageinfo!!) {
                                val bean = SubjectBean()
                                bean.id = ele.sum
                                bean.subject_name = "基础课(" + ele.stage_name + ")"
                                list.add(bean)
                            }
                        }

                        if (it.kindinfo!!.size != 0) {
                            for (element in it.kindinfo!!) {
                                val bean = SubjectBean()
                                bean.id = element.sum
                                bean.subject_name = element.model_name
                                list.add(bean)
                            }
                        }

                        contents.addAll(list)
                        // Redraws the list, because the adapter holds the same contents list that
                        // was just refilled.
                        mContentAdapter?.notifyDataSetChanged()
                    }

                }, { error -> error.printStackTrace() })
    }


    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                1 -> tv_nf.text = stages[selectPos].year_name
                // The label is built as year-(month+1)-day without zero padding.
                2 -> tv_starttime.text = currentDate!!.year.toString() + "-" + (currentDate!!.month + 1) + "-" + currentDate!!.day
                3 -> tv_endtime.text = currentDate!!.year.toString() + "-" + (currentDate!!.month + 1) + "-" + currentDate!!.day
            }

        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Scrolls back near the top each time the fragment is shown again.
            scrollview.smoothScrollTo(0, 10)

        }
    }


    companion object {
        /**
         * A single shared fragment, created when the companion object is first used.
         */
        val instance = TeaSearchFragment()
    }
}
