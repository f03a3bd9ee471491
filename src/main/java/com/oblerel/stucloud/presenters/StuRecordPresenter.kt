/*
 * Loads a student's learning records by sending two requests on mService, basePaies and tesePaies,
 * with the same agent, student, time range and year, then merges both result lists into one list
 * for the attached RecordView. The agent and student ids come from property delegates keyed by
 * Const constants. onDestory drops the view reference, so results that arrive later are not
 * delivered.
 */
package com.oblerel.stucloud.presenters

import android.content.Context
import android.util.Log

import com.oblerel.stucloud.bean.LearnRecordBean
import com.oblerel.stucloud.extentions.DelegatesExt
import com.oblerel.stucloud.net.RetrofitClient
import com.oblerel.stucloud.presenters.contract.RecordView
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.utils.RxUtil

import rx.Observable

class StuRecordPresenter(var context: Context,private var recordView: RecordView?): Presenter {
    private var agentid: String by DelegatesExt.preference(context,Const.AGENT_ID,"")
    private var student: Int by DelegatesExt.preference(context,Const.USER_ID,-1)

    private val mService by lazy { RetrofitClient().createApiClient() }
    fun getLearnRecord(year_id: String, starttime: String, endtime: String) {
        // "$student" turns the Int id into a string, so the delegate's default of -1 is sent as
        // "-1".
        val baseObserval = mService.basePaies(agentid,"$student",starttime,endtime,year_id)
        val teseObserval = mService.tesePaies(agentid,"$student",starttime,endtime,year_id)
        // zip emits only after both requests have produced a value. If either request fails, the
        // error handler runs and no list reaches the view.
        Observable.zip(baseObserval, teseObserval) {
            base,tese ->
            val data = ArrayList<LearnRecordBean>()
            // A null or empty data list is skipped, and base records come before tese records. For
            // example, 3 base and 0 tese records give a list of 3.
            if (base.data != null && base.data.size > 0) {
                data.addAll(base.data)
            }
            if (tese.data != null && tese.data.size > 0) {
                data.addAll(tese.data)
            }
            data
        }
                .compose(RxUtil.rxScheduleHelper())//链接调用
                .subscribe({
                    Log.e("Record",it.size.toString())
                    recordView?.recordList(it)
                },{
                    it.printStackTrace()
                })
    }


    override fun onDestory() {
        if(recordView != null){
            recordView = null
        }
    }
}
