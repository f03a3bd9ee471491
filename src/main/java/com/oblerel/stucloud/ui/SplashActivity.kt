/*
 * Shows the splash screen and makes sure the needed runtime permissions are granted. After a
 * three-second timer it opens the home screen that matches the stored user type. onResume starts
 * the timer once the permission check passes, and onRequestPermissionsResult starts it after a
 * granted request; a new start replaces a running timer, and onPause cancels it. A denied request
 * instead shows a dialog that ends the activity. needCheck is shared between these two paths so
 * that a denial is not asked for again on the next resume.
 */
package com.oblerel.stucloud.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.oblerel.stucloud.R
import com.oblerel.stucloud.extentions.DelegatesExt
import com.oblerel.stucloud.extentions.baseInfo
import com.oblerel.stucloud.extentions.getDictionary
import com.oblerel.stucloud.ui.parent.StuHomeActivity
import com.oblerel.stucloud.ui.teacher.TeaHomeActivity
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.utils.RxUtil
import com.oblerel.stucloud.utils.UtilPermission
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

class SplashActivity : AppCompatActivity() {

    /**
     * Cleared after a denied request so later resumes skip the check. After that, the splash never
     * advances and the dialog decides the outcome.
     */
    private var needCheck = true

    private var timer: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        getDictionary(this)
        baseInfo(this)
    }


    override fun onResume() {
        super.onResume()
        // Below API 23, permissions are granted at install time, so the splash starts straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (needCheck) {
                if(UtilPermission.checkPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA)) {
                  setupSplash()
                }
            }
        } else {
            setupSplash()
        }
    }


    override fun onPause() {
        super.onPause()
        timer?.unsubscribe()
    }

    private fun setupSplash() {
        // Waits three seconds and then routes to the next screen through finishPage.
        timer?.unsubscribe()
        timer = Observable.timer(3000,TimeUnit.MILLISECONDS)
                .compose(RxUtil.rxScheduleHelper())
                .subscribe {
                    finishPage()
                }
    }

    private fun finishPage() {
        // The stored user type picks the next screen. The default -1, or any value that matches
        // neither constant, leads to LoginActivity.
        val type by DelegatesExt.preference(this, Const.USER_TYPE, -1)
        startActivity(when (type) {
            Const.USER_TYPE_PARENT -> Intent(this, StuHomeActivity::class.java)
            Const.USER_TYPE_TEACHER -> Intent(this, TeaHomeActivity::class.java)
            else -> Intent(this, LoginActivity::class.java)
        })
        // Finishing removes the splash from the back stack. The override then applies the custom
        // animation to this switch.
        finish()
        overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_out)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code UtilPermission asks with is handled here. Results for any other
        // code are ignored.
        if (requestCode == Const.PERMISSION_REQUEST) {
            if (verifyPermissions(grantResults)) {
                setupSplash()
            }else{
                showMissingPermissionDialog()
                needCheck=false
            }
        }
    }

    private fun verifyPermissions(grantResults: IntArray): Boolean {
        // Returns false on the first entry that is not granted. An empty array returns true.
        grantResults.forEach {
            if (it != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun showMissingPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.notifyTitle)
        builder.setMessage(R.string.notifyMsg)
        builder.setNegativeButton("拒绝"){dialog, which ->
            finish()
        }
        builder.setPositiveButton("去设置") { dialog, which ->
            startAppSettings()
            finish()
        }

        // The dialog cannot be dismissed, so the user must pick a button, and both buttons end the
        // activity.
        builder.setCancelable(false)
        builder.show()
    }

    private fun startAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI makes the settings screen open on this app's own details page.
        intent.data = Uri.parse("package:" + packageName)
        startActivity(intent)
    }



}
