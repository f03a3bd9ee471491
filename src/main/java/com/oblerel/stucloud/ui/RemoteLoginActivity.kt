/*
 * Shows a confirmation screen for a remote login scanned from a QR code, then reports it to the
 * server. onCreate splits the Base64 payload into agent name, agent ID, MAC, IP and an update
 * flag, and stores them in fields that the later requests read. Tapping confirm calls
 * submitWarning. On a success code, mHandler waits and then calls changeFlag, which closes the
 * screen. If the flag allows it, updataIPAddress runs alongside submitWarning.
 */
package com.oblerel.stucloud.ui

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import com.oblerel.stucloud.R
import com.oblerel.stucloud.extentions.showToast
import com.oblerel.stucloud.net.ApiService
import com.oblerel.stucloud.net.RetrofitClient
import com.oblerel.stucloud.utils.Base64
import com.oblerel.stucloud.utils.RxUtil
import kotlinx.android.synthetic.main.activity_remote_login.*
import kotlin.text.Charsets

class RemoteLoginActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Raw QR payload from the "remote" extra. Its first three characters are skipped before
     * decoding.
     */
    private val uuid: String by lazy { intent.getStringExtra("remote") }
    private val area: String  by lazy{intent.getStringExtra("location")}
    /**
     * The agent name the user is signed in as. It is compared with the decoded name to decide
     * whether confirming is offered.
     */
    private val curr_agent: String by lazy{
        intent.getStringExtra("agentname")
    }

    private var remoteMsg:String=""
    private var  agentId: String =""
    private var  agentName: String =""
    private var  ipAddress: String =""
    private var  macAddress: String =""
    /**
     * Holds the fifth decoded field. Only the exact text "true" triggers the IP update on confirm.
     */
    private var  canUpdata: String =""

    private lateinit var mService: ApiService


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote_login)

        val toolbar = findViewById<Toolbar>(R.id.remote_toolbar)
        toolbar.title="安全验证"
        setSupportActionBar(remote_toolbar)
        val actionBar=supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        mService = RetrofitClient().createApiClient()

        remote_login.setOnClickListener(this)
        remote_cancel.setOnClickListener(this)

        //解码 remote 参数：校区名&校区ID&MAC&IP&是否更新IP
        if (uuid.length < 3) {
            showToast("二维码无效")
            finish()
            return
        }
        // Drops the first three characters, so a payload "abcXYZ" leaves "XYZ" to decode.
        remoteMsg=uuid.substring(3)
        // The decoded text must split on & into at least five fields, in the order name, ID, MAC,
        // IP, flag. Any extra fields are ignored.
        val strs: List<String> = Base64.decode(remoteMsg).toString(Charsets.UTF_8).split("&")
        Log.e("Result",area)
        if (strs.size < 5) {
            showToast("二维码无效")
            finish()
            return
        }
        agentName=strs[0]
        agentId=strs[1]
        macAddress=strs[2]
        ipAddress=strs[3]
        canUpdata=strs[4]
        // On a mismatch the confirm button is hidden, so only cancel remains and no request can be
        // sent.
        if(agentName!=curr_agent){
            remote_time.text="该盒子与您登录的校区账号不一致"
            remote_area.text="请退出手机端app重新用当前盒子的校区账号登录后扫码验证"
            remote_login.visibility= View.INVISIBLE
        }

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.remote_cancel -> {
                showToast("取消验证")
                finish()
            }
            // Both requests start at once and run independently. The IP update's success result is
            // ignored, and only its failure shows a toast.
            R.id.remote_login -> {
                submitWarning()
                if(canUpdata=="true"){
                    updataIPAddress()
                }
            }
        }
    }


    fun updataIPAddress(){
        mService.submitIP_Address(agentId, macAddress,ipAddress,area)
                .compose(RxUtil.rxScheduleHelper())
                .subscribe ({result->
                    when(result.code){
                        0->{

                        }
                    }
                },{
                    it.printStackTrace()
                    showToast("网络不可用")
                })
    }



    fun submitWarning(){
        mService.submitWarning(agentId, agentName,"ip:"+ipAddress+" "+"定位:"+area, macAddress)
                .compose(RxUtil.rxScheduleHelper())
                .subscribe ({result->
                    when(result.code){
                        0->{
                            // Only code 0 continues the chain. After 300 ms, message 1 reaches
                            // mHandler, which calls changeFlag. Any other code leaves the screen
                            // open with no message.
                            mHandler.sendEmptyMessageDelayed(1,300)
                        }

                    }
                },{
                    it.printStackTrace()
                    showToast("网络不可用")
                })
    }



    fun changeFlag(){
        mService.changeFlag(agentId, macAddress)
                .compose(RxUtil.rxScheduleHelper())
                .subscribe ({result->
                    when(result.code){
                        0->{
                            // The screen closes only after changeFlag itself returns code 0.
                            showToast("验证通过")
                            finish()
                        }

                    }
                },{
                    it.printStackTrace()
                    showToast("请检查网络")
                })
    }


    /**
     * The handler is created with the activity, so handleMessage runs on that thread. Only what ==
     * 1 has an effect.
     */
    private val  mHandler = object : Handler() {

        override fun handleMessage(msg: Message?) {
            when(msg?.what){
                1->{
                    changeFlag()
                }
            }

        }
    }
}
