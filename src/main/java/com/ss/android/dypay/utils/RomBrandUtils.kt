/*
 * Detects the device's ROM family from Build fields and from system properties read through
 * reflection. isHonorMagicOs and getOppoVersion store the raw property values in fields, and the
 * version getters strip a prefix from them, so getMagicOsVersion returns null until magicVersion
 * has been set.
 */
package com.ss.android.dypay.utils

import android.os.Build
import android.text.TextUtils
import java.lang.reflect.Method
import java.util.Locale

object RomBrandUtils {

    var isMiui: Boolean = false
    var magicVersion: String? = null
    private var oppoVersion: String? = null
    var isMiuiChecked: Boolean = false

    fun getMagicOsVersion(): String? {
        magicVersion?.let {
            // The prefix match ignores case, so "MagicOS_7.0" yields "7.0".
            if (it.startsWith("MagicOS_", true)) {
                return it.substring(8)
            }

        }
        return null
    }

    fun isHonorMagicOs(): Boolean {
        if (!isBrand("honor")) {
            return false
        }
        magicVersion = getSystemProperty("ro.build.version.magic") ?: ""
        return !TextUtils.isEmpty(magicVersion)
    }

    fun getOppoVersion(): String? {
        // Falls back to the oplusrom property when opporom is empty; "V13.1" yields "13.1", and
        // any other value gives null.
        oppoVersion = getSystemProperty("ro.build.version.opporom") ?: ""
        if (TextUtils.isEmpty(oppoVersion)) {
            oppoVersion = getSystemProperty("ro.build.version.oplusrom") ?: ""
        }
        oppoVersion?.let {
            if (it.startsWith("V", true)) {

                return it.substring(1)
            }
        }
        return null
    }

    fun isOnePlus(): Boolean {
        return manufacturerContains("oneplus") || isBrand("oneplus")
    }

    fun isBrand(brand: String): Boolean {
        // Exact match against the lowercased brand, so callers must pass brand in lowercase.
        return TextUtils.equals(brand, Build.BRAND?.lowercase(Locale.ROOT))
    }

    fun manufacturerContains(mf: String): Boolean {
        // Tests a prefix, not containment; an empty mf gives false.
        return !TextUtils.isEmpty(mf) && Build.MANUFACTURER?.lowercase(Locale.ROOT)?.startsWith(mf) == true
    }

    fun getSystemProperty(propName: String): String? {
        return try {
            val spClz: Class<*> = Class.forName("android.os.SystemProperties")
            val method: Method = spClz.getDeclaredMethod("get", String::class.java)
            return method.invoke(spClz, propName) as String
        } catch (e: Exception) {
            null
        }
    }

    fun isFlymeRom(): Boolean {
        val displayId = Build.DISPLAY
        return when {
            !TextUtils.isEmpty(displayId) && displayId.contains("Flyme") -> true
            "flyme".equals(Build.USER) -> true
            else -> false
        }
    }

}
