/*
 * Shows a statistics web page in a WebView, with the student id read from preferences placed in
 * its query string. finishCreateView calls setupWebview, which sets up the WebView and its two
 * clients and then loads the page. The WebViewClient replaces failed main-frame loads with a fixed
 * "not found" page, and after loading it closes the progress dialog and turns network images back
 * on. The chrome client shows JavaScript alerts as native dialogs. A back key press is posted to
 * the handler, which calls goBack, and onDestroyView destroys the WebView.
 */
package com.oblerel.stucloud.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.oblerel.stucloud.R
import com.oblerel.stucloud.extentions.DelegatesExt
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.widget.CustomProgressDialog

import kotlinx.android.synthetic.main.fragment_charts.view.*

/**
 * 图表统计界面
 */
class ChatFragment : BaseFragment() {

    // Every call returns the same ChatFragment object, which is created once when the companion
    // initializes.
    companion object {
        private val instance = ChatFragment()
        fun getInstance(): ChatFragment {
            return instance
        }
    }

    // Returns null when no inflater is given.
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_charts, container, false)
    }

    override fun finishCreateView(bundle: Bundle?) {
        setupWebview()
    }

    private fun setupWebview() {
        // The id comes from DelegatesExt.preference with key Const.USER_ID and -1 passed in, and
        // it is read when the URL below is built.
        val stu_id by DelegatesExt.preference(activity, Const.USER_ID, -1)
        CustomProgressDialog.show(activity, "", true, null)
        view!!.webview.apply {
            settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                //设置缓存模式
                cacheMode = WebSettings.LOAD_NO_CACHE
                // 开启 DOM storage API 功能
                domStorageEnabled = true
                //开启地理定位
                setGeolocationEnabled(true)
                //设置自适应屏幕，两者合用
                useWideViewPort = true
                //缩放至屏幕的大小
                loadWithOverviewMode = true
                // Network images are held back during loading, and onPageFinished clears this flag
                // again.
                blockNetworkImage = true
                defaultTextEncodingName = "UTF-8"
            }
        }
        view!!.webview.apply {
            requestFocus(View.FOCUS_DOWN)
            webViewClient = WebViewClientBase()
            webChromeClient = object : WebChromeClient() {
                // Returning true marks the alert as handled, so the page's alert call waits until
                // result.confirm runs from the only button. setCancelable(false) keeps the dialog
                // from being dismissed without confirming.
                override fun onJsAlert(view: WebView, url: String, message: String,
                                       result: JsResult): Boolean {
                    var builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                            .setTitle(R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    result.confirm()
                                }
                            })
                    builder.setCancelable(false)
                    builder.create()
                    builder.show()
                    return true
                }
            }
            // Only stu_id gets a value, while year_id, start_time and end_time are sent empty.
            loadUrl("https://203.0.113.10/h5_statistics/looklesstatistics.html?stu_id=" + stu_id + "&year_id=&start_time=&end_time=")
            setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
                    // Only the first ACTION_DOWN of a back press triggers goBack, and only when
                    // the WebView has history. Since false is always returned, the key event is
                    // still passed on after that.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.repeatCount == 0) {
                            if (this@ChatFragment.view!!.webview != null && this@ChatFragment.view!!.webview.canGoBack()) {
                                this@ChatFragment.getHandler().sendEmptyMessage(1)
                            }
                        }
                    }
                    return false
                }
            })
        }
    }

    inner class WebViewClientBase : WebViewClient() {

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            val html = "<html><body><h2>找不到网页</h2><body></html>"
            // Subresource errors leave the page as it is, and only a failed main-frame request
            // swaps in the inline HTML.
            if (request?.isForMainFrame == true) view?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            CustomProgressDialog.dimiss()
            // The fragment's view can be gone by the time loading ends, so the flag is only reset
            // while the WebView still exists.
            if (this@ChatFragment.view?.webview != null) {
                val settings = this@ChatFragment.view!!.webview.settings
                settings.blockNetworkImage = false
            }
        }
    }

    // msg.what is ignored here, so any message sent to this handler makes the WebView go back one
    // page.
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            view!!.webview.goBack()
        }
    }

    fun getHandler(): Handler {
        return handler
    }

    override fun onDestroyView() {
        // The WebView is destroyed before super.onDestroyView, and the dialog is closed here too
        // in case the page never finished loading.
        val webView = view?.findViewById<WebView>(R.id.webview)
        if (webView != null) {
            webView.destroy()
        }
        CustomProgressDialog.dimiss()
        super.onDestroyView()
    }
}
