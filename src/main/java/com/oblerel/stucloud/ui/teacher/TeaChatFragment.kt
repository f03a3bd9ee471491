/*
 * Shows a teacher's statistics chart page in a WebView. setupWebview turns on JavaScript and DOM
 * storage, disables caching and blocks network images, then loads the page with the stored teacher
 * type and id as query parameters. A progress dialog opens before loading and is dismissed in
 * onPageFinished, which also unblocks images, so text renders before pictures arrive. Main-frame
 * load errors are replaced by an inline "not found" page, and JavaScript alerts become native
 * dialogs. The back key walks the WebView history through the handler while history exists,
 * otherwise it is left to the activity, and onDestroyView destroys the WebView and dismisses the
 * dialog.
 */
package com.oblerel.stucloud.ui.teacher

import android.app.AlertDialog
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
import com.oblerel.stucloud.ui.BaseFragment
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.widget.CustomProgressDialog
import kotlinx.android.synthetic.main.fragment_charts.*

/**
 * 报告
 */
class TeaChatFragment : BaseFragment() {

    // The message content is ignored, so any message sent here steps the WebView back one page;
    // the no-argument Handler binds to the looper of the thread that creates the fragment.
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            //自定义webview.goBack()
            webview.goBack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_charts, container, false)
    }

    override fun finishCreateView(bundle: Bundle?) {
        setupWebview()
    }

    private fun setupWebview() {
        // With no stored values the URL carries type=0 and teacher_id=-1.
        val tea_id: Int by DelegatesExt.preference(activity, Const.USER_ID, -1)
        val tea_type: Int by DelegatesExt.preference(activity, Const.TEACHER_TYPE, 0)
        CustomProgressDialog.show(activity, "", true, null)
        val webSettings = webview.settings //得到设置属性的类
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(true)

        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // Images are held back until onPageFinished clears this flag.
        webSettings.blockNetworkImage = true
        //设置默认编码为UTF-8
        webSettings.defaultTextEncodingName = "UTF-8"

        webview.requestFocus(View.FOCUS_DOWN) // 使页面获取焦点，防止点击无响应
        webview.webViewClient = WebViewClientBase()
        webview.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                // The dialog cannot be cancelled, so result.confirm() is always reached through
                // the button; returning true tells the WebView the alert was handled here, and the
                // page's script waits until it is confirmed.
                val builder = AlertDialog.Builder(activity).setTitle(R.string.app_name)
                    .setMessage(message).setPositiveButton("确定") { dialog, which -> result.confirm() }
                builder.setCancelable(false)
                builder.create()
                builder.show()
                return true
            }
        }

        //统计图表
        webview.loadUrl(
            "https://203.0.113.10/h5_statistics/statistics.html?type="
                    + tea_type + "&teacher_id="
                    + tea_id + "&start_time=&end_time="
        )

        webview.setOnKeyListener { view, keyCode, keyEvent ->
            var result = false
            //返回键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the first ACTION_DOWN is consumed; held-key repeats and the matching
                // ACTION_UP return false.
                if (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.repeatCount == 0) {
                    // When there is no history the listener returns false, so the back key reaches
                    // the activity as usual.
                    if (webview != null && webview.canGoBack()) {
                        //返回上级webview
                        handler.sendEmptyMessage(1)
                        //消耗掉这个按键事件
                        result = true
                    }
                }
            }
            result
        }
    }

    inner class WebViewClientBase : WebViewClient() {
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            val errorHtml = "<html><body><h2>找不到网页</h2><body></html>"
            // Only a failure of the main document swaps in the error page; failed images or
            // scripts leave the page as it is.
            if (request?.isForMainFrame == true) view?.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Runs for the error page as well, so the dialog also closes when loading fails.
            CustomProgressDialog.dimiss()
            if (webview != null) {
                val settings = webview.settings
                //关闭图片阻塞
                settings.blockNetworkImage = false
            }
        }
    }

    override fun onDestroyView() {
        //释放资源
        if (webview != null) webview.destroy()
        // Dismissing here also covers leaving the screen before any page finished loading.
        CustomProgressDialog.dimiss()
        super.onDestroyView()
    }


    companion object {
        val instance = TeaChatFragment()
    }
}
