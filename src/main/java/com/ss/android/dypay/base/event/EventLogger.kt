/*
 * Builds analytics payloads and hands each one to two sinks: the event callback in CoreConfig and
 * the AppLogService in AppConfig. reportEvent does the work and the other report methods route to
 * it. It fills a fresh JSONObject with session fields, business and extra params, fixed SDK fields
 * and the cached commonParams, then client_duration, then the caller's params. Because later puts
 * overwrite earlier keys, the caller's params win over everything. reportAppAvailability fills
 * commonParams, so events sent before it has run with a non-null context carry none of those
 * fields. Each put is guarded on its own, so one bad value drops only that key.
 */
package com.ss.android.dypay.base.event

import android.content.Context
import com.ss.android.dypay.base.AppConfig
import com.ss.android.dypay.base.DyPaySession
import com.ss.android.dypay.base.classify.SettingsManager
import com.ss.android.dypay.core.CoreConfig
import com.ss.android.dypay.utils.PackageUtils
import com.ss.android.dypay.utils.RomUtils
import org.json.JSONObject

internal object EventLogger {

    /**
     * Read once, when the object is first initialised, and then added to every event as
     * rom_version.
     */
    var romVersion: String? = null
    /**
     * Null until reportAppAvailability runs with a non-null context; each such call replaces it
     * with a new object.
     */
    var commonParams: JSONObject? = null

    init {
        romVersion = RomUtils.getRomVersion()
    }

    /**
     * Sends even when session is null; the payload then holds only the common fields,
     * client_duration and evtParams.
     */
    fun reportEvent(session: DyPaySession?, eventName: String, evtParams: JSONObject, logId: Long) {
        val data = JSONObject()
        try {
            putContextParams(session, data)
            // A negative logId means "now"; otherwise it is taken as the event time in
            // milliseconds. Example: baseTime 1000 and logId 1500 give client_duration 500. With
            // no session, baseTime is 0, so the duration equals the raw timestamp.
            val currentTimeMillis = if (logId < 0) System.currentTimeMillis() else logId
            val sessionBaseTime = session?.baseTime ?: 0L
            val duration = currentTimeMillis - sessionBaseTime
            try {
                data.put("client_duration", duration)
            } catch (e: Exception) {
                // no impl
            }
            // Copied last, so a caller key such as "aid" overrides the value set by
            // putCommonParams.
            val keys = evtParams.keys()
            if (keys != null) {
                while (keys.hasNext()) {
                    val next = keys.next()
                    val opt = evtParams.opt(next)
                    if (next != null) {
                        try {
                            data.put(next, opt)
                        } catch (e: Exception) {
                            // ignore
                        }
                    }
                }
            }
        } catch (th: Throwable) {
            //ignore
        }
        // Both sinks still run if building the payload failed part way, and each sink is guarded
        // separately so a throwing callback does not stop the AppLog send.
        try {
            CoreConfig.eventCallback?.onEvent(eventName, data)
        } catch (th: Throwable) {
            //ignore
        }
        try {
            AppConfig.appLogService?.onEventV3(eventName, data)
        } catch (th: Throwable) {
            //ignore
        }
        try {
            data.toString()
        } catch (th: Throwable) {
            //ignore
        }
    }

