/*
 * Callback that StuRecordPresenter uses to deliver the merged learning-record list.
 */
package com.oblerel.stucloud.presenters.contract

import com.oblerel.stucloud.bean.LearnRecordBean

interface RecordView{
    fun recordList(list: ArrayList<LearnRecordBean>)
}
