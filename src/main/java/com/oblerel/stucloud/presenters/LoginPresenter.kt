/*
 * Logs in one of four kinds of user through ApiService and reports the outcome to a LoginView.
 * Each login method runs its request through RxUtil.rxScheduleHelper() and then calls loginSucc or
 * loginFailed on the view. On success, the student, parent and teacher paths copy profile fields
 * into the preference-backed properties, which all paths share. Network or stream errors print
 * their stack trace and report a fixed network message. onDestory clears the view reference, so
 * results that arrive later reach no view.
 */
package com.oblerel.stucloud.presenters

import android.content.Context

import com.oblerel.stucloud.extentions.DelegatesExt
import com.oblerel.stucloud.net.ApiService
import com.oblerel.stucloud.net.RetrofitClient
import com.oblerel.stucloud.presenters.contract.LoginView
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.utils.RxUtil

class LoginPresenter(private var mLoginView: LoginView?, context: Context) : Presenter {

    /**
     * Built on first use, so a presenter that never logs in never creates a Retrofit client.
     */
    private val mService: ApiService by lazy {
        // 此处该为Presenter创建Service，而不是有Activity或Fragnent创建。
        RetrofitClient().createApiClient()
    }
    /**
     * The student, parent and teacher paths all write stuId and stuName; for a teacher they hold
     * the teacher's own id and name. The default of -1 marks that no id has been stored.
     */
    var stuId: Int? by DelegatesExt.preference(context, Const.USER_ID, -1)
    var stuName: String by DelegatesExt.preference(context, Const.USER_NAME, "")

    var agentId: String? by DelegatesExt.preference(context, Const.AGENT_ID, "")
    var realname: String? by DelegatesExt.preference(context, Const.STU_REAL_NAME, "")
    var sex: Int? by DelegatesExt.preference(context, Const.STU_SEX, -1)
    var stugradename: String? by DelegatesExt.preference(context, Const.STU_GRADE_NAME, "")
    var phone: String? by DelegatesExt.preference(context, Const.PARENT_PHONE, "")
    var gradeid: String? by DelegatesExt.preference(context, Const.STU_GRADE_ID, "")
    /**
     * Defaults to 0, and only teacherLogin writes this property and teacherSubject.
     */
    var teachertype: Int? by DelegatesExt.preference(context, Const.TEACHER_TYPE, 0)
    var teacherSubject: String? by DelegatesExt.preference(context, "tea_subject", "")

    /**
     * On code 0, the name typed for login becomes stuName rather than a value from the server. Any
     * stuinfo field missing from the response is stored as null through the safe calls.
     */
    fun studentLogin(stuname: String, stupass: String) {

        mService.studentlogin(stuname, stupass).compose(RxUtil.rxScheduleHelper()).subscribe(
                { result ->
                    if (result.code == 0) {
                        mLoginView?.loginSucc()
                        stuId = result.stuinfo?.id
                        stuName = stuname
                        agentId = result.stuinfo?.user_id
                        realname = result.stuinfo?.stu_real_name
                        sex = result.stuinfo?.sex
                        stugradename = result.stuinfo?.grade_name
                        phone = result.stuinfo?.phone
                        gradeid = result.stuinfo?.grade_id

                    } else {
                        // The server's failure text is passed on unchanged; student and parent
                        // responses carry it in meg, agent and teacher responses in message.
                        mLoginView?.loginFailed(result.meg)
                    }
                },
                { e ->
                    e.printStackTrace()
                    mLoginView?.loginFailed("网络状况差")
                }
        )
    }

    /**
     * Stores nothing, and only tells the view whether login succeeded.
     */
    fun agentLogin(agentname: String, agentpass: String) {
        mService.agentlogin(agentname, agentpass).compose(RxUtil.rxScheduleHelper()).subscribe(
                { result ->
                    if (result.code == 0) {
                        mLoginView?.loginSucc()
                    } else {
                        mLoginView?.loginFailed(result.message)

                    }
                },
                { e ->
                    e.printStackTrace()
                    mLoginView?.loginFailed("网络状况差")
                }
        )
    }

    fun parentLogin(phone: String, password: String) {
        mService.parentlogin(phone, password).compose(RxUtil.rxScheduleHelper()).subscribe(
                { result ->
                    if (result.code == 0) {
                        mLoginView?.loginSucc()
                        stuId = result.stuinfo?.id
                        this.stuName = result.stuinfo?.stu_name!!
                        this.agentId = result.stuinfo?.user_id!!
                        this.realname = result.stuinfo?.stu_real_name
                        this.sex = result.stuinfo?.sex
                        this.stugradename = result.stuinfo?.grade_name
                        // The name refers to the method's phone parameter, so the number typed for
                        // login is stored, not any phone inside stuinfo.
                        this.phone = phone
                        gradeid = result.stuinfo?.grade_id

                    } else {
                        mLoginView?.loginFailed(result.meg)

                    }
                },
                { e ->
                    e.printStackTrace()
                    mLoginView?.loginFailed("网络状况差")

                }
        )
    }

    fun teacherLogin(type: String, name: String, password: String) {
        mService.teacherLogin(type, name, password).compose(RxUtil.rxScheduleHelper()).subscribe(
                { result ->
                    if (result.code == 0) {
                        mLoginView?.loginSucc()
                        // Teacher data goes into the student slots: the id into stuId, and
                        // teacher_name into stuName, with "" when the name is null.
                        stuId = result.data.id
                        stuName = result.data.teacher_name ?: ""
                        // The type string is parsed, so "2" is stored as 2. The login name, not a
                        // phone number, is stored in phone.
                        teachertype = type.toInt()
                        teacherSubject = result.data.subject_id
                        phone = name
                    } else {
                        mLoginView?.loginFailed(result.message)

                    }
                },
                { e ->
                    e.printStackTrace()
                    mLoginView?.loginFailed("网络状况差")

                }
        )

    }

    override fun onDestory() {
        // The subscriptions are not disposed and keep running; once the view is null, their ?.
        // calls do nothing.
        mLoginView = null
    }

}
