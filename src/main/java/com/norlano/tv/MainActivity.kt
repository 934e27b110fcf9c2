/*
 * Hosts the Flutter UI and connects it to Android through a set of named method channels, each
 * handled by a ChannelDispatcher with its own kind constant. Attribution data comes from launch
 * intent extras and from the click-id preferences the BDConvert SDK writes, and is pushed to Dart
 * over the attribution channel. Launch URLs are picked from the intent and checked against a
 * deep-link allowlist. APK updates and offline videos are downloaded through DownloadManager, and
 * notification, install and battery permissions are reported and requested. The activity's fields
 * carry the shared state between calls: the current context and URL, the single pending permission
 * reply, the registered download receivers and the click-id listener, which are read or rewritten
 * by configureFlutterEngine, onNewIntent and the channel handlers.
 */
package com.norlano.tv

import app.ads.AdEventDispatcher
import android.Manifest
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.bridge.ChannelDispatcher
import app.bridge.ChannelLookup
import bridge.ClickIdChangeListener
import app.bridge.ClickIdCheck
import bridge.ConvertCallback
import app.bridge.ClickIdWaitTask
import app.bridge.DownloadCompleteReceiver
import app.bridge.PaymentUtils
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.android.installreferrer.api.InstallReferrerClient
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.IntRef
import org.json.JSONObject
import app.runtime.CallbackRunnable
import app.tasks.EventTask
import java.io.File
import java.util.Locale

class MainActivity : FlutterActivity() {
    /**
     * Set from resolveLaunchUrl in configureFlutterEngine and onNewIntent; null when no candidate
     * passes the allowlist.
     */
    var launchUrl: String? = null
    /**
     * Replaced whenever a new context arrives, from a new intent or a late click id, and each
     * replacement resets convertContextDelivered to false.
     */
    var convertContext: Map<String, String>? = null
    var attributionChannel: MethodChannel? = null
    /**
     * Single slot for the reply to an open notification permission dialog; while it is non-null a
     * second request is refused, and it is cleared before the reply is sent so the Result is
     * answered once.
     */
    var pendingPermissionResult: MethodChannel.Result? = null
    /**
     * Keeps BDConvert.init to one call per activity instance.
     */
    var convertInitialized = false
    var convertReady = false
    /**
     * Keeps the manual launch event to one send, since the SDK's automatic launch event is turned
     * off in initConvertSdk.
     */
    var launchEventSent = false
    var convertContextDelivered = false
    var clickIdCheckStarted = false
    /**
     * Non-null while the activity is still waiting for a click id; waitForClickId stops polling as
     * soon as this becomes null.
     */
    var clickIdListener: ClickIdChangeListener? = null
    /**
     * Maps each DownloadManager id from downloadApk to its target file; offline video downloads
     * are not recorded here.
     */
    val downloadFiles = mutableMapOf<Long, File>()
    /**
     * Every completion receiver registered by downloadApk, kept so onDestroy can unregister any
     * that are still active.
     */
    val downloadReceivers = mutableListOf<DownloadCompleteReceiver>()
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds (name, callback) pairs queued by runWhenReady while convertReady is false.
     */
    val pendingCallbacks = mutableListOf<Pair<String, ConvertCallback>>()
    /**
     * Holds the "click:<id>" key of the last click id pushed by pushLateClickId, so repeated
     * preference changes or polls for the same id are dropped.
     */
    var lastClickContext = ""
    val deviceManufacturer: String get() = Build.MANUFACTURER ?: ""

    val lazyChannel: Lazy<*> = lazy(ChannelLookup(this, 1))