    /**
     * With a null session only the fixed fields and commonParams are added; the merge order
     * decides which value survives a key clash.
     */
    fun putContextParams(session: DyPaySession?, data: JSONObject) {
        if (session != null) {
            val merchantId = session.merchantId
            try {
                data.put("merchant_id", merchantId)
            } catch (e: Exception) {
                // ignore
            }
            val appId = session.appId
            try {
                data.put("app_id", appId)
            } catch (e: Exception) {
                // ignore
            }
            val cjSource = session.cjSource
            try {
                data.put("cj_source", cjSource)
            } catch (e: Exception) {
                // ignore
            }
            val sessionId = session.sessionId
            try {
                data.put("client_session_id", sessionId)
            } catch (e: Exception) {
                // ignore
            }
            val baseTime = session.baseTime
            try {
                data.put("client_base_time", baseTime)
            } catch (e: Exception) {
                // ignore
            }

            // Null when no config exists for this merchant and app pair; org.json's put with a
            // null value removes the key instead of storing null.
            val bizTag = SettingsManager.getConfig(
                session.merchantId,
                session.appId
            )?.getBizTag()
            try {
                data.put("cj_biz_tag", bizTag)
            } catch (e: Exception) {
                // ignore
            }

            // bizParams are copied before extraParams, so on a shared key the extraParams value
            // wins. Entries with a null key are skipped.
            var entry: Map.Entry<String?, Any?>
            val bizParams = session.bizParams
            if (bizParams != null) {
                val it = bizParams.entries.iterator()
                while (true) {
                    if (!it.hasNext()) {
                        break
                    }
                    entry = it.next()
                    val key = entry.key
                    val value = entry.value
                    if (key != null) {
                        try {
                            data.put(key, value)
                        } catch (e: Exception) {
                            // ignore
                        }
                    }
                }
            }
            val extraParams = session.extraParams
            if (extraParams != null) {
                val it = extraParams.entries.iterator()
                while (true) {
                    if (!it.hasNext()) {
                        break
                    }
                    entry = it.next()
                    val key = entry.key
                    val value = entry.value
                    if (key != null) {
                        try {
                            data.put(key, value)
                        } catch (e: Exception) {
                            // ignore
                        }
                    }
                }
            }
        }
        // Fixed fields come first and commonParams second, so a commonParams key overrides a fixed
        // field of the same name, and both override the session and biz entries above.
        putCommonParams(data)
        putAllParams(data, commonParams)
    }

    /**
     * When extraParams is given, the four fields are written into that same object, so the caller
     * sees them added. The object is then passed to reportEvent as its event params, so these keys
     * are applied last. A null ext_param removes any existing "ext_params" key.
     */
    fun reportProcess(
        node: String,
        process: String,
        detailDesc: String = "",
        extraParams: JSONObject? = null,
        ext_param: JSONObject? = null,
        logId: Long = -1L
    ) {
        val data = extraParams ?: JSONObject()
        try {
            data.put("process_node", node)
        } catch (e: Exception) {
            // ignore
        }
        try {
            data.put("process_desc", process)
        } catch (e: Exception) {
            // ignore
        }
        try {
            data.put("detail_desc", detailDesc)
        } catch (e: Exception) {
            // ignore
        }
        try {
            data.put("ext_params", ext_param)
        } catch (e: Exception) {
            // ignore
        }
        reportEvent(DyPaySession.current,
            "out_wallet_rd_process_desc",
            data,
            logId)
    }

    /**
     * extra is merged after "msg", so an extra key named "msg" replaces the message.
     */
    fun reportException(msg: String, extra: JSONObject? = null, logId: Long = -1L) {
        val data = JSONObject()
        try {
            data.put("msg", msg)
        } catch (e: Exception) {
            // ignore
        }
        putAllParams(data, extra)
        reportEvent(
            DyPaySession.current,
            "out_wallet_rd_dy_pay_exception",
            data,
            logId
        )
    }

