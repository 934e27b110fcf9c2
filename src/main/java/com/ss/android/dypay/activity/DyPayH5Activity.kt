/*
 * Hosts the H5 payment page in a WebView and bridges it to native code. handleIntent reads the url
 * and scene, applies title bar and status bar options from the url's query, appends device and
 * payment parameters, and loads the page, while startup stages are timestamped into stageTimes.
 * The page reaches back through JsBridge as an H5PageCallback: it can toggle the title bar, take
 * over the back key, receive messages and signal readiness, which sends a single startup
 * performance event. Camera requests from the page go through PermissionWebChromeClient and the
 * lazily created VideoPermissionHelper, and they end in onRequestPermissionsResult.
 */
package com.ss.android.dypay.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.webkit.WebViewClient
import android.widget.Toast
import com.ss.android.dypay.R
import com.ss.android.dypay.activity.permission.VideoPermissionHelper
import com.ss.android.dypay.base.DeviceIdProvider
import com.ss.android.dypay.base.DyPaySession
import com.ss.android.dypay.base.event.EventLogger
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.views.ConfirmDialog
import com.ss.android.dypay.webview.DyJsWebView
import com.ss.android.dypay.webview.H5PageCallback
import com.ss.android.dypay.webview.JsBridge
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class DyPayH5Activity : BaseDyPayActivity(), H5PageCallback {

  companion object {

    // Returns the token of an "outer_bdpay" pay info, or the pay info itself otherwise
    fun extractToken(payInfo: String): String {
      // Example: {"pay_source":"outer_bdpay","token":"t1"} yields t1, while invalid JSON, another
      // pay_source or an empty token returns the input unchanged.
      try {
        val jsonObject = JSONObject(payInfo)
        if (jsonObject.optString("pay_source") == "outer_bdpay") {
          val token = jsonObject.optString("token")
          if (token.isNotEmpty()) {
            return token
          }
        }
      } catch (e: JSONException) {
      }
      return payInfo
    }

  }

  var jsWebView: DyJsWebView? = null
  protected var titleBar: View? = null
  protected var backView: View? = null
  var loadingView: View? = null
  protected var loadingIcon: View? = null
  var loadingAnimator: ObjectAnimator? = null
  internal var scene: String? = null
  internal var failReason: String? = null
  internal var monitorReason: String? = null
  internal var showToast: Boolean = false

  /**
   * Set through setContainerBackEnabled; while it is true the back key is forwarded to the page
   * instead of being handled natively.
   */
  private var containerBackEnabled: Boolean = false
  /**
   * Becomes true only in onPageReady; until then, pressing back on the WebView's first page shows
   * the retain dialog.
   */
  internal var pageReady: Boolean = false
  var pageFinishLogged: Boolean = false
  /**
   * Keeps the retain dialog to at most one showing per activity instance.
   */
  protected var retainShown: Boolean = false
  /**
   * Set in handleIntent when the url carries trans_status_bar=1, and read by setTitleBarVisible to
   * decide the title bar's top margin.
   */
  protected var transparentStatusBar: Boolean = false

  /**
   * Created on first access; onDestroy always reads permissionHelper, so the helper exists by
   * teardown even if the page never asked for the camera.
   */
  private val permissionHelperLazy = lazy { VideoPermissionHelper(this, PayAvailabilityCheck()) }

  val permissionHelper: VideoPermissionHelper
    get() = permissionHelperLazy.value

  /**
   * Taken at the top of onCreate; every logged duration and stage offset is measured from it.
   */
  private var startTime = 0L

  // Startup performance stages
  private val pageStages = arrayOf(
      "on_create", "load_url", "intercept_request",
      "page_started", "commit_visible", "page_finished", "page_ready"
  )
  /**
   * putIfAbsent keeps the first timestamp of each stage, and the concurrent map lets stages be
   * recorded and read on different threads without extra locking.
   */
  private val stageTimes = ConcurrentHashMap<String, Long>()
  /**
   * Ensures the performance event is sent at most once, even if onPageReady fires more than once.
   */
  private val reported = AtomicBoolean(false)

  override val layoutId: Int
    get() = R.layout.dypay_activity_h5_layout

  /**
   * Closes the activity without the back-key rules of onBackPressed and logs a close event with
   * the elapsed duration.
   */
  fun finishAndLogClose() {
    super.finish()

    logEvent("close")
  }

  fun logEvent(event: String, type: String = "", extra: JSONObject? = null) {
    val jsonObject = JSONObject()

    // The payload carries only the milliseconds since startTime; the type is passed unchanged to
    // EventLogger.reportProcess.
    val duration = System.currentTimeMillis() - startTime

    try {
        jsonObject.put("duration", duration)
    } catch (e: Exception) {
    }

    EventLogger.reportProcess("h5", event, type, jsonObject)
  }

  fun recordStage(stage: String, time: Long = System.currentTimeMillis()) {
    // The first call for a stage wins, so repeated WebView callbacks keep the earliest time.
    stageTimes.putIfAbsent(stage, time)
  }

  override fun initViews() {
    // Base styling and contentRoot come first; setContentView has already run in the base
    // onCreate, so the lookups below resolve.
    super.initViews()
    jsWebView = findViewById(R.id.dy_pay_webview)
    titleBar = findViewById(R.id.dy_pay_webview_title_bar)
    backView = findViewById(R.id.dy_pay_back_view)
    loadingView = findViewById(R.id.dy_pay_loading_view)
    loadingIcon = findViewById(R.id.dy_pay_iv_loading)


    backView?.setOnClickListener { onBackPressed() }

    // Builds an endless linear full turn, one second per turn; it is started after loadUrl in
    // handleIntent and cancelled in onDestroy.
    loadingIcon?.let {
        val animator = ObjectAnimator.ofFloat(it, "rotation", 0f, 360f)
        animator.duration = 1000
        animator.repeatMode = ObjectAnimator.RESTART
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        this.loadingAnimator = animator
    }
    jsWebView?.setBackgroundColor(Color.parseColor("#ffffff"))
    jsWebView?.webView?.setBackgroundColor(Color.parseColor("#ffffff"))
    jsWebView?.webView?.webViewClient = WebViewClient()
    jsWebView?.webView?.webChromeClient = PermissionWebChromeClient(this)
    // Page scripts reach native code under the global name DyPayJsBridge, and this activity is
    // given as both context and H5PageCallback.
    jsWebView?.webView?.addJavascriptInterface(JsBridge(this, this), "DyPayJsBridge")
    jsWebView?.setWebViewClient(DyPayH5WebViewClient(this))
  }

  private fun reportStartupPerformance() {
    if (!reported.compareAndSet(false, true)) return

    // stage_cost maps each recorded stage to its offset from startTime, and stage_interval holds
    // gaps only between neighbours in pageStages that were both recorded. Example: on_create 1000,
    // load_url 1100, page_started 1400 and no intercept_request gives stage_cost {on_create:0,
    // load_url:100, page_started:400} and only on_create_to_load_url:100, because the missing
    // stage removes both intervals that touch it.
    val stageCost = JSONObject()
    for (stage in pageStages) {
      val ts = stageTimes[stage] ?: continue
      try {
        stageCost.put(stage, ts - startTime)
      } catch (_: Exception) {
      }
    }

    val stageInterval = JSONObject()
    for (i in 1 until pageStages.size) {
      val startStage = pageStages[i - 1]
      val endStage = pageStages[i]
      val startTs = stageTimes[startStage] ?: continue
      val endTs = stageTimes[endStage] ?: continue
      try {
        stageInterval.put("${startStage}_to_${endStage}", endTs - startTs)
      } catch (_: Exception) {
      }
    }

    // The interval object is left out of the event entirely when no neighbouring pair was
    // recorded.
    val finalStageInterval = if (stageInterval.length() > 0) stageInterval else null
    // Without a page_ready stamp, total_ms runs up to the moment of reporting.
    val pageReadyTs = stageTimes["page_ready"] ?: System.currentTimeMillis()
    val totalMs = pageReadyTs - startTime

    val params = JSONObject()
    try { params.put("scene", "h5_startup") } catch (_: Exception) {}
    try { params.put("total_ms", totalMs) } catch (_: Exception) {}
    try { params.put("stage_cost", stageCost) } catch (_: Exception) {}
    if (finalStageInterval != null) {
      try { params.put("stage_interval", finalStageInterval) } catch (_: Exception) {}
    }

    EventLogger.reportEvent(DyPaySession.current, "out_wallet_cashier_rd_client_perf_stage", params, -1L)
  }


  override fun onBackPressed() {

      // While the page owns back handling, the press is only sent as a containerOnBackPressed
      // message with a timestamp-based callback id. The activity neither navigates nor closes, and
      // a failure to build or send the message is swallowed.
      if (containerBackEnabled) {
        val timestamp = System.currentTimeMillis()
        val callbackId = "dypay_callback_id_$timestamp"

        try {
          val messageJson = JSONObject().apply {
            put("method", "containerOnBackPressed")
            put("callback_id", callbackId)
            put("timestamp", timestamp)
            put("params", JSONObject())
          }

          sendMessageToJs(messageJson.toString())
        } catch (e: Throwable) {

        }

        return
      }

      // If WebView can go back, let it go back
      if (jsWebView?.webView?.canGoBack() == true) {
          jsWebView?.webView?.goBack()
      } else if (!pageReady && !retainShown) {
          ConfirmDialog(
              this,
              RetainDialogListener(this),
              getString(R.string.dypay_retain_title),
              getString(R.string.dypay_cancel),
              getString(R.string.dypay_continue)
          ).show()
          logEvent("retain_show")
          retainShown = true
      } else {
          // This is BaseDyPayActivity.finish, which also removes the activity from ActivityStack.
          super.finish()
          logEvent("close")
      }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    // Set before super.onCreate because the base onCreate runs initViews and handleIntent, which
    // already record stages and log events measured from startTime.
    startTime = System.currentTimeMillis()
    stageTimes.putIfAbsent("on_create", startTime)
    logEvent("launch")
    super.onCreate(savedInstanceState)
  }

  override fun handleIntent(savedInstanceState: Bundle?) {
    val url = intent.getStringExtra("url")

    scene = intent.getStringExtra("scene")
    // A missing or empty url ends the activity at once with RESULT_OK and code 2 in the result
    // intent, before any loading UI is shown.
    if (url.isNullOrEmpty()) {
      val result = Intent()
      result.putExtra("code", 2)
      setResult(Activity.RESULT_OK, result)
      super.finish()
      return
    } else {

      // Only the try_continue_pay scene reads the failure details; show_toast defaults to true, so
      // the toast appears unless the caller passes false.
      if (scene == "try_continue_pay") {
          failReason = intent.getStringExtra("fail_reason")
          monitorReason = intent.getStringExtra("monitor_reason")
          showToast = intent.getBooleanExtra("show_toast", true)
          if (showToast) {
              Toast.makeText(this, "唤起抖音APP失败，请重试", Toast.LENGTH_SHORT).show()
          }
      }

      val uri = Uri.parse(url)
      // The url's own query controls the chrome: hide_title_bar=1 hides the title bar and
      // trans_status_bar=1 turns on immersive layout. Any exception here is reported and loading
      // still goes on.
      try {
        val hideTitleBar = uri.getQueryParameter("hide_title_bar")
        if ("1" == hideTitleBar) {
          titleBar?.visibility = View.GONE
        }

        val enableImmersion = uri.getQueryParameter("trans_status_bar")
        if ("1" == enableImmersion) {
          transparentStatusBar = true

          // 标题栏隐藏时，contentRoot 不再为系统窗口预留内边距，内容可延伸到状态栏下方
          if ("1" == hideTitleBar) {
            contentRoot?.fitsSystemWindows = false
          }

          if (CommonUtils.isImmersiveSupported()) {
            window?.let {
              it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
              it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
              it.statusBarColor = Color.TRANSPARENT

              val decorView = it.decorView
              var option = decorView.systemUiVisibility

              // If we use a transparent status bar, WebView's content will be shown
              // under the status bar. So, if a transparent status bar is set, we also
              // have to set SYSTEM_UI_FLAG_LAYOUT_STABLE and SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              // to make WebView content look good
              @Suppress("KotlinConstantConditions")
              option = option or if (CommonUtils.isImmersiveSupported()) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              }

              decorView.systemUiVisibility = option
            }
          } else {
            CommonUtils.addSystemUiVisibility(this, View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
          }

          // Re-applies the status bar style after the window flags above, passing false where
          // initViews passed !isLandscape.
          CommonUtils.applyStatusBarStyle(this, contentRoot, true, false)
        }

        uri.getQueryParameter("disable_animation")
      } catch (e: Exception) {
        EventLogger.reportException("DyPayH5Activity_exception: $e")
      }

      EventLogger.reportBtm("btm_page_show", "a24331.b53008.c0.d0")

      // Stamped before the url is built, so this stage does not include the time loadUrl itself
      // takes.
      recordStage("load_url")

      val payInfo = intent.getStringExtra("payInfo")
      val sdkExt = intent.getStringExtra("sdk_ext")

      // Parameters are appended to the caller's url: SDK version, user id, the raw payInfo, status
      // bar height in dp and sdk_ext, plus for try_continue_pay a flag and any non-empty failure
      // reasons.
      val uriBuilder = Uri.parse(url).buildUpon()
      uriBuilder.appendQueryParameter("sdk_version", "1.1.0.9")
      uriBuilder.appendQueryParameter("user_unique_id", DeviceIdProvider.AppInfoProvider.userUniqueId())
      uriBuilder.appendQueryParameter("out_pay_info_param", payInfo)

      val statusBarHeight = CommonUtils.getStatusBarHeight(this)

      // Converts pixels to dp, which the next line truncates: 96 px at density 3.0 gives 32, and
      // 100 px gives 33.33, sent as 33.
      val headerHeight = (statusBarHeight * 1f).toDouble() / resources.displayMetrics.density

      uriBuilder.appendQueryParameter("status_bar_height", headerHeight.toInt().toString())

      uriBuilder.appendQueryParameter("sdk_ext", sdkExt)

      if (scene == "try_continue_pay") {
        uriBuilder.appendQueryParameter("try_continue_pay", "1")

        failReason?.takeIf { it.isNotEmpty() }?.let {
            uriBuilder.appendQueryParameter("fail_reason", it)
        }

        monitorReason?.takeIf { it.isNotEmpty() }?.let {
            uriBuilder.appendQueryParameter("monitor_reason", it)
        }
      }

      jsWebView?.loadUrl(uriBuilder.toString())
      loadingView?.visibility = View.VISIBLE
      loadingAnimator?.start()
    }
  }

  override fun setTitleBarVisible(visible: Boolean) {
    // runOnUiThread lets callers invoke this from any thread.
    runOnUiThread {
      titleBar?.let { view ->
        view.visibility = if (visible) View.VISIBLE else View.GONE

        // 如果状态栏采用透明样式，则当标题栏状态变化时，由于contentRoot的
        // fitSystemWindow为false（便于WebView被显示到电池栏下方），因此需要为
        // TitleBar 增加状态栏高度的topMargin
        if (visible && transparentStatusBar) {
          // With a transparent status bar and contentRoot not fitting system windows, a shown
          // title bar is pushed down by the status bar height; otherwise its top margin is reset
          // to 0. Hiding the bar leaves the margin unchanged.
          val lp = view.layoutParams

          if (lp is ViewGroup.MarginLayoutParams) {
            if (contentRoot != null && !contentRoot!!.fitsSystemWindows) {
              lp.topMargin = CommonUtils.getStatusBarHeight(this)
            } else {
              lp.topMargin = 0
            }

            view.layoutParams = lp
          }
        }
      }

    }
  }


  override fun onPause() {
    super.onPause()
    jsWebView?.webView?.onPause()
  }

  override fun onResume() {
    super.onResume()
    jsWebView?.webView?.onResume()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    val helper = permissionHelper
    // 1001 is the code PermissionGrantRunnable uses for the camera request. The pending request is
    // cleared first; on a grant it goes to requestVideoPermission with false, and on a denial or
    // an empty result, as from an interrupted dialog, the web request is denied.
    if (requestCode == 1001) {
      val request = helper.pendingRequest
      helper.pendingRequest = null
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (request != null) {
          helper.requestVideoPermission(request, false)
        }
      } else {
        request?.deny()
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    val helper = permissionHelper
    // A web request still waiting on the system dialog is denied and the helper's dialog is
    // dismissed before the WebView is torn down.
    helper.pendingRequest?.deny()
    helper.pendingRequest = null
    helper.dismissDialog()

    loadingView?.visibility = View.GONE
    loadingAnimator?.cancel()
    if (jsWebView != null) {

        // The WebView is detached first, then stopped and stripped of script, history and
        // children, and destroyed last, since no WebView call may follow destroy.
        jsWebView?.webView?.parent?.let { (it as ViewGroup).removeView(jsWebView?.webView) }
        jsWebView?.webView?.stopLoading()
        jsWebView?.webView?.settings?.javaScriptEnabled = false
        jsWebView?.webView?.clearHistory()
        jsWebView?.webView?.clearView()
        jsWebView?.webView?.removeAllViews()
        jsWebView?.webView?.destroy()

    }
  }


  override fun sendMessageToJs(jsString: String) {
      // Posted to the UI thread, which evaluateJavascript requires; the script's result is
      // ignored.
      runOnUiThread {
          // Quoted as a string literal so the page receives the message unchanged
          val jsCall = "javascript:DyPayJsBridge.getMessageFromNative(${JSONObject.quote(jsString)})"
          jsWebView?.webView?.evaluateJavascript(jsCall) { }
      }
  }

  override fun setContainerBackEnabled(enabled: Boolean) {
      containerBackEnabled = enabled
  }

  override fun onPageReady() {
    // page_ready is recorded before reportStartupPerformance so that total_ms ends there. Repeated
    // calls log load_finished again, but the performance event goes out only once.
    pageReady = true
    recordStage("page_ready")
    reportStartupPerformance()
    logEvent("load_finished", "h5_load_finished")
  }
}
