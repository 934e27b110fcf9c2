/*
 * Answers questions about installed apps through the package manager, turning lookup failures into
 * false or null instead of exceptions. isPackageWithScheme combines a package lookup, an optional
 * version floor and an intent query limited to that package. getPackageInfo reports the same
 * version code that the floor compares against.
 */
package com.ss.android.dypay.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import org.json.JSONObject

/**
 * Installed-app and scheme checks against the package manager.
 */
object PackageUtils {

    /** Whether some app opens scheme (default: Douyin's pay scheme). */
    fun canOpenScheme(context: Context?, scheme: String?): Boolean {
        if (context == null) return false
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme ?: "dypay://aweme"))
            // With flags 0 the query counts any matching activity, not only those in the default
            // category.
            context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Whether packageName is installed (at minVersionCode or later when given) and one of its
     * activities opens scheme.
     */
    fun isPackageWithScheme(context: Context, packageName: String, scheme: String, minVersionCode: Long?): Boolean {
        val info = packageInfo(context, packageName) ?: return false
        // For example, minVersionCode 100 rejects an install at version 99 before any intent query
        // runs.
        if (minVersionCode != null && versionCode(info) < minVersionCode) return false
        return try {
            // setPackage limits the query to that app, so another app that handles the same scheme
            // does not count.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme)).setPackage(packageName)
            context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }

    /** Version and install times of an installed package; null when it is not installed. */
    fun getPackageInfo(context: Context, packageName: String): JSONObject? {
        val info = packageInfo(context, packageName) ?: return null
        val json = JSONObject()
        try {
            json.put("version_name", info.versionName ?: "")
            json.put("version_code", versionCode(info))
            json.put("first_install_time", info.firstInstallTime)
            json.put("last_update_time", info.lastUpdateTime)
        } catch (e: Exception) {
        }
        return json
    }

    private fun packageInfo(context: Context, packageName: String): PackageInfo? = try {
        context.packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    @Suppress("DEPRECATION")
    private fun versionCode(info: PackageInfo): Long =
        if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
}
