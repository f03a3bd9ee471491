/*
 * Fetches a student's ability list for an agent id and a student id and hands it to an
 * AbilityView. onDestory clears the view, after which results are dropped.
 */
package com.oblerel.stucloud.presenters

import com.oblerel.stucloud.bean.RestTimeBean
import com.oblerel.stucloud.net.ApiService
import com.oblerel.stucloud.net.RetrofitClient
import com.oblerel.stucloud.presenters.contract.AbilityView
import com.oblerel.stucloud.utils.RxUtil

class StuAblityPresenter(private var mView: AbilityView?) : Presenter {


    private val mService: ApiService by lazy { RetrofitClient().createApiClient() }

    fun stuabilities(agentid: String, stuid: String) {
        // Request failures are only printed, and the view is never told about them.
        mService.stuability(agentid, stuid).compose(RxUtil.rxScheduleHelper()).subscribe(
                { result ->
                    if (result.code == 0) {
                        // The cast of result.data is unchecked. A code-0 response with an empty
                        // list calls no view method, while a non-zero code delivers a new empty
                        // list.
                        val aList: ArrayList<RestTimeBean> = result.data as ArrayList<RestTimeBean>
                        if (aList.size != 0) {
                            mView?.getdata(aList)
                        }
                    } else {
                        mView?.getdata(ArrayList())
                    }
                },
                { e -> e.printStackTrace() }
        )
    }

    override fun onDestory() {
        if (mView != null) {
            mView = null
        }
    }

}
