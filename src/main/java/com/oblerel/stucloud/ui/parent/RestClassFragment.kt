/*
 * Fetches a student's remaining class counts through the presenter and shows them as four
 * side-by-side list columns. finishCreateView reads the agent and user IDs from preferences, asks
 * StuAblityPresenter for data and opens a progress dialog; the presenter answers through getdata
 * with RestTimeBean entries. getdata closes the dialog, rebuilds the four string lists by matching
 * each entry's rule_code against dictionaries cached through SharedPrefUtils, and binds each list
 * to its ListView through a new TypesAdapter. onCreateView must run before finishCreateView so
 * that mPresenter exists.
 */
package com.oblerel.stucloud.ui.parent

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oblerel.stucloud.R
import com.oblerel.stucloud.adapter.TypesAdapter
import com.oblerel.stucloud.bean.DictionaryBean
import com.oblerel.stucloud.bean.RestTimeBean
import com.oblerel.stucloud.extentions.DelegatesExt
import com.oblerel.stucloud.extentions.showToast
import com.oblerel.stucloud.presenters.StuAblityPresenter
import com.oblerel.stucloud.presenters.contract.AbilityView
import com.oblerel.stucloud.ui.BaseFragment
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.utils.SharedPrefUtils
import com.oblerel.stucloud.widget.CustomProgressDialog
import kotlinx.android.synthetic.main.fragment_abilities.*

class RestClassFragment : BaseFragment(), AbilityView {

    companion object {
        val instance: RestClassFragment = RestClassFragment()

    }

    private var mTypeAdapter: TypesAdapter? = null

    private var mYearAdapter: TypesAdapter? = null

    private var mSubjectAdapter: TypesAdapter? = null

    private var mContentAdapter: TypesAdapter? = null

    private val mTypeList = ArrayList<String>()

    private val mYearList = ArrayList<String>()

    private val mSubjectList = ArrayList<String>()

    private val mContentList = ArrayList<String>()

    private var mPresenter: StuAblityPresenter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mPresenter = StuAblityPresenter(this)
        return inflater?.inflate(R.layout.fragment_abilities, container, false)
    }

    override fun finishCreateView(bundle: Bundle?) {
        // The preference delegates fall back to "" and -1, so a missing user ID is sent to the
        // presenter as the string "-1".
        val agentId by DelegatesExt.preference(activity, Const.AGENT_ID, "")
        val stuId by DelegatesExt.preference(activity, Const.USER_ID, -1)
        mPresenter?.stuabilities(agentId, "" + stuId)
        // The dialog is opened after the request is issued; getdata is what dismisses it.
        CustomProgressDialog.show(activity, "", true, null)
    }

    override fun getdata(list: ArrayList<RestTimeBean>) {
        CustomProgressDialog.dimiss()
        // With an empty result, only a toast is shown and any adapters already bound stay as they
        // were.
        if (list.size == 0) {
            activity.showToast("当前还没有课程")
        } else {
            // The casts assume each dictionary was stored as an ArrayList<DictionaryBean>.
            val typeList = SharedPrefUtils.queryObj2Sp(activity, Const.DIC_CLASSTYPE) as ArrayList<DictionaryBean>
            val yearList = SharedPrefUtils.queryObj2Sp(activity, Const.DIC_YEAR) as ArrayList<DictionaryBean>
            val subjectList = SharedPrefUtils.queryObj2Sp(activity, Const.DIC_SUBJECT) as ArrayList<DictionaryBean>
            // Clearing first stops repeated callbacks from appending duplicates, and every list
            // starts with a header label so that row 0 lines up across all four columns.
            mTypeList.clear()
            mYearList.clear()
            mSubjectList.clear()
            mTypeList.add("课程类型")
            mYearList.add("年份")
            mSubjectList.add("科目")
            mContentList.clear()
            mContentList.add("剩余")
            // Basic courses are listed first and taken out of the list
            val iter = list.listIterator()
            // Removing through the iterator avoids a ConcurrentModificationException; afterwards
            // the list holds only the non-basic entries. Each basic entry adds one row to all four
            // lists, so those rows stay aligned.
            while (iter.hasNext()) {
                val e = iter.next()
                if (e.rule_code?.contains("jichuke")!!) {
                    if (e.rule_code?.contains("xiongboshi")!!) {
                        mTypeList.add("基础课(小初)")
                    } else {
                        mTypeList.add("基础课")
                    }
                    mYearList.add("-")
                    mSubjectList.add("-")
                    // Remaining count is have_num minus over_num, e.g. have 10 and over 3 gives
                    // "7".
                    mContentList.add("" + (e.have_num!! - e.over_num!!))
                    iter.remove()
                }
            }
            // Rows follow server order in every column, so each row is one entry. Matching is by
            // substring, so an entry can match several codes and add several rows (code 1 also
            // matches a rule_code containing 12).
            for (data in list) {
                for (dicBean in typeList) {
                    if (data.rule_code?.contains("" + dicBean.code_num)!!) {
                        mTypeList.add(dicBean.code_name!!)
                        Log.e("codename", dicBean.code_name)
                        // Only the type loop feeds mContentList, so counts stay aligned with the
                        // type column; the year and subject columns line up only when each entry
                        // matches exactly one code in each dictionary.
                        mContentList.add("" + (data.have_num!! - data.over_num!!))
                    }
                }
            }
            for (data in list) {
                for (dicBean in yearList) {
                    if (data.rule_code?.contains("" + dicBean.code_num)!!) {
                        mYearList.add(dicBean.code_name!!)
                    }
                }
            }
            for (data in list) {
                for (dicBean in subjectList) {
                    if (data.rule_code?.contains("" + dicBean.code_num)!!) {
                        mSubjectList.add(dicBean.code_name!!)
                    }
                }
            }
            // Fresh adapters are built on every call rather than the old ones being refreshed.
            mTypeAdapter = TypesAdapter(mTypeList, activity)
            mYearAdapter = TypesAdapter(mYearList, activity)
            mSubjectAdapter = TypesAdapter(mSubjectList, activity)
            mContentAdapter = TypesAdapter(mContentList, activity)
            lv_classtype.setAdapter(mTypeAdapter)
            lv_year.setAdapter(mYearAdapter)
            lv_subject.setAdapter(mSubjectAdapter)
            lv_content.setAdapter(mContentAdapter)
        }
    }
}
