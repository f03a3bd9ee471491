/*
 * Shows a web-based campus management page in a WebView, opened with the username and password
 * passed in the starting intent. At the same time, a one-shot AMap location request fills in
 * province, city, district and street. The toolbar menu starts a QR code scan, and a scanned code
 * containing "whx" opens RemoteLoginActivity with that code, the username and the joined location.
 * Back-key presses step the WebView back through a Handler. onDestroy tears down the WebView, the
 * progress dialog and the location client.
 */
package com.oblerel.stucloud.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.oblerel.stucloud.App
import com.oblerel.stucloud.R
import com.oblerel.stucloud.utils.LocationUtils
import com.oblerel.stucloud.widget.CustomProgressDialog
import com.whx.qrcode.QrCodeActivity
import kotlinx.android.synthetic.main.activity_agentlogin.*

class AgentLoginActivity : AppCompatActivity() {

    // Created in startSingleLocation, then released and set to null in onDestroy.
    private var locationClientSingle: AMapLocationClient? = null
    // The address parts start empty and change only when a location fix arrives, so a scan that
    // returns earlier builds its location extra from these initial values.
    private var province: String? = ""
    private var city: String? = ""
    private var district: String? = ""
    private var street: String? = ""
    private var username: String? = ""
    private var password: String? = ""

    // handleMessage ignores the message contents and always moves the WebView back one page.
    val handler = object :Handler(){
        override fun handleMessage(msg: Message?) {
            webview.goBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agentlogin)
        agent_toolbar.title ="校区管理系统"
        setSupportActionBar(agent_toolbar)

        // The location request runs asynchronously alongside the page load, and its result only
        // updates the address fields.
        startSingleLocation()
        username = intent.getStringExtra("username")
        password = intent.getStringExtra("password")
        setupWebview()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            R.id.action_scan ->{
                val intent = Intent(this,QrCodeActivity::class.java)
                // 2002 is the request code that onActivityResult checks for.
                startActivityForResult(intent,2002)
            }
            else ->{
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    // A null location is only logged, and the previous address parts stay unchanged.
    private val locationSingleListener =AMapLocationListener {
        location ->
        if(location == null){
            Log.e("Postion","定位失败")
        }else{
            province = LocationUtils.getLocProvince(location)
            city = LocationUtils.getLocCity(location)
            district = LocationUtils.getLocDistrict(location)
            street = LocationUtils.getLocStreet(location)
            Log.e("Position",LocationUtils.getLocStr(location))
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebview() {
        //弹出加载框
        CustomProgressDialog.show(this,"",true,null)
        webview.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            setGeolocationEnabled(true)
            //自适应屏幕
            useWideViewPort = true
            loadWithOverviewMode = true
            // Images are blocked during the first load and unblocked in onPageFinished.
            blockNetworkImage = true//他的作用是用来控制webview不自动加载图片

            defaultTextEncodingName = "UTF-8"
            setSupportZoom(true)//支持变焦
            builtInZoomControls = true
            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }
        webview.requestFocus(View.FOCUS_DOWN)
        webview.webViewClient = WebViewClientBase()
        webview.webChromeClient = object : WebChromeClient(){
            // The dialog cannot be cancelled, so the page's alert stays pending until the user
            // presses the button and result.confirm() runs. Returning true marks the alert as
            // handled here.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                val builder = AlertDialog.Builder(this@AgentLoginActivity).setTitle(
                        R.string.app_name).setMessage(message).setPositiveButton("确定",
                        { _, _ ->
                            result.confirm()
                        }
                )
                builder.setCancelable(false)
                builder.create()
                builder.show()
                return true
            }
        }

        // Uri.encode escapes the credentials so characters such as & or = cannot break the query
        // string.
        webview.loadUrl("https://school.example/#/?username=${Uri.encode(username)}&password=${Uri.encode(password)}")
        //点击后退按钮，让WebView后退一页
        webview.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->

            if(keyCode == KeyEvent.KEYCODE_BACK){
                // Only the first ACTION_DOWN of a back press triggers navigation. Key repeats and
                // ACTION_UP are ignored.
                if(event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0){
                    if (webview!=null && webview.canGoBack()){
                        handler.sendEmptyMessage(1)
                    }
                }
            }

            // Returning false leaves the key event unconsumed, so other handlers still receive it.
            return@OnKeyListener false
        })
    }

    override fun onDestroy() {
        //删除WebView的相关信息
        if (webview!=null){
            webview.destroy()
        }
        // Dismissing here covers a page that never finished loading.
        CustomProgressDialog.dimiss()
        super.onDestroy()
        stopSingleLocation()
        if (null != locationClientSingle) {
            locationClientSingle?.onDestroy()
        }
        locationClientSingle = null
    }

    inner class WebViewClientBase :WebViewClient(){
        override fun onPageFinished(view: WebView?, url: String?) {
            //显示Webview的加载过程图片图标
            CustomProgressDialog.dimiss()
            if (webview != null){
                webview.settings.blockNetworkImage = false
            }
        }

        /**
         * Only main-frame failures replace the page with the inline error HTML. Failed
         * sub-resources leave the current page in place.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            val errorHtml = "<html><body><h2>找不到网页</h2><body></html>"
            if (view != null && request?.isForMainFrame == true) {
                view?.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null)
            }
        }
    }
    private fun startSingleLocation() {
        // 初始化client
        if (locationClientSingle == null) {
            locationClientSingle = AMapLocationClient(App.instance.applicationContext)
        }
        val locationOption = AMapLocationClientOption()
        // One-shot mode with address lookup and no cache gives the listener a single fresh fix
        // whose address parts LocationUtils can read.
        locationOption.isOnceLocation = true
        // 设置返回地址信息
        locationOption.isNeedAddress = true
        // 设置是否开启缓存
        locationOption.setLocationCacheEnable(false)
        // 将options赋给client对象
        locationClientSingle?.setLocationOption(locationOption)
        // 设置定位监听
        locationClientSingle?.setLocationListener(locationSingleListener)
        // 开始定位
        locationClientSingle?.startLocation()
    }

    fun stopSingleLocation() {
        if (null != locationClientSingle) {
            locationClientSingle?.stopLocation()
        }
    }

    // Acts only on RESULT_OK for request 2002 with non-null data, and a qrcode extra without "whx"
    // is ignored. The location extra is plain concatenation: for example, province "A", city "B"
    // and empty district and street give "AB".
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode){
            Activity.RESULT_OK ->{
                if(requestCode == 2002){
                    if(data != null){
                        val scanResult = data.getStringExtra("qrcode")
                        if(scanResult.contains("whx")){
                            val remoteIntent = Intent(this,RemoteLoginActivity::class.java)
                            remoteIntent.putExtra("remote",scanResult)
                            remoteIntent.putExtra("agentname",username)
                            remoteIntent.putExtra("location",province + city + district + street)
                            startActivity(remoteIntent)
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