    /**
     * Shallow copy: each top-level key of srcParams overwrites the same key in data. A null source
     * does nothing, and a key whose put fails is skipped.
     */
    fun putAllParams(data: JSONObject, srcParams: JSONObject?) {
        if (srcParams != null) {
            val keys = srcParams.keys()
            if (keys != null) {
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (key != null) {
                        try {
                            data.put(key, srcParams.opt(key))
                        } catch (e: java.lang.Exception) {
                            // no impl
                        }
                    }
                }
            }
        }
    }

    fun putCommonParams(data: JSONObject) {
        try {
            // Stored as the raw string; if outerAid is null the put removes the key.
            val aid = CoreConfig.outerAid
            data.put("outer_aid", aid)
        } catch (e: java.lang.Exception) {
            // no impl
        }
        try {
            data.put("os_name", "android")
        } catch (e: java.lang.Exception) {
            // no impl
        }
        try {
            data.put("app_platform", "native")
        } catch (e: java.lang.Exception) {
            // no impl
        }
        try {
            data.put("sdk_verison", "1.1.0.9")
        } catch (e: java.lang.Exception) {
            // no impl
        }
        try {
            data.put("params_for_special", "tppp")
        } catch (e: java.lang.Exception) {
            // no impl
        }
        try {
            data.put("is_chaselight", 1)
        } catch (e: java.lang.Exception) {
            // no impl
        }
        // "aid" keeps only a numeric form. "1234" becomes 1234. A blank string, "12a", " 1234"
        // (toIntOrNull does not trim), or a value outside Int range all become null, and the null
        // put then removes "aid".
        var outerAid = CoreConfig.outerAid
        var aid: Int? = null
        if (outerAid != null) {
            if (outerAid.isBlank()) {
                outerAid = null
            }
            if (outerAid != null) {
                aid = outerAid.toIntOrNull()
            }
        }
        try {
            data.put("aid", aid)
        } catch (e: java.lang.Exception) {
            // no impl
        }
        try {
            data.put("rom_version", romVersion)
        } catch (e: java.lang.Exception) {
            // no impl
        }
    }

    /**
     * Uses whatever session is current when the call is made.
     */
    fun logEvent(eventName: String, evtParams: JSONObject, logId: Long = -1L) {
        reportEvent(DyPaySession.current, eventName, evtParams, logId)
    }

    /**
     * launch_id falls back to an empty string when there is no current session.
     */
    fun reportBtm(eventName: String, btmCode: String) {
        val ext = JSONObject()
        try {
            ext.put("btm", btmCode)
        } catch (e: Exception) {
            // ignore
        }
        try {
            ext.put("launch_id", DyPaySession.current?.sessionId ?: "")
        } catch (e: Exception) {
            // ignore
        }
        logEvent(eventName, ext)
    }

    /**
     * A null context leaves commonParams unchanged. Otherwise it records one scheme check, two
     * package-and-scheme checks, and the package info of three packages, then stores the result
     * for every later event.
     */
    fun reportAppAvailability(context: Context?) {
        if (context != null) {
            val extra = JSONObject()
            val dyAvailable = PackageUtils.canOpenScheme(context, "dypay://aweme")
            try {
                extra.put("dy_available", dyAvailable)
            } catch (e: Exception) {
                // ignore
            }
            val dyLiteAvailable = PackageUtils.isPackageWithScheme(context,
                "com.ss.android.ugc.aweme.lite",
                "ttcjpay://dypay/awemelite",
                null)
            try {
                extra.put("dy_lite_available", dyLiteAvailable)
            } catch (e: Exception) {
                // ignore
            }
            val dyHotsoonAvailable = PackageUtils.isPackageWithScheme(context,
                "com.ss.android.ugc.live",
                "dypay8663://dypay/cashier",
                null)
            try {
                extra.put("dy_hotsoon_available", dyHotsoonAvailable)
            } catch (e: Exception) {
                // ignore
            }

            // Each package's keys get their own prefix so equal keys from different packages don't
            // collide. For example, key k becomes dy_pkg_k here. A package with no info adds
            // nothing.
            var pkg = PackageUtils.getPackageInfo(context, "com.ss.android.ugc.aweme")
            if (pkg != null) {
                val keys = pkg.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val toKey = "dy_pkg_$key"
                    val value = pkg.opt(key)
                    if (toKey != null) {
                        try {
                            extra.put(toKey, value)
                        } catch (e: Exception) {
                            // ignore
                        }
                    }
                }
            }
            pkg = PackageUtils.getPackageInfo(context, "com.ss.android.ugc.aweme.lite")
            if (pkg != null) {
                val keys = pkg.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val toKey = "dy_lite_pkg_$key"
                    val value = pkg.opt(key)
                    if (toKey != null) {
                        try {
                            extra.put(toKey, value)
                        } catch (e: Exception) {
                            // ignore
                        }
                    }
                }
            }
            pkg = PackageUtils.getPackageInfo(context, "com.ss.android.ugc.live")
            if (pkg != null) {
                val keys = pkg.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val toKey = "dy_hotsoon_pkg_$key"
                    val value = pkg.opt(key)
                    if (toKey != null) {
                        try {
                            extra.put(toKey, value)
                        } catch (e: Exception) {
                            // ignore
                        }
                    }
                }
            }
            // The new object replaces the old one completely, so fields from an earlier call that
            // are missing now, such as those of a package since removed, are dropped.
            commonParams = extra
        }
    }

}
