/*
 * Shows a student's profile and offers logout. initView reads the stored id and name through
 * preference delegates, requests the student's details by that id, and on a zero result code
 * writes the returned fields back through the same delegates before filling the text views. The
 * request's Subscription is kept in infoRequest so onDestroyView can cancel it. finishCreateView
 * wires up both the profile load and the logout button.
 */
package com.oblerel.stucloud.ui.parent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.oblerel.stucloud.R
import com.oblerel.stucloud.extentions.DelegatesExt
import com.oblerel.stucloud.net.RetrofitClient
import com.oblerel.stucloud.ui.BaseFragment
import com.oblerel.stucloud.ui.LoginActivity
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.utils.RxUtil
import kotlinx.android.synthetic.main.fragment_studentinfo.*
import rx.Subscription

/**
 * 个人信息
 */
class StudentInfoFragment : BaseFragment() {

    /**
     * Held only so onDestroyView can unsubscribe, which stops the result callback from touching
     * views that no longer exist.
     */
    private var infoRequest: Subscription? = null

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_studentinfo, container, false)
    }

    override fun finishCreateView(bundle: Bundle?) {
        initView()
        //退出登录
        btn_logout.setOnClickListener {
            val intent = Intent(activity, LoginActivity::class.java)
            startActivity(intent)
            // The login screen is started first, then the "cloudclass" preference file is emptied
            // with an asynchronous apply, then the host activity is closed.
            val sp = activity.getSharedPreferences("cloudclass", Context.MODE_PRIVATE)
            sp.edit().clear().apply()
            activity.finish()
        }

    }

    private fun initView() {
        // Each local is a delegated property, so reading or assigning it goes through
        // DelegatesExt.preference under its Const key; a missing id reads as -1.
        var stuId: Int by DelegatesExt.preference(activity, Const.USER_ID, -1)
        var stuName: String by DelegatesExt.preference(activity, Const.USER_NAME, "")
        var realname: String? by DelegatesExt.preference(activity, Const.STU_REAL_NAME, "")
        var sex: Int by DelegatesExt.preference(activity, Const.STU_SEX, -1)
        var stugradename: String? by DelegatesExt.preference(activity, Const.STU_GRADE_NAME, "")
        var phone: String? by DelegatesExt.preference(activity, Const.PARENT_PHONE, "")
        var gradeid: String? by DelegatesExt.preference(activity, Const.STU_GRADE_ID, "")
        // The id is sent as a string, so a missing id is requested as "-1".
        infoRequest = RetrofitClient().createApiClient().studentinfo("" + stuId)
            .compose(RxUtil.rxScheduleHelper())
            .subscribe({ result ->
                if (result.code == 0) {
                    // These assignments run through the delegates rather than plain locals, so the
                    // fetched values are handed to the preference store and not only shown.
                    realname = result.data?.stu_real_name
                    sex = result.data?.sex!!
                    stugradename = result.data?.grade_name
                    phone = result.data?.phone
                    gradeid = result.data?.grade_id

                    tv_stuname.text = stuName
                    tv_realname.text = realname
                    tv_grade.text = stugradename
                    tv_parentphone.text = phone
                    // Only 2 shows 女; any other value, including the -1 default, shows 男.
                    if (sex != 2) {
                        tv_sex.text = "男"
                    } else {
                        tv_sex.text = "女"
                    }
                }
            }, { e ->
                e.printStackTrace()
            })
    }

    override fun onDestroyView() {
        infoRequest?.unsubscribe()
        super.onDestroyView()
    }

    companion object {
        /**
         * A single fragment object is created with the companion and returned on every access.
         */
        val instance = StudentInfoFragment()
    }

}
