/*
 * Shared fixtures for the DyPay SDK tests. They fake host apps in the package manager, deliver
 * callbacks through a parcelled ResultReceiver's binder, and reset the SDK's static singletons.
 * setUp must run before each test and tearDown after it: setUp swaps the process-wide default
 * ProxySelector, and tearDown first waits for pending config callbacks and then restores it.
 * waitUntil is the polling loop the tests use to let background work reach the main looper.
 */
package com.ss.android.dypay

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver
import com.ss.android.dypay.activity.guide.ViewModelHolder
import com.ss.android.dypay.activity.flow.PayInfoManager
import com.ss.android.dypay.base.AppContextHolder
import com.ss.android.dypay.base.DyPaySession
import com.ss.android.dypay.base.classify.SettingsManager
import com.ss.android.dypay.core.CoreConfig
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI

/** Douyin-family apps are hosts that aren't here: tests install them in the package manager. */
object DyPayTestSupport {
    const val AWEME = "com.ss.android.ugc.aweme"
    const val LITE = "com.ss.android.ugc.aweme.lite"

    /** Installs pkg with one activity that opens the given schemes. */
    fun installApp(pkg: String, vararg schemes: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // The activity class name is made up under pkg; it only has to exist for intent
        // resolution.
        val component = ComponentName(pkg, "$pkg.PayEntryActivity")
        pm.addActivityIfNotPresent(component)
        val filter = IntentFilter(Intent.ACTION_VIEW)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        // All schemes share one filter, so installApp(AWEME, "dypay", "ttcjpay") makes VIEW
        // intents with either scheme resolve to AWEME.
        schemes.forEach { filter.addDataScheme(it) }
        pm.addIntentFilterForActivity(component, filter)
    }

    /**
     * Sends as the Douyin app would: through the binder the parcelled receiver holds (Robolectric's
     * ResultReceiver shadow would answer the copy itself).
     */
    fun sendAsDouyin(receiver: ResultReceiver, code: Int, data: Bundle?) {
        // Reads the private binder by reflection. The receiver must have crossed a parcel,
        // otherwise mReceiver is null and !! throws.
        val binder = ResultReceiver::class.java.getDeclaredField("mReceiver").apply { isAccessible = true }.get(receiver)!!
        // send(int, Bundle) is called by reflection because the binder's type is not visible here.
        binder.javaClass.getMethod("send", Int::class.javaPrimitiveType, Bundle::class.java).invoke(binder, code, data)
    }

    /**
     * Kept so tearDown can restore the selector that was in place before setUp.
     */
    private var savedProxySelector: ProxySelector? = null

    /**
     * Resets the SDK's static state and routes every outside HTTP call to a closed local port, so
     * the config host is never asked and its fetch fails at once.
     */
    fun setUp() {
        CoreConfig.resultCallback = null
        CoreConfig.eventCallback = null
        CoreConfig.appId = null
        DyPaySession.current = null
        AppContextHolder.contextRef = null
        ViewModelHolder.defaultLoginOption = PayInfoManager.LoginOptMode.AWEME_LOGIN_OPT
        SettingsManager.configs.clear()
        // Clearing the prefs field means no SharedPreferences from an earlier test's application
        // is kept.
        SettingsManager::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
        // Port 0 picks a free loopback port, and use closes the socket at once, so connections to
        // that port are refused.
        val closedPort = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        val deadProxy = Proxy(Proxy.Type.HTTP, InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort))
        savedProxySelector = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> =
                if (uri.host == "127.0.0.1" || uri.host == "localhost") listOf(Proxy.NO_PROXY) else listOf(deadProxy)

            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
    }

    /** Lets config fetches still running end before the proxy is put back. */
    fun tearDown() {
        // The 10 s limit bounds the wait; a false return is ignored and the proxy is restored
        // anyway.
        waitUntil { SettingsManager.pendingCallbacks.isEmpty() }
        ProxySelector.setDefault(savedProxySelector)
    }

    /** Runs main-looper tasks (posted from other threads too) until done() or 10 s pass. */
    fun waitUntil(done: () -> Boolean): Boolean {
        // Idles, checks done(), then sleeps 20 ms, so tasks posted from background threads in the
        // meantime run on the next pass. A false return lets callers assert that the state was
        // reached.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }
}
