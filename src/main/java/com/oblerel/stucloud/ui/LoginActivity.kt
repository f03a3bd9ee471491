/*
 * Runs the login screen: two text fields with clear icons and error hints, a tab layout that picks
 * the account kind, and a login button that passes the credentials to LoginPresenter. The button
 * handler records the chosen kind in the type field before calling the presenter, which then
 * answers through loginSucc or loginFailed from the LoginView contract. loginSucc reads that same
 * field to pick the next screen and to store the kind, so type must be set before any success
 * callback arrives. On creation the screen also requests missing runtime permissions and starts a
 * version check.
 */
package com.oblerel.stucloud.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import com.oblerel.stucloud.App
import com.oblerel.stucloud.R
import com.oblerel.stucloud.extentions.DelegatesExt
import com.oblerel.stucloud.extentions.baseInfo
import com.oblerel.stucloud.extentions.getDictionary
import com.oblerel.stucloud.extentions.showToast
import com.oblerel.stucloud.presenters.LoginPresenter
import com.oblerel.stucloud.presenters.contract.LoginView
import com.oblerel.stucloud.ui.parent.StuHomeActivity
import com.oblerel.stucloud.ui.teacher.TeaHomeActivity
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.utils.UpdataManager
import com.oblerel.stucloud.widget.CustomProgressDialog
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity(), LoginView {

    // Built on first access, which is the first login press with both fields filled; the activity
    // is passed both as a context and as the LoginView that receives the results.
    private val mPresenter by lazy { LoginPresenter(this, this) }
    // Request code passed along with the runtime permission request.
    private var REQUEST_PHONE_PERMISSIONS = 0
    // Account kind chosen at login time, one of the Const.USER_TYPE_* values; it stays -1 until
    // the button handler sets it, and -1 would route loginSucc to the student home.
    private var type =-1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        //检查权限
        checkPermission()
        // Listeners are wired after setContentView so the synthetic view references resolve
        // against the inflated layout.
        initEditext()
        //这里的id由布局文件初始化过来
        this.iv_chaphone.setOnClickListener {
            //设置文本为空
            this.et_username.setText("")
            // Clearing the text already fires the watcher, which hides the icon once the length is
            // 0; this line hides it directly as well.
            this.iv_chaphone.visibility = INVISIBLE
        }
        this.iv_chapsd.setOnClickListener {
            //设置文本为空
            this.et_userpass.setText("")
            this.iv_chapsd.visibility = INVISIBLE
        }

        getDictionary(this)
        baseInfo(this)
        //检查更新
        val mupdata=UpdataManager(this)
        mupdata.checkVersion()
    }

    // Keeps the clear icons, hints and underlines in step with the two fields; each watcher shows
    // its field's clear icon only while the field holds text and hides that field's error hint on
    // any edit.
    private fun initEditext() {

        //监听输入框内容变化
        this.et_username.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // For example, typing a first character makes the length 1 and shows the icon, and
                // deleting it back to 0 hides it again.
                if (this@LoginActivity.et_username.text.length > 0) {
                    this@LoginActivity.iv_chaphone.visibility = VISIBLE
                } else {
                    this@LoginActivity.iv_chaphone.visibility = INVISIBLE
                }
                this@LoginActivity.atten_phone.visibility = INVISIBLE
            }

        })
        //监听输入框内容变化
        this.et_userpass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (this@LoginActivity.et_userpass.text.length > 0) {
                    this@LoginActivity.iv_chapsd.visibility = VISIBLE
                } else {
                    this@LoginActivity.iv_chapsd.visibility = INVISIBLE
                }
                this@LoginActivity.atten_psd.visibility = INVISIBLE
            }

        })

        //监听输入框焦点
        this.et_username.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                // The focused field's underline takes colorPrimary and the other is reset to the
                // divider colour, so only one line is highlighted at a time.
                this@LoginActivity.divider_phone.setBackgroundColor(App.instance.applicationContext.resources.getColor(R.color.colorPrimary))
                this@LoginActivity.divider_psd.setBackgroundColor(App.instance.applicationContext.resources.getColor(R.color.divider))
                if (this@LoginActivity.et_username.text.length > 0) {
                    this.iv_chaphone.visibility = VISIBLE
                } else {
                    this.iv_chaphone.visibility = INVISIBLE
                }
                this.atten_phone.visibility = INVISIBLE

            } else {
                // Losing focus always hides the clear icon and hint, even if text remains; the
                // icon returns on refocus or on the next edit.
                this.iv_chaphone.visibility = INVISIBLE
                this.atten_phone.visibility = INVISIBLE
            }
        }

        //监听输入框焦点
        this.et_userpass.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                this@LoginActivity.divider_psd.setBackgroundColor(App.instance.applicationContext.resources.getColor(R.color.colorPrimary))
                this@LoginActivity.divider_phone.setBackgroundColor(App.instance.applicationContext.resources.getColor(R.color.divider))
                if (this@LoginActivity.et_userpass.text.length > 0) {
                    this.iv_chapsd.visibility = VISIBLE
                } else {
                    this.iv_chapsd.visibility = INVISIBLE
                }
                this.atten_psd.visibility = INVISIBLE
            } else {
                this.iv_chapsd.visibility = INVISIBLE
                this.atten_psd.visibility = INVISIBLE
            }
        }

        //监听登录按钮
        this.btn_login.setOnClickListener {
            val username = this@LoginActivity.et_username.text.toString()
            val userpass = this@LoginActivity.et_userpass.text.toString()
            // The username is checked first, so with both fields empty only the phone hint
            // appears; the password hint shows only once a username is present.
            if (TextUtils.isEmpty(username)) {
                this@LoginActivity.atten_phone.visibility = VISIBLE
            } else if (TextUtils.isEmpty(userpass)) {
                this@LoginActivity.atten_psd.visibility = VISIBLE
            } else {
                this@LoginActivity.atten_phone.visibility = INVISIBLE
                this@LoginActivity.atten_psd.visibility = INVISIBLE
                //正在登录中
                CustomProgressDialog.show(this, "登录中···", false, null)
                // Tab 0 is the agent login and tab 1 the student login; tabs 2 and 3 both use the
                // teacher login and teacher type, differing only in the first argument, "1" or
                // "2". Any other position sets nothing and calls nothing.
                when (this.tablayout.selectedTabPosition) {
                    0 -> {
                        // Set before the presenter call because loginSucc reads it to choose the
                        // next screen.
                        type = Const.USER_TYPE_AGENT
                        CustomProgressDialog.dimiss()
                        mPresenter.agentLogin(username, userpass)
                    }
                    1 -> {
                        type = Const.USER_TYPE_PARENT
                        CustomProgressDialog.dimiss()
                        mPresenter.studentLogin(username, userpass)
                    }
                    2 -> {
                        type = Const.USER_TYPE_TEACHER
                        CustomProgressDialog.dimiss()
                        mPresenter.teacherLogin("1", username, userpass)
                    }
                    3 -> {
                        type = Const.USER_TYPE_TEACHER
                        CustomProgressDialog.dimiss()
                        mPresenter.teacherLogin("2", username, userpass)
                    }
                }
            }
        }
    }


    /**
     * 登录成功
     */
    override fun loginSucc() {
        // Relies on type from the button handler; after tab 0 it equals USER_TYPE_AGENT, so the
        // agent screen opens with the typed username and password as extras.
        showToast(this,"登录成功")
        CustomProgressDialog.dimiss()
        // A local property backed by DelegatesExt.preference under key Const.USER_TYPE with
        // default -1; the assignment on the next line goes through the delegate's setter rather
        // than into a plain local.
        var usertype: Int by DelegatesExt.preference(this, Const.USER_TYPE, -1)
        usertype =this.type
        // Any kind other than agent or teacher, including parent and the initial -1, leads to
        // StuHomeActivity.
        val intent =when(this.type){
            Const.USER_TYPE_AGENT ->{
                Intent(this,AgentLoginActivity::class.java)
            }
            Const.USER_TYPE_TEACHER ->{
                Intent(this,TeaHomeActivity::class.java)
            }
            else ->{
                Intent(this,StuHomeActivity::class.java)
            }
        }
        // Only the agent screen receives the credentials, read back from the fields as they
        // currently stand.
        if (this.type ==Const.USER_TYPE_AGENT){
            intent.putExtra("username",this.et_username.text.toString())
            intent.putExtra("password",this.et_userpass.text.toString())
        }
        startActivity(intent)
        // Finishing removes the login screen from the back stack, so Back from the home screen
        // does not return here.
        finish()
    }

    /**
     * 登录失败
     */
    override fun loginFailed(error: String?) {
        // The fields keep their contents, so the user can correct them and press login again.
        showToast(this,error!!)
        CustomProgressDialog.dimiss()
    }


    /**
     * 权限检查
     */
    private fun checkPermission() {
        val permissionsList = ArrayList<String>()
        // Runtime permission checks exist only from API 23; on older versions nothing is requested
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each missing permission is added, in the order camera, wake lock, coarse location,
            // external storage.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //没有授权
                permissionsList.add(Manifest.permission.CAMERA)
            }
            if (checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
                //没有授权
                permissionsList.add(Manifest.permission.WAKE_LOCK)
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //没有授权
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //没有授权
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            // An empty list means every checked permission is granted, so no request is made.
            if (permissionsList.size > 0) {
                requestPermissions(permissionsList.toTypedArray(), REQUEST_PHONE_PERMISSIONS)
            }

        }
    }

}