    /**
     * Builds a plain-text ACTION_SEND intent. Two targets open a fixed package or a fixed activity
     * directly, and every other value shows the system chooser. If the fixed package is not
     * installed, startActivity throws ActivityNotFoundException back to the caller.
     */
    fun shareText(
        target: String,
        subject: String,
        text: String,
    ) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        when (target) {
            "wechat" -> {
                sendIntent.setPackage("com.tencent.mm")
                startActivity(sendIntent)
            }
            "moments" -> {
                sendIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
                startActivity(sendIntent)
            }
            else -> {
                // A blank subject gives the chooser the title "Norlano"; for example, a subject of
                // " " becomes "Norlano".
                val chooser =
                    Intent.createChooser(
                        sendIntent,
                        subject.ifBlank { "Norlano" },
                    )
                startActivity(chooser)
            }
        }
    }

    /**
     * The field is cleared before unregistering, so later calls from onDestroy, pushLateClickId or
     * waitForClickId do nothing. The listener is removed from the same preferences file that
     * readConvertContext reads the click id from.
     */
    fun unregisterClickIdListener() {
        val listener = clickIdListener ?: return
        clickIdListener = null
        getSharedPreferences("sp_name_bd_convert_click_id", Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Reads the convert context and launch URL before any channel is registered, so both are
     * already set when Dart first calls in. Only the attribution channel is kept in a field,
     * because native code later pushes onAppConvertContext and onUri through it.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        convertContext = readConvertContext(intent)
        // The context read just above is passed in, so an open_url stored in preferences can
        // become the launch URL even when the intent carries no link.
        launchUrl = resolveLaunchUrl(intent, convertContext)

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "norlano/social_auth",
        ).setMethodCallHandler(ChannelDispatcher(this, 9))

        attributionChannel =
            MethodChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                "norlano/attribution",
            )
        attributionChannel?.setMethodCallHandler(ChannelDispatcher(this, ChannelDispatcher.KIND_ATTRIBUTION))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "norlano/preferences",
        ).setMethodCallHandler(ChannelDispatcher(this, ChannelDispatcher.KIND_PREFS))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "norlano/share",
        ).setMethodCallHandler(ChannelDispatcher(this, ChannelDispatcher.KIND_SHARE))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "norlano/app_update",
        ).setMethodCallHandler(ChannelDispatcher(this, ChannelDispatcher.KIND_APP_UPDATE))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "norlano/offline_download",
        ).setMethodCallHandler(ChannelDispatcher(this, ChannelDispatcher.KIND_OFFLINE_DOWNLOAD))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "norlano/app_convert",
        ).setMethodCallHandler(ChannelDispatcher(this, ChannelDispatcher.KIND_APP_CONVERT))

        // PaymentUtils gets both the channel and the application context before the handler is
        // attached, so its static state is set before the first payment call can arrive.
        PaymentUtils.channel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "norlano/payment",
        ).also {
            PaymentUtils.appContext = applicationContext
        }.also {
            it.setMethodCallHandler(ChannelDispatcher(this, ChannelDispatcher.KIND_PAYMENT))
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "norlano/device",
        ).setMethodCallHandler(ChannelDispatcher(this, ChannelDispatcher.KIND_DEVICE))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "norlano/permissions",
        ).setMethodCallHandler(ChannelDispatcher(this, ChannelDispatcher.KIND_PERMISSION))
    }

    /**
     * Queues an APK download into the app's external Downloads directory and registers a
     * completion receiver bound to the download id and target file. The method returns the id, and
     * a blank url throws IllegalArgumentException.
     */
    fun downloadApk(
        url: String,
        fileName: String,
        title: String,
    ): Long {
        if (url.isBlank()) {
            throw IllegalArgumentException("Missing APK url.")
        }

        val uri = Uri.parse(url)
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore, and ".apk" is added if it is missing; for example "my app/v2" gives
        // "my_app_v2.apk", and a blank name gives "norlano.apk".
        val safeFileName =
            fileName
                .ifBlank { "norlano.apk" }
                .replace(Regex("[^A-Za-z0-9._-]"), "_")
        val apkFileName =
            if (safeFileName.endsWith(".apk", ignoreCase = true)) {
                safeFileName
            } else {
                "$safeFileName.apk"
            }

        // getExternalFilesDir returns null when shared storage is unavailable, and that case
        // surfaces to the caller as IllegalStateException.
        val downloadDir =
            getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                ?: throw IllegalStateException("Download directory is unavailable.")
        val targetFile = File(downloadDir, apkFileName)
        // An earlier file with the same name is removed, so the file handed to the receiver
        // belongs only to this download.
        if (targetFile.exists()) {
            targetFile.delete()
        }

        val request =
            DownloadManager
                .Request(uri)
                .setTitle(title.ifBlank { "Norlano" })
                .setDescription("Norlano APK")
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
                .setDestinationInExternalFilesDir(
                    this,
                    Environment.DIRECTORY_DOWNLOADS,
                    apkFileName,
                )

        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id links three things: the file map entry, the receiver below and later
        // getDownloadStatus queries.
        val downloadId = downloadManager.enqueue(request)
        downloadFiles[downloadId] = targetFile

        val receiver =
            DownloadCompleteReceiver(
                downloadId,
                this,
                targetFile,
            )
        downloadReceivers += receiver
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The completion broadcast comes from the system download service, outside this process,
        // so from API 33 the receiver is registered with the exported flag.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
        return downloadId
    }

    /**
     * Queues a video download into a subfolder of the app's Movies directory. It throws
     * IllegalArgumentException for a blank url or target, and SecurityException when the target
     * resolves outside offline_videos.
     */
    fun enqueueOfflineDownload(
        url: String,
        target: String,
        title: String,
        description: String,
        headers: Map<*, *>,
        wifiOnly: Boolean,
    ): Long {
        if (url.isBlank()) {
            throw IllegalArgumentException("Missing offline download url.")
        }
        if (target.isBlank()) {
            throw IllegalArgumentException("Missing offline download target path.")
        }

        val offlineRoot =
            File(
                getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                    ?: throw IllegalStateException("Offline download directory is unavailable."),
                "offline_videos",
            )
        // Creates the offline_videos root so that it exists before its canonical path is compared.
        offlineRoot.mkdirs()

        val canonicalRoot = offlineRoot.canonicalFile
        // 目标路径相对于 Movies 目录，DownloadManager 以它为基准
        val canonicalBase =
            getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.canonicalFile
                ?: throw IllegalStateException("Offline download directory is unavailable.")
        val targetFile = File(target)
        val canonicalTarget = targetFile.canonicalFile
        // Paths are compared after canonicalization, so ".." and symbolic links are resolved
        // first. For example, "…/offline_videos/../x.mp4" becomes "…/Movies/x.mp4" and is
        // rejected. The appended separator stops a sibling such as "offline_videos2/x.mp4" from
        // matching the prefix.
        if (canonicalTarget.path != canonicalRoot.path &&
            !canonicalTarget.path.startsWith(canonicalRoot.path + File.separator)
        ) {
            throw SecurityException(
                "Offline download target must stay inside the app directory.",
            )
        }
        // Deletes any existing file at the target and creates its parent folders before the
        // download is queued.
        canonicalTarget.parentFile?.mkdirs()
        if (canonicalTarget.exists()) {
            canonicalTarget.delete()
        }
        // The path uses '/' separators, for example "offline_videos/show/ep1.mp4".
        val safeRelativePath = canonicalTarget.relativeTo(canonicalBase).invariantSeparatorsPath

        val request =
            DownloadManager
                .Request(Uri.parse(url))
                .setTitle(title.ifBlank { "Norlano" })
                .setDescription(description.ifBlank { "Offline video" })
                .setMimeType("video/mp4")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setAllowedOverMetered(!wifiOnly)
                .setAllowedOverRoaming(!wifiOnly)
                .setDestinationInExternalFilesDir(
                    this,
                    Environment.DIRECTORY_MOVIES,
                    safeRelativePath,
                )

        if (wifiOnly) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
        }

        // Every key and value is cast to String, so a null or non-String entry throws before
        // anything is queued. Entries with a blank key or blank value are skipped.
        for (headerEntry in headers.entries) {
            val key = headerEntry.key as String
            val value = headerEntry.value as String
            if (key.isBlank() || value.isBlank()) {
                continue
            }
            request.addRequestHeader(key, value)
        }

        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // No receiver or file map entry is kept for this download; callers follow its progress by
        // id through getDownloadStatus.
        return downloadManager.enqueue(request)
    }

    /**
     * Sets up BDConvert with its automatic launch event off, so dispatchLaunchEvent alone decides
     * when that event is sent.
     */
    fun initConvertSdk() {
        if (convertInitialized) return
        val config =
            BDConvertConfig().apply {
                setAutoSendLaunchEvent(false)
                setEnableLog(false)
                setPlaySessionEnable(true)
                setEnableOAID(true)
                setEnableIPFetch(true)
                setLifecycleCallback(AdEventDispatcher(10, this@MainActivity))
            }
        BDConvert.init(application, config)
        // The flag is set only after init returns, so if init throws, the next call tries again.
        convertInitialized = true
    }

    /**
     * Returns "granted", "denied" or "permanentlyDenied". A failure to read the app-level
     * notification switch counts as enabled. Below API 33 there is no runtime permission, so the
     * switch alone decides. From API 33, a granted permission with the switch off counts as
     * permanentlyDenied.
     */
    fun getNotificationPermissionStatus(): String {
        val enabled =
            runCatching {
                NotificationManagerCompat.from(this).areNotificationsEnabled()
            }.getOrDefault(true)
        return when {
            Build.VERSION.SDK_INT < 33 -> {
                if (enabled) "granted" else "permanentlyDenied"
            }
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED -> {
                if (enabled) "granted" else "permanentlyDenied"
            }
            // The flag is written by requestNotificationPermission. Once the app has asked and the
            // system no longer offers a rationale, the state is reported as permanentlyDenied. On
            // a first launch the flag is still false, so the result is "denied".
            getSharedPreferences("norlano_permissions", Context.MODE_PRIVATE)
                .getBoolean("notifications_requested", false) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) -> "permanentlyDenied"
            else -> "denied"
        }
    }

    fun openAppSettings(): Boolean =
        startFirstResolvableIntent(
            listOf(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:$packageName")
                },
            ),
        )

    /**
     * Returns false for a missing or empty file. When unknown-source installs are not allowed yet,
     * the method opens that settings screen and still returns true, so true does not mean the
     * installer was shown. The FileProvider authority must match a provider the app declares, or
     * getUriForFile throws.
     */
    fun installApk(file: File): Boolean {
        if (!file.exists() || file.length() <= 0L) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !packageManager.canRequestPackageInstalls()
        ) {
            startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:$packageName")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                },
            )
            return true
        }
        val apkUri =
            FileProvider.getUriForFile(
                this,
                "$packageName.fileprovider",
                file,
            )
        startActivity(
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            },
        )
        return true
    }

    /**
     * Tries the intents in order and starts the first one some activity can handle. Lookup or
     * launch errors are logged and the next intent is tried. Returns false if none started. Each
     * intent passed in is changed by having FLAG_ACTIVITY_NEW_TASK added.
     */
    fun startFirstResolvableIntent(intents: List<Intent>): Boolean {
        for (intent in intents) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                    return true
                }
            } catch (error: ActivityNotFoundException) {
                Log.w("NorlanoPush", "Push protection settings are unavailable", error)
            } catch (error: SecurityException) {
                Log.w("NorlanoPush", "Push protection settings were blocked", error)
            }
        }
        return false
    }

    /**
     * Each setting has a preferred screen with the app details page as fallback; unknown names
     * open the app details page.
     */
    fun openSettingsFor(name: String): Boolean {
        return when (name) {
            "notifications" ->
                startFirstResolvableIntent(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        listOf(
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            },
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.parse("package:$packageName")
                            },
                        )
                    } else {
                        // Before API O there is no public constant for this screen, so the action
                        // string with "app_package" and "app_uid" extras is used.
                        listOf(
                            Intent("android.settings.APP_NOTIFICATION_SETTINGS").apply {
                                putExtra("app_package", packageName)
                                putExtra("app_uid", applicationInfo.uid)
                            },
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.parse("package:$packageName")
                            },
                        )
                    },
                )
            "installPackages" ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startFirstResolvableIntent(
                        listOf(
                            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                                data = Uri.parse("package:$packageName")
                            },
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.parse("package:$packageName")
                            },
                        ),
                    )
                } else {
                    // Below API O there is no per-app install permission, so true is returned
                    // without opening a screen; this matches getPermissionStatus, which reports
                    // installPackages as granted on those versions.
                    true
                }
            "backgroundActivity" -> openBatterySettings()
            else -> openAppSettings()
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
     * registered, and that exception is swallowed here so the loop can reach every receiver.
     */
    override fun onDestroy() {
        unregisterClickIdListener()
        // A receiver whose download has finished has already unregistered itself.
        for (receiver in downloadReceivers) {
            try {
                unregisterReceiver(receiver)
            } catch (_: IllegalArgumentException) {
            }
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls see this one instead of the
        // launch intent.
        setIntent(intent)
        val context = readConvertContext(intent)
        if (context != null) {
            convertContextDelivered = false
            convertContext = context
            // When a new context is read, the delivered flag is reset before the context is pushed
            // to Dart, so Dart treats it as undelivered.
            attributionChannel?.invokeMethod("onAppConvertContext", context)
        }

        val nextUrl = resolveLaunchUrl(intent, context)
        // launchUrl is overwritten even with null, so an older link does not outlive the intent
        // that brought it; only a non-null URL is pushed as onUri.
        launchUrl = nextUrl
        nextUrl?.let { value ->
            attributionChannel?.invokeMethod("onUri", value)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only replies to the code that requestNotificationPermission uses. The status is computed
        // again rather than read from grantResults, so the reply uses the same three-state mapping
        // as a plain query.
        if (requestCode != 4107) return
        val result = pendingPermissionResult ?: return
        pendingPermissionResult = null
        result.success(getNotificationPermissionStatus())
    }

    /**
     * Opens the system list of battery-optimization exemptions first, then falls back to the app
     * details page.
     */
    fun openBatterySettings(): Boolean {
        val intents =
            listOf(
                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:$packageName")
                },
            )

        return startFirstResolvableIntent(intents)
    }

    /**
     * Gives one status string per permission name, using the same names that openSettingsFor
     * accepts. backgroundActivity is "unknown" when the PowerManager query throws.
     */
    fun getPermissionStatus(): Map<String, Any?> {
        val canInstallPackages =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                packageManager.canRequestPackageInstalls()
            } else {
                true
            }

        return mapOf(
            "notifications" to getNotificationPermissionStatus(),
            "installPackages" to if (canInstallPackages) "granted" else "denied",
            "backgroundActivity" to runCatching {
                val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                if (powerManager.isIgnoringBatteryOptimizations(packageName)) "granted" else "denied"
            }.getOrDefault("unknown"),
        )
    }

    /**
     * Reads only from preferences by passing a null intent, so a click id already in the handled
     * record makes readConvertContext return null. For example, with a stored id of "abc" the
     * first call pushes "click:abc" and a second call returns early. State is updated and the
     * listener removed before Dart is notified.
     */
    fun pushLateClickId() {
        val context = readConvertContext(null)
        if (context == null) return

        val clickId = context["click_id"] ?: ""
        if (clickId.isBlank()) return

        val key = "click:$clickId"
        if (key == lastClickContext) return
        lastClickContext = key
        convertContext = context
        convertContextDelivered = false

        // 已拿到 click_id，反注册监听。
        unregisterClickIdListener()

        attributionChannel?.invokeMethod("onAppConvertContext", context)
        Log.i("NorlanoAppConvert", "AppConvert late click_id pushed to Flutter")
    }

    /**
     * A failing notification query counts as enabled and a failing battery query counts as not
     * exempt.
     */
    fun getDeviceInfo(): Map<String, Any?> {
        val notificationsEnabled = runCatching {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .areNotificationsEnabled()
        }.getOrDefault(true)
        val batteryOptimizationIgnored = runCatching {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.isIgnoringBatteryOptimizations(packageName)
        }.getOrDefault(false)
        return mapOf(
            "manufacturer" to (Build.MANUFACTURER ?: ""),
            "brand" to (Build.BRAND ?: ""),
            "notificationsEnabled" to notificationsEnabled,
            "batteryOptimizationIgnored" to batteryOptimizationIgnored,
            "xiaomiDevice" to isXiaomiDevice(),
        )
    }

    /**
     * A non-positive id, a null cursor and an id with no row all give status "missing" with reason
     * -1. Columns that cannot be found read as 0 or null. The byte counts are clamped at 0 because
     * DownloadManager reports -1 for the total size until it is known.
     */
    fun getDownloadStatus(downloadId: Long): Map<String, Any?> {
        if (downloadId <= 0) {
            return mapOf(
                "status" to "missing",
                "reason" to -1,
            )
        }

        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val cursor =
            downloadManager.query(DownloadManager.Query().setFilterById(downloadId)) ?: return mapOf(
                "status" to "missing",
                "reason" to -1,
            )

        // use closes the cursor on every return path, including the early "missing" return inside
        // the block.
        cursor.use {
            if (!cursor.moveToFirst()) {
                return mapOf(
                    "status" to "missing",
                    "reason" to -1,
                )
            }

            fun columnIntValue(columnName: String): Int {
                val columnIndex = cursor.getColumnIndex(columnName)
                return if (columnIndex >= 0) cursor.getInt(columnIndex) else 0
            }

            fun columnLongValue(columnName: String): Long {
                val columnIndex = cursor.getColumnIndex(columnName)
                return if (columnIndex >= 0) cursor.getLong(columnIndex) else 0L
            }

            fun columnStringValue(columnName: String): String? {
                val columnIndex = cursor.getColumnIndex(columnName)
                return if (columnIndex >= 0) cursor.getString(columnIndex) else null
            }

            return mapOf(
                "status" to downloadStatusName(columnIntValue(DownloadManager.COLUMN_STATUS)),
                "bytesDownloaded" to columnLongValue(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                    .coerceAtLeast(0L),
                "totalBytes" to columnLongValue(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                    .coerceAtLeast(0L),
                "reason" to columnIntValue(DownloadManager.COLUMN_REASON),
                "localUri" to (columnStringValue(DownloadManager.COLUMN_LOCAL_URI) ?: ""),
            )
        }
    }

    /**
     * For click_id, click_id_nature and open_url, an intent extra takes priority over the stored
     * preference. hume_channel_id comes only from the intent and click_id_source only from
     * preferences. Returns null when there is no click id, no open_url and no bridge flag.
     */
    fun readConvertContext(intent: Intent?): Map<String, String>? {
        val prefs = getSharedPreferences("sp_name_bd_convert_click_id", Context.MODE_PRIVATE)
        var clickId = intent?.getStringExtra("click_id")?.trim().orEmpty()
        var clickIdNature = intent?.getStringExtra("click_id_nature")?.trim().orEmpty()
        val humeChannelId =
            intent?.getStringExtra("hume_channel_id")?.trim().orEmpty()
        var openUrl = intent?.getStringExtra("open_url")?.trim().orEmpty()
        val isConvertBridge = intent?.getBooleanExtra("is_convert_bridge", false) ?: false
        // intent 自带的参数不受已处理记录限制
        val hasExtras = clickId.isNotBlank() || openUrl.isNotBlank() || isConvertBridge

        if (clickId.isBlank()) {
            clickId = prefs.getString("click_id", "")?.trim().orEmpty()
        }
        if (clickIdNature.isBlank()) {
            clickIdNature = prefs.getString("click_id_nature", "")?.trim().orEmpty()
        }
        if (openUrl.isBlank()) {
            openUrl = prefs.getString("open_url", "")?.trim().orEmpty()
        }
        val adSource = prefs.getString("click_id_source", "")?.trim().orEmpty()
        if (clickId.isBlank() && openUrl.isBlank() && !isConvertBridge) {
            return null
        }

        // The key is "click:<id>" when a click id exists and "url:<openUrl>" otherwise. It matches
        // the format that pushLateClickId uses in lastClickContext.
        val eventKey = if (clickId.isNotBlank()) "click:$clickId" else "url:$openUrl"
        val lastHandled =
            getSharedPreferences("norlano", Context.MODE_PRIVATE)
                .getString("norlano.handled_app_convert_context", "")
                ?.trim()
                .orEmpty()
        // Example: with no intent extras, a stored click_id "abc" and a handled record of
        // "click:abc", null is returned. The same id arriving as an intent extra still produces a
        // map.
        if (!hasExtras && eventKey.isNotBlank() && eventKey == lastHandled) {
            return null
        }

        return buildMap<String, String> {
            if (clickId.isNotBlank()) put("click_id", clickId)
            if (clickIdNature.isNotBlank()) put("click_id_nature", clickIdNature)
            if (adSource.isNotBlank()) put("click_id_source", adSource)
            if (humeChannelId.isNotBlank()) put("hume_channel_id", humeChannelId)
            if (openUrl.isNotBlank()) put("open_url", openUrl)
            // is_convert_bridge is always written as "true" or "false", so a returned map is never
            // empty.
            put("is_convert_bridge", isConvertBridge.toString())
        }
    }

    /**
     * Returns the trimmed stored click id, or an empty string when none is stored.
     */
    fun readStoredClickId(): String {
        val prefs = getSharedPreferences("sp_name_bd_convert_click_id", Context.MODE_PRIVATE)
        val stored = prefs.getString("click_id", "")?.trim().orEmpty()
        if (stored.isNotEmpty()) return stored
        return ""
    }

    /**
     * Replies at once when a dialog would be pointless: when the status is already granted or
     * permanentlyDenied, or below API 33. The requested flag is saved before the dialog opens, so
     * a denial is judged by getNotificationPermissionStatus against that flag.
     */
    fun requestNotificationPermission(result: MethodChannel.Result) {
        val status = getNotificationPermissionStatus()
        if (status == "granted" || status == "permanentlyDenied" ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        ) {
            result.success(status)
            return
        }
        if (pendingPermissionResult != null) {
            result.error(
                "permission_request_busy",
                "A notification permission request is already active.",
                null,
            )
            return
        }
        getSharedPreferences("norlano_permissions", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("notifications_requested", true)
            .apply()
        pendingPermissionResult = result
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            4107,
        )
    }

    /**
     * Makes sure the SDK is initialized, then posts the callback to the main thread if
     * convertReady is already set. Otherwise it queues the callback in pendingCallbacks and
     * schedules an EventTask for the same name and callback 2500 ms later.
     */
    fun runWhenReady(
        name: String,
        function: Function0<*>,
    ) {
        initConvertSdk()
        val callback = ConvertCallback(name, function)
        if (convertReady) {
            mainHandler.post(CallbackRunnable(3, callback))
            return
        }
        pendingCallbacks.add(Pair(name, callback))
        mainHandler.postDelayed(EventTask(1, this, name, callback), 2500L)
    }

    /**
     * Sends the launch event at most once per activity instance; the value passed in is only
     * logged.
     */
    fun dispatchLaunchEvent(launchValue: String) {
        if (launchEventSent) return
        BDConvert.sendLaunchEvent(applicationContext)
        launchEventSent = true
        Log.i("NorlanoAppConvert", "AppConvert launch event dispatched: $launchValue")
    }

    companion object {
        /**
         * Used as the left and top bounds in drawableToBitmap.
         */
        const val ZERO = 0

        fun resolveLaunchUrl(intent: Intent?, convertContext: Map<String, String>?): String? {
            val candidates =
                buildList<String?> {
                    add(intent?.dataString)
                    add(convertContext?.get("open_url"))
                    for (key in listOf(
                        "open_url",
                        "openUrl",
                        "deep_link",
                        "deepLink",
                        "deeplink",
                        "scheme_url",
                        "schemeUrl",
                        "target_url",
                        "targetUrl",
                        "url",
                    )) {
                        add(intent?.getStringExtra(key))
                    }
                }

            for (candidate in candidates) {
                val value = candidate?.trim().orEmpty()
                if (value.isBlank()) continue

                val parsed = runCatching { Uri.parse(value) }.getOrNull()
                if (parsed.isAllowedDeepLink()) return value

                // intent: 链接取其内部的 data 地址
                if (parsed?.scheme.equals("intent", ignoreCase = true)) {
                    val targetUrl =
                        runCatching {
                            // When an intent-scheme string cannot be parsed, runCatching turns it
                            // into null and the loop moves to the next candidate.
                            Intent.parseUri(value, Intent.URI_INTENT_SCHEME).dataString
                        }.getOrNull()
                    if (targetUrl != null &&
                        runCatching { Uri.parse(targetUrl) }.getOrNull().isAllowedDeepLink()
                    ) {
                        return targetUrl
                    }
                }
            }

            return null
        }

        fun Uri?.isAllowedDeepLink(): Boolean {
            if (this == null) return false
            val scheme = scheme?.lowercase(Locale.ROOT).orEmpty()
            val host = host?.lowercase(Locale.ROOT).orEmpty()
            return when (scheme) {
                "norlano" -> host == "drama" || host == "attribution"
                "https" -> {
                    host == "deeplinks.example" &&
                        pathSegments.size >= 3 &&
                        ((pathSegments[0] == "app" && pathSegments[1] == "drama") ||
                            (pathSegments[0] == "share" && pathSegments[1] == "drama"))
                }
                else -> false
            }
        }

        /**
         * Checks every 300 ms until a stored click id appears or SystemClock.elapsedRealtime
         * reaches the deadline, then invokes check. A true settled flag stops the chain without
         * invoking check.
         */
        fun runWhenClickIdReady(
            deadline: Long,
            check: ClickIdCheck,
            activity: MainActivity,
            settled: BooleanRef,
        ) {
            if (settled.element) return
            if (activity.readStoredClickId().isNotBlank() || SystemClock.elapsedRealtime() >= deadline) {
                check.invoke()
                return
            }
            activity.mainHandler.postDelayed(
                Runnable { runWhenClickIdReady(deadline, check, activity, settled) },
                300L,
            )
        }

        /**
         * Stops at once when the listener has already been cleared. Each call counts one attempt,
         * and a stored click id is pushed and ends the wait. Otherwise a ClickIdWaitTask with the
         * same counter is posted 3000 ms later, up to 40 attempts. With retries 3 s apart, the
         * 40th attempt comes about 117 s after the first, and the listener is then unregistered.
         */
        fun waitForClickId(
            activity: MainActivity,
            attempts: IntRef,
        ) {
            if (activity.clickIdListener == null) return
            attempts.element += 1
            if (!activity.readStoredClickId().isNullOrEmpty()) {
                activity.pushLateClickId()
                return
            }
            if (attempts.element < 40) {
                activity.mainHandler.postDelayed(
                    ClickIdWaitTask(activity, attempts, 1),
                    3000L,
                )
                return
            }
            activity.unregisterClickIdListener()
        }

        /**
         * Maps DownloadManager status constants to names; any other value, including the 0 read
         * from a missing column, gives "unknown".
         */
        fun downloadStatusName(status: Int): String =
            when (status) {
                DownloadManager.STATUS_PENDING -> "pending"
                DownloadManager.STATUS_RUNNING -> "running"
                DownloadManager.STATUS_PAUSED -> "paused"
                DownloadManager.STATUS_SUCCESSFUL -> "successful"
                DownloadManager.STATUS_FAILED -> "failed"
                else -> "unknown"
            }

        /**
         * Matches either substring anywhere in the lowercased "manufacturer brand" text.
         * Lowercasing with Locale.ROOT makes the match independent of the device language.
         */
        fun isXiaomiDevice(): Boolean {
            val manufacturer = (Build.MANUFACTURER ?: "").lowercase(Locale.ROOT)
            val brand = (Build.BRAND ?: "").lowercase(Locale.ROOT)
            val signature = "$manufacturer $brand"
            return signature.contains("xiaomi") || signature.contains("redmi")
        }

        /**
         * A null map gives an empty object. A non-String key throws ClassCastException. Blank keys
         * and null values are dropped, Float values are widened to Double, and every other type,
         * including nested maps and lists, is stored as its toString text.
         */
        fun mapToJson(map: Map<*, *>?): JSONObject =
            JSONObject().apply {
                map?.forEach { (key, value) ->
                    val stringKey = key as String
                    if (stringKey.isBlank() || value == null) return@forEach
                    when (value) {
                        is Boolean -> put(stringKey, value)
                        is Int -> put(stringKey, value)
                        is Long -> put(stringKey, value)
                        is Double -> put(stringKey, value)
                        is Float -> put(stringKey, value.toDouble())
                        else -> put(stringKey, value.toString())
                    }
                }
            }

        fun completeReferrerCheck(
            completed: BooleanRef,
            preferences: SharedPreferences,
            referrerClient: InstallReferrerClient,
            result: MethodChannel.Result,
            referrer: String?,
            updateConsumed: Boolean,
        ) {
            // The completed flag lets only the first call answer the Result, however many times
            // this is reached.
            if (completed.element) return
            completed.element = true
            if (updateConsumed) {
                preferences.edit().putBoolean(
                    "norlano.install_referrer_consumed",
                    true,
                ).apply()
            }
            // Errors from closing the referrer connection are ignored so that the reply below is
            // still sent.
            try {
                referrerClient.endConnection()
            } catch (error: Throwable) {
            }
            result.success(referrer)
        }

        /**
         * A BitmapDrawable that has a bitmap returns that same bitmap object. Any other drawable
         * is stretched onto a new 160×160 ARGB_8888 bitmap, whatever its natural size.
         */
        fun drawableToBitmap(drawable: Drawable): Bitmap {
            val bitmapDrawable = drawable as? BitmapDrawable
            if (bitmapDrawable?.bitmap != null) {
                return bitmapDrawable.bitmap
            }
            val width = 160
            val height = 160
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(ZERO, ZERO, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
