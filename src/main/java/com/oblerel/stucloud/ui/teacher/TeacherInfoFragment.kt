/*
 * Shows the signed-in teacher's profile from stored preferences and offers a logout button.
 * finishCreateView fills the labels through initView and wires the button. Logout opens
 * LoginActivity, clears the "cloudclass" preferences file and finishes the host activity. The
 * subject label comes from matching the stored tea_subject id against the subject list that
 * SharedPrefUtils deserializes from BASE_SUBJECT.
 */
package com.oblerel.stucloud.ui.teacher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.oblerel.stucloud.R
import com.oblerel.stucloud.bean.SubjectBean
import com.oblerel.stucloud.extentions.DelegatesExt
import com.oblerel.stucloud.ui.BaseFragment
import com.oblerel.stucloud.ui.LoginActivity
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.utils.SharedPrefUtils

import kotlinx.android.synthetic.main.fragment_teacherinfo.*

class TeacherInfoFragment:BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_teacherinfo, container, false)
    }

    override fun finishCreateView(savedInstanceState: Bundle?) {
        initView()
        btn_logout.setOnClickListener {
            val intent = Intent(activity, LoginActivity::class.java)
            startActivity(intent)
            // Wipes every entry in the cloudclass file, so no saved user remains; apply writes
            // asynchronously.
            activity.getSharedPreferences("cloudclass", Context.MODE_PRIVATE).edit().clear().apply()
            activity.finish()
        }
    }
    private fun initView() {
        var teacherName: String by DelegatesExt.preference(activity, Const.USER_NAME, "")
        val phone: String by DelegatesExt.preference(activity, Const.PARENT_PHONE, "")
        val type: Int by DelegatesExt.preference(activity, Const.TEACHER_TYPE, 2)
        // queryObj2Sp returns null when nothing is stored under BASE_SUBJECT, and casting null to
        // ArrayList fails, so the list must have been saved first.
        val subjectList = SharedPrefUtils.queryObj2Sp(activity, Const.BASE_SUBJECT) as ArrayList<SubjectBean>
        val teasub  : String by DelegatesExt.preference(activity, "tea_subject", "")
        var subject = "学科"
        // The loop never stops early, so if several ids match, the last one wins; with no match
        // the label keeps its default text.
        for (ele in subjectList){
            if (ele.id.equals(teasub)){
                subject = ele.subject_name!!
            }
        }
        tv_teacherid.setText(phone)
        tv_teachername.setText(teacherName)
        // Only type 1 picks the first label; any other value, including the default 2, shows the
        // second.
        tv_teachergrade.setText(if (type==1) "小初" else "高中")
        tv_teachersubject.setText(subject)
    }
    companion object {
        /**
         * Built once when the companion loads, so every caller gets the same fragment object.
         */
        val instance: TeacherInfoFragment = TeacherInfoFragment()
    }
}
