/*
 * Routes Flutter method-channel calls to native Android work: each instance is built with a kind
 * number that picks one group of handlers, and inside that group the call's method name picks the
 * action. The groups cover attribution, app update downloads, conversion event reporting, sharing,
 * payments, permissions, offline downloads, preferences and device info, and any kind without a
 * constant falls to social login and mini-program launch. Handlers read arguments from the
 * MethodCall, call into the owning MainActivity, system services or SDKs, and answer through the
 * Result, sometimes later from a posted timeout, a listener or a worker thread. State is shared
 * through the activity's fields, SharedPreferences files and the static fields of SocialAuthBridge
 * and PaymentUtils, and several "consume" methods read a stored value and clear it so it is handed
 * over once.
 */
package app.bridge

import android.app.ActivityManager
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.commonability.CommonAbility
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.norlano.tv.MainActivity
import com.ss.android.dypay.api.DyPay
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xiaomi.mipush.sdk.MiPushClient
import com.android.installreferrer.api.InstallReferrerClient
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.io.File
import java.util.UUID

/**
 * One instance serves one kind for its whole life, because kind is fixed at construction. The
 * unchecked-cast suppression covers the generic argument reads such as call.argument<Map<String,
 * Any?>>, whose element types are not checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
class ChannelDispatcher(
    @JvmField val activity: MainActivity,
    @JvmField val kind: Int,
) : MethodChannel.MethodCallHandler {

    /**
     * Chooses the handler by kind, not by method name; each handler then switches on call.method.
     * Every handler answers notImplemented for an unknown method name, with one exception: on a
     * device matched by the manufacturer check in handleAppConvert, that handler answers true
     * before looking at the name.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) =
        when (kind) {
            KIND_ATTRIBUTION -> handleAttribution(call, result)
            KIND_APP_UPDATE -> handleAppUpdate(call, result)
            KIND_APP_CONVERT -> handleAppConvert(call, result)
            KIND_SHARE -> handleShare(call, result)
            KIND_PAYMENT -> handlePayment(call, result)
            KIND_PERMISSION -> handlePermission(call, result)
            KIND_OFFLINE_DOWNLOAD -> handleOfflineDownload(call, result)
            KIND_PREFS -> handlePrefs(call, result)
            // KIND_DEVICE is 4, and the constants stop at 8, so any other kind, for example 9 or
            // -1, drops through to handleSocial, which has no constant of its own.
            KIND_DEVICE -> handleDevice(call, result)
            else -> handleSocial(call, result)
        }

    /**
     * Answers synchronously for every method except consumeInstallReferrer, which answers later
     * from a timeout, a listener or its failure path.
     */
    private fun handleAttribution(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // Read and clear the URI that launched the app, so it is delivered only once.
            "consumeInitialUri" -> {
                val uri = activity.launchUrl
                activity.launchUrl = null
                result.success(uri)
            }
            "consumeAppConvertContext" -> {
                // Once a context has been handed over, every later call answers null, whatever the
                // activity holds.
                if (activity.convertContextDelivered) {
                    result.success(null)
                } else {
                    // The cached field is used first; only when it is null is the context read
                    // again from the intent the activity currently holds.
                    val context = activity.convertContext ?: activity.readConvertContext(activity.intent)
                    // The cache is emptied whether or not a value was found, so a later call goes
                    // back to the intent instead of reusing a stale value.
                    activity.convertContext = null
                    // The delivered flag turns true only for a non-null context. If both sources
                    // are empty the call answers null and leaves the flag false, so a later call
                    // can still deliver a context found then.
                    activity.convertContextDelivered = context != null
                    result.success(context)
                }
            }
            "getDeviceAttributionContext" -> {
                // A null ANDROID_ID becomes an empty string through orEmpty, so the map below
                // always holds a String under androidId.
                val androidId = Settings.Secure.getString(
                    activity.contentResolver,
                    Settings.Secure.ANDROID_ID,
                ).orEmpty().trim()
                // Flags 0 ask for no extra package data; only the version name and code are read
                // from the result.
                val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                // longVersionCode exists from API 28; older levels widen the Int versionCode, so
                // appVersionCode is a Long on every API level.
                val versionCode = if (Build.VERSION.SDK_INT >= 28) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
                // Cached OAID; short or all-zero ids count as missing.
                val (oaid, oaidTrackLimited) = try {
                    // The stored value is either a bare id or a JSON object; a missing key gives
                    // the empty default, which ends as "" to false.
                    var sdkOaid = activity.getSharedPreferences("device_register_oaid_refine", Context.MODE_PRIVATE)
                        .getString("oaid", "")?.trim().orEmpty()
                    if (sdkOaid.isEmpty()) {
                        "" to false
                    } else {
                        var trackLimited = false
                        // JSON form: the id comes from "id" and the flag from "is_track_limited",
                        // which defaults to false when the key is absent. A value starting with
                        // "{" that is not valid JSON throws and lands in the catch below.
                        if (sdkOaid.startsWith("{")) {
                            val json = JSONObject(sdkOaid)
                            sdkOaid = json.optString("id").trim()
                            trackLimited = json.optBoolean("is_track_limited", false)
                        }
                        // Length 8 or more and at least one character other than '0' and '-'. For
                        // example "0000-0000" is rejected although it has 9 characters, and
                        // "a1b2c3d" is rejected at 7. A rejected id also drops its track-limited
                        // flag.
                        if (sdkOaid.length >= 8 && sdkOaid.any { it != '0' && it != '-' }) {
                            sdkOaid to trackLimited
                        } else {
                            "" to false
                        }
                    }
                } catch (error: Throwable) {
                    // A failed read is only logged; the call still answers with a map that simply
                    // has no oaid entry.
                    Log.w("LumoraAppConvert", "read sdk oaid failed", error)
                    "" to false
                }
                // platform, androidId, packageName, appVersion and appVersionCode are always
                // present. oaid appears only for a non-blank id, and oaidTrackLimited only when it
                // is true, so its absence means false or no id.
                val deviceAttribution = buildMap<String, Any> {
                    put("platform", "android")
                    put("androidId", androidId)
                    put("packageName", activity.packageName)
                    put("appVersion", packageInfo.versionName.orEmpty())
                    put("appVersionCode", versionCode)
                    if (oaid.isNotBlank()) {
                        put("oaid", oaid)
                        if (oaidTrackLimited) {
                            put("oaidTrackLimited", true)
                        }
                    }
                }
                result.success(deviceAttribution)
            }
            "consumeInstallReferrer" -> {
                // The install referrer is read only once.
                val prefs = activity.getSharedPreferences("norlano", Context.MODE_PRIVATE)
                // When the consumed flag in this preferences file is already set, the call answers
                // null at once without building a client or posting a timeout.
                if (prefs.getBoolean("norlano.install_referrer_consumed", false)) {
                    result.success(null)
                    return
                }
                val applicationContext = activity.applicationContext
                    ?: throw IllegalArgumentException("Please provide a valid Context.")
                // The client is built on the application context, so the connection does not hold
                // on to the activity.
                val client = InstallReferrerClient.newBuilder(applicationContext).build()
                // The same flag goes to the timeout, the listener and the failure path. All three
                // finish through completeReferrerCheck with it.
                val completed = Ref.BooleanRef()
                // The timeout is posted before the connection starts, so a connection that never
                // calls back still ends 1800 ms later with a null referrer and false.
                activity.mainHandler.postDelayed(
                    {
                        MainActivity.completeReferrerCheck(completed, prefs, client, result, null, false)
                    },
                    1800,
                )
                try {
                    // The listener receives the same client, flag, prefs and result as the
                    // timeout, so whichever path runs first works on shared state.
                    client.startConnection(InstallReferrerCallback(client, activity, completed, prefs, result))
                } catch (error: Throwable) {
                    Log.w(
                        "LumoraAppConvert",
                        "Install referrer connection failed",
                        error,
                    )
                    // A connection that throws ends right away through the same completion call as
                    // the timeout, with the same null and false arguments.
                    MainActivity.completeReferrerCheck(completed, prefs, client, result, null, false)
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Starts, polls and installs APK downloads, and reports window focus.
     */
    private fun handleAppUpdate(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "downloadApk" -> {
                // Missing arguments are passed on as empty strings; whatever downloadApk returns,
                // for example an id, goes back as the success value.
                val url = call.argument<String>("url").orEmpty()
                val fileName = call.argument<String>("fileName").orEmpty()
                val title = call.argument<String>("title").orEmpty()
                try {
                    result.success(activity.downloadApk(url, fileName, title))
                } catch (error: Exception) {
                    // Any Exception from downloadApk becomes download_failed, with a fixed text
                    // when the exception has no message.
                    result.error("download_failed", error.message ?: "Download failed", null)
                }
            }
            "queryApkDownload" -> {
                // Number accepts both Integer and Long, since the standard codec sends small Dart
                // ints as Integer and larger ones as Long. A missing id becomes DOWNLOAD_ID_NONE
                // (-1).
                val id = call.argument<Number>("downloadId")?.toLong() ?: DOWNLOAD_ID_NONE
                // Ids of 0 or below, including the -1 default, answer "missing" without querying
                // DownloadManager.
                val snapshot: Map<String, Any> = if (id <= 0) {
                    mapOf("status" to "missing")
                } else {
                    val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    // A null cursor falls to the elvis branch below and also answers "missing".
                    val cursor = manager.query(DownloadManager.Query().setFilterById(id))
                    // use closes the cursor on every path, including when a getter throws.
                    cursor?.use { c ->
                        if (!c.moveToFirst()) {
                            mapOf("status" to "missing")
                        } else {
                            // getColumnIndex gives -1 for an absent column, so each field below
                            // falls back to 0 or an empty string instead of throwing.
                            val statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                            val status = if (statusIndex >= 0) c.getInt(statusIndex) else 0
                            val soFarIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                            // Byte counts are clamped at 0. DownloadManager reports a total of -1
                            // while the size is still unknown, and that becomes 0 here.
                            val soFar = (if (soFarIndex >= 0) c.getLong(soFarIndex) else 0L).coerceAtLeast(0L)
                            val totalIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                            val total = (if (totalIndex >= 0) c.getLong(totalIndex) else 0L).coerceAtLeast(0L)
                            // For example 2500000 of 10000000 bytes gives 0.25. A total of 0 gives
                            // 0.0 instead of dividing by zero, and coerceIn caps the value at 1.0
                            // if more bytes than the total were counted.
                            val progress = if (total > 0) {
                                (soFar.toDouble() / total.toDouble()).coerceIn(0.0, 1.0)
                            } else {
                                0.0
                            }
                            val reasonIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON)
                            val reason = if (reasonIndex >= 0) c.getInt(reasonIndex) else 0
                            val uriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                            // A null local URI, for example before any data is written, becomes an
                            // empty string.
                            val localUri = if (uriIndex >= 0) c.getString(uriIndex).orEmpty() else ""
                            // Only status is turned into a name through downloadStatusName; reason
                            // goes back as the raw integer from DownloadManager.
                            mapOf(
                                "status" to MainActivity.downloadStatusName(status),
                                "bytesDownloaded" to soFar,
                                "bytesTotal" to total,
                                "progress" to progress,
                                "reason" to reason,
                                "localUri" to localUri,
                            )
                        }
                    } ?: mapOf("status" to "missing")
                }
                result.success(snapshot)
            }
            "openDownloadedApk" -> {
                val id = call.argument<Number>("downloadId")?.toLong() ?: DOWNLOAD_ID_NONE
                // Only ids recorded in downloadFiles can be installed. An unknown id answers
                // false without an install attempt.
                val file = activity.downloadFiles[id]
                // Because of &&, installApk runs only for a recorded file, and its Boolean return
                // is passed straight back.
                result.success(file != null && activity.installApk(file))
            }
            "isWindowFocused" -> result.success(activity.hasWindowFocus())
            else -> result.notImplemented()
        }
    }

    /**
     * Event methods answer true as soon as their task is handed to runWhenReady, so true means
     * queued under a label, not reported. prepareAttribution is the only method that answers
     * later.
     */
    private fun handleAppConvert(call: MethodCall, result: MethodChannel.Result) {
        // On a device whose manufacturer matches this string in any case, every method, even an
        // unknown one, answers true and no SDK work or event task runs.
        if (activity.deviceManufacturer.equals("honor", ignoreCase = true)) {
            result.success(true)
            return
        }
        // Any Throwable thrown inside the when, including a failed argument cast, is logged and
        // answered as app_convert_failed with its message.
        runCatching {
            when (call.method) {
                "initialize" -> {
                    // initConvertSdk runs on the calling thread before true is sent, so a throw
                    // from it reaches the onFailure path instead.
                    activity.initConvertSdk()
                    result.success(true)
                }
                "sendLaunch" -> {
                    // Queued under the label "launch"; the task gets the activity and 0.
                    activity.runWhenReady("launch", ChannelLookup(activity, 0))
                    result.success(true)
                }
                "reportLogin" -> {
                    // Defaults: method "phone" and success true when the arguments are absent.
                    val method = call.argument<String>("method") ?: "phone"
                    val success = call.argument<Boolean>("success") ?: true
                    // A missing extra map is passed to mapToJson as null.
                    val extra = MainActivity.mapToJson(call.argument<Map<String, Any?>>("extra"))
                    // Login and register build the same AuthEventTask and differ only in the third
                    // argument, 1 here and 0 for register, and in the run label.
                    activity.runWhenReady("login", AuthEventTask(method, extra, 1, success))
                    result.success(true)
                }
                "reportRegister" -> {
                    val method = call.argument<String>("method") ?: "phone"
                    val success = call.argument<Boolean>("success") ?: true
                    val extra = MainActivity.mapToJson(call.argument<Map<String, Any?>>("extra"))
                    activity.runWhenReady("register", AuthEventTask(method, extra, 0, success))
                    result.success(true)
                }
                "reportPurchase" -> {
                    // Each purchase field has its own default when absent, for example
                    // contentNumber 1, currency "CNY" and currencyAmount 0, so a call with no
                    // arguments still queues a full event.
                    val contentType = call.argument<String>("contentType") ?: "vip"
                    val contentName = call.argument<String>("contentName") ?: "VIP"
                    val contentId = call.argument<String>("contentId") ?: ""
                    // A number too large for 32 bits arrives as Long and fails this Int read,
                    // which ends in app_convert_failed through runCatching; currencyAmount below
                    // behaves the same.
                    val contentNumber = call.argument<Int>("contentNumber") ?: 1
                    val paymentChannel = call.argument<String>("paymentChannel") ?: "wechat"
                    val currency = call.argument<String>("currency") ?: "CNY"
                    val success = call.argument<Boolean>("success") ?: true
                    val currencyAmount = call.argument<Int>("currencyAmount") ?: 0
                    val ttOpenId = call.argument<String>("ttOpenId") ?: ""
                    val extra = MainActivity.mapToJson(call.argument<Map<String, Any?>>("extra"))
                    // The constructor arguments are positional, so their order here must match
                    // PurchaseEventTask's parameter order.
                    activity.runWhenReady(
                        "purchase",
                        PurchaseEventTask(
                            contentType,
                            contentName,
                            contentId,
                            contentNumber,
                            paymentChannel,
                            currency,
                            success,
                            currencyAmount,
                            ttOpenId,
                            extra,
                        ),
                    )
                    result.success(true)
                }
                "reportEventV3" -> {
                    val eventName = call.argument<String>("eventName") ?: "norlano_event"
                    val extra = MainActivity.mapToJson(call.argument<Map<String, Any?>>("extra"))
                    // The event name is used both as the run label and as the reported name. It
                    // defaults to "norlano_event".
                    activity.runWhenReady(eventName, CustomEventTask(eventName, extra))
                    result.success(true)
                }
                "prepareAttribution" -> {
                    // Answers once the attribution launch is handled, or when the timeout fires first.
                    val settled = Ref.BooleanRef()
                    // ClickIdCheck is invoked as a function below; it holds the settled flag, the
                    // activity and the result.
                    val finish = ClickIdCheck(settled, activity, result)
                    // elapsedRealtime counts from boot and is not changed by wall-clock
                    // adjustments, so the deadline is 2200 ms from now whatever the clock does.
                    val deadline = SystemClock.elapsedRealtime() + 2200
                    activity.runWhenReady("attribution_launch", AttributionCall(deadline, finish, activity, settled))
                    // The fallback fires at 2800 ms, 600 ms after the deadline given to
                    // AttributionCall, and both paths share the same settled flag.
                    activity.mainHandler.postDelayed({ finish() }, 2800)
                }
                else -> result.notImplemented()
            }
        }.onFailure {
            // The method name goes into the log, so a failure can be traced to the call that
            // caused it.
            Log.w("LumoraAppConvert", "AppConvert call failed: ${call.method}", it)
            result.error("app_convert_failed", it.message, null)
        }
    }

    /**
     * shareText answers right away; shareWebpage checks its arguments and WeChat, then hands the
     * answer to a worker thread.
     */
    private fun handleShare(call: MethodCall, result: MethodChannel.Result) {
                            when (call.method) {
                                "shareText" -> {
                                    val target = call.argument<String>("target") ?: "system"
                                    val title = call.argument<String>("title").orEmpty()
                                    val description = call.argument<String>("description").orEmpty()
                                    val url = call.argument<String>("url").orEmpty()
                                    // Only a missing text triggers the fallback, so an explicit
                                    // empty text is kept. Example: title "T", a blank description
                                    // and url "U" give "T\nU", because blank parts are dropped
                                    // before joining.
                                    val text = call.argument<String>("text")
                                        ?: listOf(title, description, url)
                                            .filter { it.isNotBlank() }
                                            .joinToString("\n")
                                    try {
                                        activity.shareText(target, title, text)
                                        result.success(true)
                                    } catch (_: ActivityNotFoundException) {
                                        result.error("not_installed", "Share target is not installed", null)
                                    } catch (error: Exception) {
                                        result.error("share_failed", error.message ?: "Share failed", null)
                                    }
                                }
                                "shareWebpage" -> {
                                    // The default target here is "wechat", not "system" as in
                                    // shareText.
                                    val target = call.argument<String>("target") ?: "wechat"
                                    val title = call.argument<String>("title").orEmpty()
                                    val description = call.argument<String>("description").orEmpty()
                                    val url = call.argument<String>("url").orEmpty()
                                    // The imageUrl argument is what ThumbnailTask receives as its
                                    // thumbnail URL.
                                    val thumbUrl = call.argument<String>("imageUrl").orEmpty()
                                    val wechatAppId = call.argument<String>("wechatAppId").orEmpty()
                                    // Checks run in order: url, then app id, then installation. A
                                    // call missing both url and app id reports only bad_args.
                                    if (url.isBlank()) {
                                        result.error("bad_args", "Missing share url.", null)
                                        return
                                    }
                                    if (wechatAppId.isBlank()) {
                                        result.error("missing_app_id", "Missing WeChat AppID.", null)
                                        return
                                    }
                                    // A new API object is created and registered with the caller's
                                    // app id on each call, rather than reusing SocialAuthBridge's
                                    // cached one.
                                    val api = WXAPIFactory.createWXAPI(activity, wechatAppId, true)
                                    api.registerApp(wechatAppId)
                                    if (!api.isWXAppInstalled) {
                                        result.error("not_installed", "WeChat is not installed.", null)
                                        return
                                    }
                                    // Only the exact target "moments" gives 1; "wechat", "system"
                                    // or any other value gives 0.
                                    val toMoments = if (target == "moments") 1 else 0
                                    // The call is answered from ThumbnailTask on its own
                                    // thread, not here.
                                    Thread(
                                        ThumbnailTask(
                                            activity,
                                            thumbUrl,
                                            url,
                                            api,
                                            result,
                                            title,
                                            description,
                                            toMoments,
                                        ),
                                    ).start()
                                }
                                else -> result.notImplemented()
                            }
    }

    /**
     * Handles install checks, social authorization, mini-program launch and the hand-over of a
     * stored mini-program result. Authorization answers later through
     * SocialAuthBridge.pendingResult unless the launch fails here.
     */
    private fun handleSocial(call: MethodCall, result: MethodChannel.Result) {
                            when (call.method) {
                                "isInstalled" -> {
                                    // Any provider other than "wechat" or "douyin", including an
                                    // empty one, answers false.
                                    val provider = call.argument<String>("provider").orEmpty()
                                    var installed = false
                                    if (provider == "wechat") {
                                        // A blank appId argument falls back to
                                        // SocialAuthBridge.wechatAppId; if that is blank too, the
                                        // answer is false without creating an API.
                                        var appId = call.argument<String>("appId").orEmpty()
                                        if (appId.isBlank()) {
                                            appId = SocialAuthBridge.wechatAppId
                                        }
                                        // The Douyin branch below follows the same steps with
                                        // clientKey and SocialAuthBridge.douyinClientKey.
                                        if (appId.isNotBlank()) {
                                            val api = SocialAuthBridge.getWeChatApi(activity, appId)
                                            installed = api.isWXAppInstalled
                                        }
                                    } else if (provider == "douyin") {
                                        var clientKey = call.argument<String>("clientKey").orEmpty()
                                        if (clientKey.isBlank()) {
                                            clientKey = SocialAuthBridge.douyinClientKey
                                        }
                                        if (clientKey.isNotBlank()) {
                                            val openApi = SocialAuthBridge.getDouYinApi(activity, clientKey)
                                            installed = openApi.isAppInstalled
                                        }
                                    }
                                    result.success(installed)
                                }
                                "authorize" -> {
                                    // Unlike isInstalled, authorize uses no stored app id or
                                    // client key: a blank one is an error.
                                    val provider = call.argument<String>("provider").orEmpty()
                                    var appId = call.argument<String>("appId").orEmpty()
                                    var clientKey = call.argument<String>("clientKey").orEmpty()
                                    var scope = call.argument<String>("scope").orEmpty()
                                    var state = call.argument<String>("state").orEmpty()
                                    // A blank state is replaced with a random UUID behind a fixed
                                    // prefix, so every request carries a non-empty state.
                                    if (state.isBlank()) {
                                        state = "lumora_" + UUID.randomUUID().toString()
                                    }
                                    // Only one authorization may be pending. This check comes
                                    // before the provider is examined, so even an unsupported
                                    // provider gets auth_in_progress while another request waits.
                                    if (SocialAuthBridge.pendingResult != null) {
                                        result.error("auth_in_progress", "Another social authorization is in progress.", null)
                                        return
                                    }
                                    // The WeChat scope defaults to snsapi_userinfo when blank.
                                    if (provider == "wechat") {
                                        if (scope.isBlank()) {
                                            scope = "snsapi_userinfo"
                                        }
                                        // The app id is checked before any API object is created
                                        // for it.
                                        if (appId.isBlank()) {
                                            result.error("missing_app_id", "Missing WeChat AppID.", null)
                                            return
                                        }
                                        val api = SocialAuthBridge.getWeChatApi(activity, appId)
                                        if (!api.isWXAppInstalled) {
                                            result.error("not_installed", "WeChat is not installed.", null)
                                            return
                                        }
                                        // The pending fields are set before sendReq, so they are
                                        // already in place when the request leaves; this result is
                                        // then answered by whatever reads pendingResult, not here.
                                        SocialAuthBridge.pendingProvider = "wechat"
                                        SocialAuthBridge.pendingState = state
                                        SocialAuthBridge.pendingResult = result
                                        val request = SendAuth.Req()
                                        request.scope = scope
                                        request.state = state
                                        // When the launch fails, all three pending fields are
                                        // cleared before the error, so the next authorize is not
                                        // blocked by auth_in_progress.
                                        if (!api.sendReq(request)) {
                                            SocialAuthBridge.pendingResult = null
                                            SocialAuthBridge.pendingProvider = null
                                            SocialAuthBridge.pendingState = null
                                            result.error("launch_failed", "Unable to open WeChat authorization.", null)
                                        }
                                    } else if (provider == "douyin") {
                                        // The Douyin scope defaults to user_info when blank.
                                        if (scope.isBlank()) {
                                            scope = "user_info"
                                        }
                                        if (clientKey.isBlank()) {
                                            result.error("missing_client_key", "Missing Douyin ClientKey.", null)
                                            return
                                        }
                                        val openApi = SocialAuthBridge.getDouYinApi(activity, clientKey)
                                        if (!openApi.isAppInstalled) {
                                            result.error("not_installed", "Douyin is not installed.", null)
                                            return
                                        }
                                        // An installed Douyin can still be refused when it reports
                                        // that authorization is not supported.
                                        if (!openApi.isAppSupportAuthorization) {
                                            result.error("unsupported", "Installed Douyin does not support authorization.", null)
                                            return
                                        }
                                        SocialAuthBridge.pendingProvider = "douyin"
                                        SocialAuthBridge.pendingState = state
                                        SocialAuthBridge.pendingResult = result
                                        val request = Authorization.Request()
                                        request.clientKey = clientKey
                                        request.scope = scope
                                        request.state = state
                                        // isSupportLite is always set to true on the request.
                                        request.isSupportLite = true
                                        // As in the WeChat branch, the pending state is cleared
                                        // when authorize returns false.
                                        if (!openApi.authorize(request)) {
                                            SocialAuthBridge.pendingResult = null
                                            SocialAuthBridge.pendingProvider = null
                                            SocialAuthBridge.pendingState = null
                                            result.error("launch_failed", "Unable to open Douyin authorization.", null)
                                        }
                                    } else {
                                        // The provider name is echoed in the error message.
                                        result.error("unsupported_provider", "Unsupported social provider: $provider", null)
                                    }
                                }
                                "consumeMiniProgramResult" -> {
                                    // Reads the stored mini-program result and clears it, so a
                                    // second call answers null until a new result is stored.
                                    val payload = SocialAuthBridge.pendingToken
                                    SocialAuthBridge.pendingToken = null
                                    result.success(payload)
                                }
                                "launchMiniProgram" -> {
                                    val appId = call.argument<String>("appId").orEmpty()
                                    val userName = call.argument<String>("userName").orEmpty()
                                    val path = call.argument<String>("path").orEmpty()
                                    // A programType argument that is not an Int fails this read,
                                    // and no catch in this handler covers it.
                                    val programType = call.argument<Int>("programType") ?: 0
                                    if (appId.isBlank() || userName.isBlank()) {
                                        result.error("missing_args", "Missing WeChat appId or miniprogram userName.", null)
                                        return
                                    }
                                    val api = SocialAuthBridge.getWeChatApi(activity, appId)
                                    if (!api.isWXAppInstalled) {
                                        result.error("not_installed", "WeChat is not installed.", null)
                                        return
                                    }
                                    val request = WXLaunchMiniProgram.Req()
                                    request.userName = userName
                                    request.path = path
                                    // Only 1 and 2 pass through; 0 and any other value, for
                                    // example 7, become 0.
                                    request.miniprogramType = when (programType) {
                                        1 -> 1
                                        2 -> 2
                                        else -> 0
                                    }
                                    val sent = api.sendReq(request)
                                    // Bring WeChat to the foreground once the request was sent.
                                    if (sent) {
                                        // The foreground launch is best effort: a missing launch
                                        // intent does nothing, and a failure is only logged.
                                        runCatching {
                                            val launchIntent = activity.packageManager
                                                .getLaunchIntentForPackage("com.tencent.mm")
                                            if (launchIntent != null) {
                                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                activity.startActivity(launchIntent)
                                                Log.i("LumoraSocialAuth", "manual WeChat foreground fallback fired")
                                            }
                                        }.exceptionOrNull()?.let { error ->
                                            Log.w("LumoraSocialAuth", "manual WeChat foreground failed: $error")
                                        }
                                    }
                                    // The answer reflects only sendReq; it stays true even when
                                    // bringing WeChat forward failed.
                                    result.success(sent)
                                }
                                else -> result.notImplemented()
                            }
    }

    /**
     * Starts WeChat Pay, WeChat merchant transfer, Douyin Pay and the Douyin mini-program
     * contract, and hands over the pending results stored in the "norlano_payment" preferences.
     * Launch methods answer as soon as the other app is opened, so success there means launched,
     * not paid.
     */
    private fun handlePayment(call: MethodCall, result: MethodChannel.Result) {
                            when (call.method) {
                                "requestWechatPay" -> {
                                    val rawPayload = call.argument<Map<String, Any?>>("payload") ?: emptyMap()
                                    // Each field is looked up first by its lowercase key and then
                                    // by its camelCase key. For example a payload with only
                                    // "prepayId" finds nothing under "prepayid" and then uses the
                                    // camelCase value.
                                    var appId = PaymentUtils.getOrderField("appid", rawPayload)
                                    if (appId.isBlank()) {
                                        appId = PaymentUtils.getOrderField("appId", rawPayload)
                                    }
                                    var partnerId = PaymentUtils.getOrderField("partnerid", rawPayload)
                                    if (partnerId.isBlank()) {
                                        partnerId = PaymentUtils.getOrderField("partnerId", rawPayload)
                                    }
                                    var prepayId = PaymentUtils.getOrderField("prepayid", rawPayload)
                                    if (prepayId.isBlank()) {
                                        prepayId = PaymentUtils.getOrderField("prepayId", rawPayload)
                                    }
                                    // package is never missing because it defaults to
                                    // "Sign=WXPay", so it is left out of the check below; sign has
                                    // only one key.
                                    var packageValue = PaymentUtils.getOrderField("package", rawPayload)
                                    if (packageValue.isBlank()) {
                                        packageValue = "Sign=WXPay"
                                    }
                                    var nonceStr = PaymentUtils.getOrderField("noncestr", rawPayload)
                                    if (nonceStr.isBlank()) {
                                        nonceStr = PaymentUtils.getOrderField("nonceStr", rawPayload)
                                    }
                                    var timeStamp = PaymentUtils.getOrderField("timestamp", rawPayload)
                                    if (timeStamp.isBlank()) {
                                        timeStamp = PaymentUtils.getOrderField("timeStamp", rawPayload)
                                    }
                                    val sign = PaymentUtils.getOrderField("sign", rawPayload)
                                    // A blank value in any of the six fields stops the request
                                    // before anything is stored or cleared.
                                    if (
                                        appId.isBlank() ||
                                            partnerId.isBlank() ||
                                            prepayId.isBlank() ||
                                            nonceStr.isBlank() ||
                                            timeStamp.isBlank() ||
                                            sign.isBlank()
                                    ) {
                                        // The app id is masked, and the other fields are logged
                                        // only as present or absent, so the values themselves
                                        // never reach the log.
                                        Log.e(
                                            "PaymentBridge",
                                            "requestWechatPay bad_args: appId=${PaymentUtils.maskAccount(appId)} " +
                                                "partnerId=${partnerId.isNotBlank()} " +
                                                "prepayId=${prepayId.isNotBlank()} " +
                                                "nonceStr=${nonceStr.isNotBlank()} " +
                                                "timeStamp=${timeStamp.isNotBlank()} " +
                                                "sign=${sign.isNotBlank()}",
                                        )
                                        result.error("bad_args", "Missing WeChat payment parameters.", null)
                                        return
                                    }
                                    // The app id is saved in memory and in preferences before the
                                    // install check, so it stays stored even when the call then
                                    // fails with not_installed.
                                    PaymentUtils.wechatAppId = appId
                                    activity.applicationContext.getSharedPreferences("norlano_payment", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("wechat_app_id", appId)
                                        .apply()
                                    // This runs before the new request is sent, so whatever
                                    // clearWechatPending removes cannot belong to this attempt.
                                    PaymentUtils.clearWechatPending(activity.applicationContext)
                                    Log.i("PaymentBridge", "requestWechatPay start: appId=${PaymentUtils.maskAccount(appId)}")
                                    // This uses the application context, unlike shareWebpage,
                                    // which passes the activity.
                                    val api = WXAPIFactory.createWXAPI(activity.applicationContext, appId, true)
                                    val registered = api.registerApp(appId)
                                    val installed = api.isWXAppInstalled
                                    Log.i(
                                        "PaymentBridge",
                                        "createWXAPI ok, registerApp=$registered, isWXAppInstalled=$installed",
                                    )
                                    if (!installed) {
                                        Log.e(
                                            "PaymentBridge",
                                            "requestWechatPay not_installed: WeChat app is not installed.",
                                        )
                                        result.error("not_installed", "WeChat is not installed.", null)
                                        return
                                    }
                                    val request = PayReq()
                                    request.appId = appId
                                    request.partnerId = partnerId
                                    request.prepayId = prepayId
                                    request.packageValue = packageValue
                                    request.nonceStr = nonceStr
                                    request.timeStamp = timeStamp
                                    request.sign = sign
                                    // Example: orderId "o1" and paymentAttemptId "a1" become the
                                    // extData {"orderId":"o1","paymentAttemptId":"a1"}.
                                    val paymentMetadata = mapOf(
                                        "orderId" to PaymentUtils.getOrderField("orderId", rawPayload),
                                        "paymentAttemptId" to PaymentUtils.getOrderField("paymentAttemptId", rawPayload),
                                    )
                                    request.extData = JSONObject(paymentMetadata).toString()
                                    // The whole raw payload is saved as the active WeChat order
                                    // before the request is sent.
                                    PaymentUtils.saveActiveOrder(activity.applicationContext, "wechat", rawPayload)
                                    // Remember the task to return to after WeChat Pay; none when the task id is unknown.
                                    val returnTaskPrefs = activity.applicationContext
                                        .getSharedPreferences("norlano_payment", Context.MODE_PRIVATE)
                                    // A negative task id, for example -1, removes any earlier
                                    // stored task id instead of keeping a stale one.
                                    val taskId = activity.taskId
                                    if (taskId < 0) {
                                        returnTaskPrefs.edit().remove("wechat_return_task_id").apply()
                                    } else {
                                        returnTaskPrefs.edit().putInt("wechat_return_task_id", taskId).apply()
                                    }
                                    // sendReq reports only whether the request was handed to
                                    // WeChat, not the payment outcome.
                                    val sent = api.sendReq(request)
                                    Log.i("PaymentBridge", "sendReq returned=$sent")
                                    // On failure the stored return task id is removed again, so
                                    // nothing is left pointing at this attempt.
                                    if (!sent) {
                                        activity.applicationContext
                                            .getSharedPreferences("norlano_payment", Context.MODE_PRIVATE)
                                            .edit()
                                            .remove("wechat_return_task_id")
                                            .apply()
                                        Log.e("PaymentBridge", "requestWechatPay launch_failed: sendReq returned false.")
                                        result.error("launch_failed", "Unable to open WeChat Pay.", null)
                                    } else {
                                        // The answer carries only launched and channel; the
                                        // outcome is fetched later through
                                        // consumePendingWechatPayResult.
                                        result.success(mapOf("launched" to true, "channel" to "wechat"))
                                    }
                                }
                                "requestWechatTransfer" -> {
                                    // The app id and merchant id use the same
                                    // lowercase-then-camelCase lookup, and the package info falls
                                    // back to the "package" key.
                                    val rawPayload = call.argument<Map<String, Any?>>("payload") ?: emptyMap()
                                    var appId = PaymentUtils.getOrderField("appid", rawPayload)
                                    if (appId.isBlank()) appId = PaymentUtils.getOrderField("appId", rawPayload)
                                    var mchId = PaymentUtils.getOrderField("mchid", rawPayload)
                                    if (mchId.isBlank()) mchId = PaymentUtils.getOrderField("mchId", rawPayload)
                                    var packageInfo = PaymentUtils.getOrderField("packageInfo", rawPayload)
                                    if (packageInfo.isBlank()) packageInfo = PaymentUtils.getOrderField("package", rawPayload)
                                    // withdrawalId and transferCorrelation are optional and passed
                                    // through even when blank.
                                    val withdrawalId = PaymentUtils.getOrderField("withdrawalId", rawPayload)
                                    val transferCorrelation =
                                        PaymentUtils.getOrderField("transferCorrelation", rawPayload)
                                    // Only app id, merchant id and package info are required here;
                                    // no sign is needed.
                                    if (appId.isBlank() || mchId.isBlank() || packageInfo.isBlank()) {
                                        result.error(
                                            "bad_args",
                                            "Missing WeChat merchant transfer parameters.",
                                            null,
                                        )
                                        return
                                    }

                                    PaymentUtils.wechatAppId = appId
                                    activity.applicationContext.getSharedPreferences(
                                        "norlano_payment",
                                        Context.MODE_PRIVATE,
                                    ).edit().putString("wechat_app_id", appId).apply()
                                    // Pending transfer state is cleared before WeChat is checked,
                                    // so it is removed even when the call then ends with
                                    // not_installed.
                                    PaymentUtils.clearTransferPending(activity.applicationContext)
                                    val api = WXAPIFactory.createWXAPI(
                                        activity.applicationContext,
                                        appId,
                                        true,
                                    )
                                    api.registerApp(appId)
                                    if (!api.isWXAppInstalled) {
                                        result.error("not_installed", "WeChat is not installed.", null)
                                        return
                                    }

                                    // appendQueryParameter percent-encodes each value and
                                    // encodedQuery keeps that encoding. For example package "a=b"
                                    // yields "package=a%3Db" after the mchId and appId pairs.
                                    val extraData = Uri.Builder()
                                        .appendQueryParameter("mchId", mchId)
                                        .appendQueryParameter("appId", appId)
                                        .appendQueryParameter("package", packageInfo)
                                        .build()
                                        .encodedQuery
                                        .orEmpty()
                                    // The withdrawal id goes in extInfo and the correlation value
                                    // in transaction.
                                    val request = WXOpenBusinessView.Req().apply {
                                        businessType = "requestMerchantTransfer"
                                        query = extraData
                                        extInfo = withdrawalId
                                        transaction = transferCorrelation
                                    }
                                    val sent = api.sendReq(request)
                                    Log.i("PaymentBridge", "requestWechatTransfer sendReq=$sent")
                                    if (!sent) {
                                        result.error(
                                            "launch_failed",
                                            "Unable to open WeChat merchant transfer.",
                                            null,
                                        )
                                        return
                                    }
                                    // Map plus lets the right side win, so any launched or channel
                                    // key in buildSdkInfo's map would replace the values given
                                    // here.
                                    result.success(mapOf(
                                        "launched" to true,
                                        "channel" to "wechat_transfer",
                                    ) + PaymentUtils.buildSdkInfo(activity.applicationContext))
                                }
                                "consumePendingWechatPayResult" -> {
                                    // The call arguments, when they form a map, are used as the
                                    // order metadata the pending result must match; any other
                                    // argument type gives null.
                                    var payload: Map<String, Any?>? = null
                                    val applicationContext = activity.applicationContext
                                    // Missing preference values take fixed defaults: errCode -1,
                                    // type 0 and empty strings.
                                    val payloadMetadata = call.arguments as? Map<*, *>
                                    val prefs = applicationContext.getSharedPreferences("norlano_payment", Context.MODE_PRIVATE)
                                    if (prefs.contains("pending_wechat_err_code")) {
                                        val pending = mapOf(
                                            "errCode" to prefs.getInt("pending_wechat_err_code", -1),
                                            "errStr" to (prefs.getString("pending_wechat_err_str", "") ?: ""),
                                            "type" to prefs.getInt("pending_wechat_type", 0),
                                            "orderId" to (prefs.getString("pending_wechat_order_id", "") ?: ""),
                                            "paymentAttemptId" to (prefs.getString("pending_wechat_attempt_id", "") ?: ""),
                                        )
                                        // The pending result is cleared before the match test, so
                                        // a result that does not match is dropped and never
                                        // returned by a later call.
                                        PaymentUtils.clearWechatPending(applicationContext)
                                        // Only a result accepted by matchesOrder is returned;
                                        // otherwise the answer is null.
                                        if (PaymentUtils.matchesOrder(pending, payloadMetadata)) {
                                            payload = pending
                                        }
                                    }
                                    result.success(payload)
                                }
                                "consumePendingWechatTransferResult" -> {
                                    // Unlike the pay result, a transfer result is returned without
                                    // order matching, and it is cleared only when one was present.
                                    var payload: Map<String, Any?>? = null
                                    val prefs = activity.applicationContext.getSharedPreferences(
                                        "norlano_payment",
                                        Context.MODE_PRIVATE,
                                    )
                                    if (prefs.contains("pending_wechat_transfer_err_code")) {
                                        // correlationSource is always the constant "transaction";
                                        // every other field comes from preferences with -1, 0,
                                        // false or "" defaults.
                                        payload = mapOf(
                                            "errCode" to prefs.getInt(
                                                "pending_wechat_transfer_err_code",
                                                -1,
                                            ),
                                            "errStr" to (prefs.getString(
                                                "pending_wechat_transfer_err_str",
                                                "",
                                            ) ?: ""),
                                            "type" to prefs.getInt(
                                                "pending_wechat_transfer_type",
                                                0,
                                            ),
                                            "businessType" to (prefs.getString(
                                                "pending_wechat_transfer_business_type",
                                                "",
                                            ) ?: ""),
                                            "extMsg" to (prefs.getString(
                                                "pending_wechat_transfer_ext_msg",
                                                "",
                                            ) ?: ""),
                                            "transferCorrelation" to (prefs.getString(
                                                "pending_transfer_correlation",
                                                "",
                                            ) ?: ""),
                                            "correlationSource" to "transaction",
                                            "sdkVersion" to (prefs.getString(
                                                "pending_transfer_sdk_version",
                                                "",
                                            ) ?: ""),
                                            "wechatVersion" to (prefs.getString(
                                                "pending_transfer_wechat_version",
                                                "",
                                            ) ?: ""),
                                            "diagnosticReported" to prefs.getBoolean(
                                                "pending_transfer_reported",
                                                false,
                                            ),
                                            "nativeReceiptId" to (prefs.getString(
                                                "pending_transfer_receipt",
                                                "",
                                            ) ?: ""),
                                        )
                                        // Cleared only after the payload map is built, so each
                                        // stored value is read before it is removed.
                                        PaymentUtils.clearTransferPending(activity.applicationContext)
                                    }
                                    result.success(payload)
                                }
                                "requestDouyinPay" -> {
                                    // Same field lookup as WeChat Pay, except that package
                                    // defaults to "Sign=DYPay".
                                    val rawPayload = call.argument<Map<String, Any?>>("payload") ?: emptyMap()
                                    var appId = PaymentUtils.getOrderField("appid", rawPayload)
                                    if (appId.isBlank()) {
                                        appId = PaymentUtils.getOrderField("appId", rawPayload)
                                    }
                                    var partnerId = PaymentUtils.getOrderField("partnerid", rawPayload)
                                    if (partnerId.isBlank()) {
                                        partnerId = PaymentUtils.getOrderField("partnerId", rawPayload)
                                    }
                                    var prepayId = PaymentUtils.getOrderField("prepayid", rawPayload)
                                    if (prepayId.isBlank()) {
                                        prepayId = PaymentUtils.getOrderField("prepayId", rawPayload)
                                    }
                                    var packageValue = PaymentUtils.getOrderField("package", rawPayload)
                                    if (packageValue.isBlank()) {
                                        packageValue = "Sign=DYPay"
                                    }
                                    var nonceStr = PaymentUtils.getOrderField("noncestr", rawPayload)
                                    if (nonceStr.isBlank()) {
                                        nonceStr = PaymentUtils.getOrderField("nonceStr", rawPayload)
                                    }
                                    var timeStamp = PaymentUtils.getOrderField("timestamp", rawPayload)
                                    if (timeStamp.isBlank()) {
                                        timeStamp = PaymentUtils.getOrderField("timeStamp", rawPayload)
                                    }
                                    val sign = PaymentUtils.getOrderField("sign", rawPayload)
                                    // As with WeChat Pay, a blank value in any of the six fields
                                    // stops the request before anything is stored or cleared.
                                    if (
                                        appId.isBlank() ||
                                            partnerId.isBlank() ||
                                            prepayId.isBlank() ||
                                            nonceStr.isBlank() ||
                                            timeStamp.isBlank() ||
                                            sign.isBlank()
                                    ) {
                                        Log.e(
                                            "PaymentBridge",
                                            "requestDouyinPay bad_args: appId=${PaymentUtils.maskAccount(appId)} " +
                                                "partnerId=${partnerId.isNotBlank()} " +
                                                "prepayId=${prepayId.isNotBlank()} " +
                                                "nonceStr=${nonceStr.isNotBlank()} " +
                                                "timeStamp=${timeStamp.isNotBlank()} " +
                                                "sign=${sign.isNotBlank()}",
                                        )
                                        result.error("bad_args", "Missing Douyin payment parameters.", null)
                                        return
                                    }
                                    // Store the request's app id and initialize the Douyin Pay SDK with it.
                                    appId.trim().takeIf { it.isNotEmpty() }?.let { sdkAppId ->
                                        PaymentUtils.appContext?.let { ctx ->
                                            ctx.getSharedPreferences("norlano_payment", Context.MODE_PRIVATE)
                                                .edit()
                                                .putString("douyin_app_id", sdkAppId)
                                                .apply()
                                        }
                                        // A failed setAppId logs only the exception class and the
                                        // flow continues to the usability check.
                                        try {
                                            DyPay.setAppId(sdkAppId)
                                            Log.i(
                                                "PaymentBridge",
                                                "initDouyinPay ok: appId=${PaymentUtils.maskAccount(sdkAppId)} " +
                                                    "sdk=${DyPay.getSdkVersion()}",
                                            )
                                        } catch (error: Throwable) {
                                            Log.e(
                                                "PaymentBridge",
                                                "initDouyinPay failed: ${error.javaClass.simpleName}",
                                            )
                                        }
                                    }
                                    // Pending Douyin state is cleared before the usability check,
                                    // so it is removed even when the call then ends with
                                    // not_installed.
                                    PaymentUtils.clearDouyinPending(activity.applicationContext)
                                    // A throw from the usability check counts as unusable and
                                    // leads to not_installed, not to an error of its own.
                                    val usable = try {
                                        DyPay.isDypayAppUsable(activity.applicationContext)
                                    } catch (error: Throwable) {
                                        Log.e(
                                            "PaymentBridge",
                                            "requestDouyinPay usable_check_failed: ${error.javaClass.simpleName}",
                                        )
                                        false
                                    }
                                    Log.i(
                                        "PaymentBridge",
                                        "requestDouyinPay start: appId=${PaymentUtils.maskAccount(appId)} isDypayAppUsable=$usable",
                                    )
                                    if (!usable) {
                                        Log.e(
                                            "PaymentBridge",
                                            "requestDouyinPay not_installed: Douyin app is not installed or too old.",
                                        )
                                        result.error("not_installed", "Douyin is not installed or the version is too old.", null)
                                        return
                                    }
                                    // linkedMapOf keeps this key order, and the keys are always
                                    // lowercase, whichever form the payload used.
                                    val request = linkedMapOf(
                                        "appid" to appId,
                                        "partnerid" to partnerId,
                                        "prepayid" to prepayId,
                                        "package" to packageValue,
                                        "noncestr" to nonceStr,
                                        "timestamp" to timeStamp,
                                        "sign" to sign,
                                    )
                                    // The order id and attempt id go to DouyinPayCallback, which
                                    // is created here with the activity.
                                    val callbackExtra = mapOf(
                                        "orderId" to PaymentUtils.getOrderField("orderId", rawPayload),
                                        "paymentAttemptId" to PaymentUtils.getOrderField(
                                            "paymentAttemptId",
                                            rawPayload,
                                        ),
                                    )
                                    // The active order is saved before pay is called, so it is
                                    // already stored even when the launch then throws.
                                    PaymentUtils.saveActiveOrder(activity.applicationContext, "douyin", rawPayload)
                                    try {
                                        // pay gets the activity, not the application context. Any
                                        // Throwable from building or calling DyPay becomes
                                        // launch_failed.
                                        DyPay(activity).pay(request, DouyinPayCallback(activity, callbackExtra))
                                    } catch (error: Throwable) {
                                        Log.e(
                                            "PaymentBridge",
                                            "requestDouyinPay launch_failed: ${error.javaClass.simpleName} ${error.message}",
                                        )
                                        result.error("launch_failed", "Unable to open Douyin Pay.", null)
                                        return
                                    }
                                    result.success(mapOf("launched" to true, "channel" to "douyin"))
                                }
                                "requestDouyinMiniContract" -> {
                                    // A blank clientKey falls back to
                                    // SocialAuthBridge.douyinClientKey, and it is needed only if
                                    // the schema launch below returns null.
                                    val rawPayload = call.argument<Map<String, Any?>>("payload") ?: emptyMap()
                                    var clientKey = PaymentUtils.getOrderField("clientKey", rawPayload)
                                    if (clientKey.isBlank()) clientKey = SocialAuthBridge.douyinClientKey
                                    val schema = PaymentUtils.getOrderField("schema", rawPayload)
                                    val state = PaymentUtils.getOrderField("state", rawPayload)
                                    // The schema is required and must start with this exact
                                    // prefix; state is optional.
                                    if (schema.isBlank()) {
                                        result.error("bad_args", "Missing Douyin mini program parameters.", null)
                                        return
                                    }
                                    // The prefix test is case-sensitive and runs before any launch
                                    // is tried.
                                    if (!schema.startsWith("snssdk1128://microapp?")) {
                                        result.error("bad_schema", "Invalid Douyin mini program schema.", null)
                                        return
                                    }
                                    try {
                                        // A non-null package from launchDouyin counts as launched,
                                        // and the OpenSDK path is skipped.
                                        val targetPackage = PaymentUtils.launchDouyin(activity, schema)
                                        if (targetPackage != null) {
                                            Log.i(
                                                "PaymentBridge",
                                                "requestDouyinMiniContract launched by schema: package=$targetPackage",
                                            )
                                            result.success(
                                                mapOf(
                                                    "launched" to true,
                                                    "channel" to "douyin_contract",
                                                    "launchMode" to "schema",
                                                ),
                                            )
                                            return
                                        }

                                        // The client key is checked only here, after the schema
                                        // launch has failed.
                                        if (clientKey.isBlank()) {
                                            result.error("bad_args", "Missing Douyin OpenSDK client key.", null)
                                            return
                                        }

                                        // The factory is initialised with this client key on every
                                        // call that reaches this point.
                                        DouYinOpenApiFactory.init(
                                            DouYinOpenConfig(clientKey),
                                        )
                                        val api = DouYinOpenApiFactory.create(activity)
                                        if (!api.isAppInstalled) {
                                            result.error("not_installed", "Douyin is not installed.", null)
                                            return
                                        }
                                        val launched = if (api.isSupportCommonAbility(4)) {
                                            val request = CommonAbility.Request().apply {
                                                commonType = 4
                                                requireApi = CommonAbility.supportApi(4)
                                                mState = state
                                                data = JSONObject()
                                                    .put("schema", schema)
                                                    .toString()
                                            }
                                            api.openCommon(request)
                                        } else {
                                            // The plain view intent is treated as launched; a
                                            // throw such as ActivityNotFoundException reaches the
                                            // catch below and becomes launch_failed.
                                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(schema)))
                                            true
                                        }
                                        // Only the openCommon path can return false here.
                                        if (!launched) {
                                            result.error("launch_failed", "Unable to open Douyin mini program.", null)
                                            return
                                        }
                                        Log.i(
                                            "PaymentBridge",
                                            "requestDouyinMiniContract launched by OpenSDK common ability",
                                        )
                                        result.success(
                                            mapOf(
                                                "launched" to true,
                                                "channel" to "douyin_contract",
                                                "launchMode" to "open_sdk",
                                            ),
                                        )
                                    } catch (error: Throwable) {
                                        Log.e("PaymentBridge", "requestDouyinMiniContract failed", error)
                                        result.error("launch_failed", "Unable to open Douyin mini program.", null)
                                    }
                                }
                                "consumePendingDouyinPayResult" -> {
                                    // Same steps as consumePendingWechatPayResult: build the
                                    // result, clear it, then return it only if matchesOrder
                                    // accepts it against the call arguments.
                                    var payload: Map<String, Any?>? = null
                                    val applicationContext = activity.applicationContext
                                    val payloadMetadata = call.arguments as? Map<*, *>
                                    val prefs = applicationContext.getSharedPreferences(
                                        "norlano_payment",
                                        Context.MODE_PRIVATE,
                                    )
                                    // The presence of the error code key alone decides whether a
                                    // stored result exists.
                                    if (prefs.contains("pending_douyin_err_code")) {
                                        val pending = mapOf(
                                            "errCode" to prefs.getInt(
                                                "pending_douyin_err_code",
                                                -1,
                                            ),
                                            "errStr" to (prefs.getString(
                                                "pending_douyin_err_str",
                                                "",
                                            ) ?: ""),
                                            "extraParams" to (prefs.getString("pending_douyin_extra", "") ?: ""),
                                            "channel" to "douyin",
                                            "orderId" to (prefs.getString("pending_douyin_order_id", "") ?: ""),
                                            "paymentAttemptId" to (prefs.getString(
                                                "pending_douyin_attempt_id",
                                                "",
                                            ) ?: ""),
                                        )
                                        // As in the WeChat branch, a result that does not match is
                                        // dropped for good.
                                        PaymentUtils.clearDouyinPending(applicationContext)
                                        if (PaymentUtils.matchesOrder(pending, payloadMetadata)) {
                                            payload = pending
                                        }
                                    }
                                    result.success(payload)
                                }
                                else -> result.notImplemented()
                            }
    }

    /**
     * Every Throwable from these calls, including ones thrown inside the activity's methods, is
     * answered as permission_operation_failed.
     */
    private fun handlePermission(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "getStatuses" -> result.success(activity.getPermissionStatus())
                "requestPermission" -> {
                    // Only "notifications" is forwarded, together with the result, so the activity
                    // answers it; every other permission name answers "unavailable".
                    when (call.argument<String>("permission").orEmpty()) {
                        "notifications" -> activity.requestNotificationPermission(result)
                        else -> result.success("unavailable")
                    }
                }
                "openPermissionSettings" ->
                    result.success(activity.openSettingsFor(call.argument<String>("permission").orEmpty()))
                "openAppSettings" -> result.success(activity.openAppSettings())
                else -> result.notImplemented()
            }
        } catch (error: Throwable) {
            // A throwable without a message gets the fixed fallback text.
            result.error("permission_operation_failed", error.message ?: "Permission operation failed", null)
        }
    }

    /**
     * Any Exception from these calls is answered as offline_download_failed; an Error is not
     * caught here.
     */
    private fun handleOfflineDownload(call: MethodCall, result: MethodChannel.Result) {
        try {
                            when (call.method) {
                                "getBaseDirectory" -> {
                                    // getExternalFilesDir returns null when shared storage is
                                    // unavailable, and the thrown exception then becomes
                                    // offline_download_failed.
                                    val baseDir = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                                        ?: throw IllegalStateException("Offline download directory is unavailable.")
                                    // The mkdirs result is ignored, so the same absolute path,
                                    // ending in offline_videos, is returned whether the folder was
                                    // created now or already existed.
                                    File(baseDir, "offline_videos").apply {
                                        mkdirs()
                                    }.absolutePath.let { result.success(it) }
                                }
                                "startDownload" -> {
                                    val url = call.argument<String>("url").orEmpty()
                                    val targetPath = call.argument<String>("targetPath").orEmpty()
                                    val title = call.argument<String>("title").orEmpty()
                                    val description = call.argument<String>("description").orEmpty()
                                    // Headers default to an empty map and wifiOnly to false.
                                    val headers = call.argument<Map<String, String>>("headers") ?: emptyMap()
                                    val wifiOnly = call.argument<Boolean>("wifiOnly") ?: false
                                    result.success(
                                        activity.enqueueOfflineDownload(url, targetPath, title, description, headers, wifiOnly),
                                    )
                                }
                                "queryDownload" -> {
                                    val id = call.argument<Number>("downloadId")?.toLong() ?: DOWNLOAD_ID_NONE
                                    result.success(activity.getDownloadStatus(id))
                                }
                                "cancelDownload" -> {
                                    val id = call.argument<Number>("downloadId")?.toLong() ?: DOWNLOAD_ID_NONE
                                    val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                                    // remove returns how many downloads it removed, so the answer
                                    // is true only when at least one was removed. An id of 0 or
                                    // below, including the -1 default, answers false without
                                    // calling remove.
                                    result.success(id > 0 && manager.remove(id) > 0)
                                }
                                else -> result.notImplemented()
                            }
        } catch (error: Exception) {
            // The message comes from the exception, with a fixed text when it has none.
            result.error("offline_download_failed", error.message ?: "Offline download failed", null)
        }
    }

    /**
     * Reads and writes strings in the same preferences file that holds the install-referrer flag,
     * so both share one key space.
     */
    private fun handlePrefs(call: MethodCall, result: MethodChannel.Result) {
        val prefs = activity.getSharedPreferences("norlano", Context.MODE_PRIVATE)
        when (call.method) {
            "getString" -> {
                val key = call.argument<String>("key")
                // A null or blank key is rejected; a key that was never stored answers null.
                if (key.isNullOrBlank()) {
                    result.error("bad_args", "Missing preference key", null)
                } else {
                    result.success(prefs.getString(key, null))
                }
            }
            "setString" -> {
                val key = call.argument<String>("key")
                val value = call.argument<String>("value")
                // A null value is rejected, but an empty string is stored as given.
                if (key.isNullOrBlank() || value == null) {
                    result.error("bad_args", "Missing preference key or value", null)
                } else {
                    // commit writes synchronously and its Boolean return, whether the write
                    // succeeded, is the answer.
                    result.success(prefs.edit().putString(key, value).commit())
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Returns device and push information and opens the related settings screens.
     */
    private fun handleDevice(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPushProtectionInfo" -> result.success(activity.getDeviceInfo())
            "openPushBatterySettings" -> result.success(activity.openBatterySettings())
            "getPerformanceInfo" -> {
                val performanceInfo = try {
                    // The safe cast gives null if the service is missing; memoryInfo is then never
                    // filled, so totalMem stays 0.
                    val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                    val memoryInfo = ActivityManager.MemoryInfo()
                    manager?.getMemoryInfo(memoryInfo)
                    // totalMem is in bytes and integer division by 1048576 gives whole mebibytes,
                    // for example 4294967296 becomes 4096 and 1500000 becomes 1.
                    mapOf(
                        "isLowRamDevice" to (manager?.isLowRamDevice ?: false),
                        "memoryClassMb" to (manager?.memoryClass ?: 0),
                        "largeMemoryClassMb" to (manager?.largeMemoryClass ?: 0),
                        "totalMemoryMb" to memoryInfo.totalMem / 1048576L,
                        "cpuCoreCount" to Runtime.getRuntime().availableProcessors(),
                        "sdkInt" to Build.VERSION.SDK_INT,
                    )
                } catch (error: Throwable) {
                    // On any failure every value is zeroed except sdkInt, which needs no service.
                    mapOf(
                        "isLowRamDevice" to false,
                        "memoryClassMb" to 0,
                        "largeMemoryClassMb" to 0,
                        "totalMemoryMb" to 0L,
                        "cpuCoreCount" to 0,
                        "sdkInt" to Build.VERSION.SDK_INT,
                    )
                }
                result.success(performanceInfo)
            }
            "ensurePushDelivery" -> {
                // Stays false when the device check fails or the reflective call throws.
                var enableRequested = false
                if (MainActivity.isXiaomiDevice()) {
                    // Looked up reflectively so the call is skipped when the push SDK lacks it.
                    try {
                        // A null receiver calls enablePush as a static method with the application
                        // context; a missing method throws NoSuchMethodException, which the catch
                        // handles.
                        MiPushClient::class.java
                            .getMethod("enablePush", Context::class.java)
                            .invoke(null, activity.applicationContext)
                        enableRequested = true
                        Log.i("LumoraPush", "Requested Xiaomi vendor push resume")
                    } catch (error: Throwable) {
                        Log.w("LumoraPush", "Unable to resume Xiaomi vendor push", error)
                    }
                }
                // The added key is placed last, so it replaces any field of the same name from
                // getDeviceInfo.
                result.success(
                    activity.getDeviceInfo() + mapOf("vendorPushEnableRequested" to enableRequested),
                )
            }
            "getChannel" -> {
                try {
                    // getString returns null for a missing key or a non-string value, so in both
                    // cases the answer is "official".
                    val applicationInfo = activity.packageManager
                        .getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
                    // metaData itself is null when the manifest declares no meta-data, which also
                    // gives "official".
                    result.success(applicationInfo.metaData?.getString("CHANNEL") ?: "official")
                } catch (error: Exception) {
                    result.success("official")
                }
            }
            "openPushAutoStartSettings" -> {
                // Candidates are tried in list order, so on a device passing isXiaomiDevice the
                // autostart screen comes first; the app details screen is always added last.
                val intents = ArrayList<Intent>()
                if (MainActivity.isXiaomiDevice()) {
                    intents.add(
                        Intent().setComponent(
                            ComponentName(
                                "com.miui.securitycenter",
                                "com.miui.permcenter.autostart.AutoStartManagementActivity",
                            ),
                        ),
                    )
                }
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // The data URI is "package:" followed by this app's package name, for example
                // "package:com.example.app".
                intent.data = Uri.parse("package:" + activity.packageName)
                intents.add(intent)
                // Whatever startFirstResolvableIntent returns is sent back unchanged.
                result.success(activity.startFirstResolvableIntent(intents))
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Each kind value from 0 to 8 selects one handler in onMethodCall; social calls have no
     * constant and use any other value.
     */
    companion object {
        const val KIND_PERMISSION = 0
        const val KIND_ATTRIBUTION = 1
        const val KIND_OFFLINE_DOWNLOAD = 2
        const val KIND_SHARE = 3
        const val KIND_DEVICE = 4
        const val KIND_APP_UPDATE = 5
        const val KIND_PREFS = 6
        const val KIND_APP_CONVERT = 7
        const val KIND_PAYMENT = 8

        /**
         * Stands for a missing download id. The query, open and cancel paths use it as the
         * default, and the id checks treat 0 or below as no download.
         */
        const val DOWNLOAD_ID_NONE = -1L
    }
}
