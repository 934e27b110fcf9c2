/*
 * Identifies the device's ROM family and builds a version label from Build fields and from system
 * properties read by reflection. getRomVersion runs a fixed series of checks, builds each label as
 * "PREFIX_detail" through combine, and falls back to Build.DISPLAY. The isXxxRom checks are
 * independent, case-insensitive substring tests that depend on getSystemProperty returning null on
 * failure.
 */
package com.ss.android.dypay.utils

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import java.util.Locale

object RomUtils {

    /**
     * Joins with one underscore, e.g. combine("MIUI", "12_V1") gives "MIUI_12_V1".
     */
    fun combine(left: String, right: String): String {
        return "${left}_${right}"
    }

    fun isQikuRom(): Boolean {
        // Manufacturer and brand are concatenated so a match in either field counts.
        val deviceBrand = Build.MANUFACTURER + Build.BRAND
        // Lowercasing with Locale.ROOT keeps every match in this class independent of the device
        // locale, such as a locale with a dotless i.
        return if (!TextUtils.isEmpty(deviceBrand)
            && ((deviceBrand.lowercase(Locale.ROOT).contains("360"))
                    || deviceBrand.lowercase(Locale.ROOT).contains("qiku"))
        ) {
            true
        } else {
            false
        }
    }

    fun isAmigoRom(): Boolean {
        val display = Build.DISPLAY
        // Only Build.DISPLAY is checked here, and the two branches just return the condition.
        return if (!TextUtils.isEmpty(display) && display.lowercase(Locale.ROOT).contains("amigo")) {
            true
        } else {
            false
        }
    }


    fun isOppoRom(): Boolean {
        val manufacturer: String = Build.MANUFACTURER
        // Only MANUFACTURER is checked, unlike isQikuRom, which also checks BRAND.
        return if (!TextUtils.isEmpty(manufacturer) && manufacturer.lowercase(Locale.ROOT)
                .contains("oppo")
        ) {
            true
        } else {
            false
        }
    }


    fun isEmuiRom(): Boolean {
        // TextUtils.isEmpty is true for null, so the !! that follows it cannot throw.
        val emui = getSystemProperty("ro.build.version.emui")
        // MagicUI values also count, so those devices take the EMUI branch in getRomVersion.
        return if (!TextUtils.isEmpty(emui)
            && ((emui!!.lowercase(Locale.ROOT).contains("emui"))
                    || emui.lowercase(Locale.ROOT).contains("magicui"))
        ) {
            true
        } else {
            false
        }
    }

    fun isVivoRom(): Boolean {
        val vivoOsVersionName = getSystemProperty("ro.vivo.os.build.display.id")
        // Either version-name value counts, and this same property later forms the first part of
        // getRomVersion's label.
        return if (!TextUtils.isEmpty(vivoOsVersionName)
            && ((vivoOsVersionName!!.lowercase(Locale.ROOT).contains("originos"))
                    || vivoOsVersionName.lowercase(Locale.ROOT).contains("funtouch"))
        ) {
            true
        } else {
            false
        }
    }

    /**
     * Checks run in a fixed order and the first match wins, so a device matching several checks
     * reports only the earliest one.
     */
    fun getRomVersion(): String {
        // Declared without a value; each branch assigns it just before returning it.
        var version: String?

        try {
            // Class.forName throws when this class is absent, which the empty catch turns into
            // falling through to the other checks.
            val clazz = Class.forName("miui.os.Build")
            // A loaded class always has a non-empty name, so finding the class is enough to take
            // this branch.
            if (clazz.name.isNotEmpty()) {
                val miuiVersionName = RomUtils.getSystemProperty("ro.miui.ui.version.name")
                // A missing property is interpolated as the text null, e.g.
                // "MIUI_null_<incremental>".
                version = combine(
                    "miui".uppercase(Locale.ROOT),
                    "${miuiVersionName}_${Build.VERSION.INCREMENTAL}"
                )
                // For example, property "V12" with incremental "V12.5.1" gives "MIUI_V12_V12.5.1".
                return version
            }
        } catch (e:Exception) {}

        // One try covers all the remaining checks, so an exception in any of them skips the later
        // checks and goes to the fallback.
        try {
            if (isOppoRom()) {
                // For example, property "V7" with display "X1" gives "COLOROS_V7_X1".
                version = combine(
                    "coloros".uppercase(Locale.ROOT),
                    "${RomUtils.getSystemProperty("ro.build.version.opporom")}_${Build.DISPLAY}"
                )
                return version
            }

            if (isVivoRom()) {
                // Both parts come from system properties, and a missing one appears as the text
                // null.
                version = combine(
                    "${RomUtils.getSystemProperty("ro.vivo.os.build.display.id")}",
                    "${RomUtils.getSystemProperty("ro.vivo.product.version")}"
                )
                return version
            }

            if (isEmuiRom()) {
                // The first part is the raw property value rather than a fixed prefix, so the
                // label starts with whatever that property holds.
                version =
                    combine(
                        "${RomUtils.getSystemProperty("ro.build.version.emui")}",
                        Build.DISPLAY
                    )
                return version
            }
            if (isAmigoRom()) {
                // Build.DISPLAY comes first here, unlike in the other branches.
                version =
                    combine(
                        "${Build.DISPLAY}",
                        "${RomUtils.getSystemProperty("ro.gn.sv.version")}"
                    )
                return version
            }
            if (RomUtils.isQikuRom()) {
                version = combine(
                    "360".uppercase(Locale.ROOT),
                    "${RomUtils.getSystemProperty("ro.build.uiversion")}_${Build.DISPLAY}"
                )
                return version;
            }

            // Detection rests only on this property being non-empty.
            if (!TextUtils.isEmpty(RomUtils.getSystemProperty("ro.letv.release.version"))) {
                // The property is read a second time to build the label.
                version = combine(
                    "eui".uppercase(Locale.ROOT),
                    "${RomUtils.getSystemProperty("ro.letv.release.version")}_${Build.DISPLAY}"
                )
                return version
            }

        } catch (e: Exception) {
        }

        // Last resort when nothing matched or a check threw; never returns null.
        return Build.DISPLAY ?: ""
    }


    @SuppressLint("PrivateApi")
    fun getSystemProperty(propName: String): String? {
        // Reads the hidden SystemProperties.get(String) by reflection; any failure, including a
        // non-String result, gives null.
        return try {
            // Reflection is used because this class is hidden from the public SDK.
            val spClz = Class.forName("android.os.SystemProperties")
            val method = spClz.getDeclaredMethod("get", String::class.java)
            // The method is static, so the receiver argument is ignored; a null return also fails
            // the cast and ends as null through the catch.
            return method.invoke(spClz, propName) as String
        } catch (e: Exception) {
            null
        }
    }

}
