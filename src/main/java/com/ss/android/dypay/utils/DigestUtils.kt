package com.ss.android.dypay.utils

import java.security.MessageDigest

/**
 * Hashes text to a 32-character lowercase hex string. Negative bytes also print as two digits; for
 * example, -1 prints as "ff".
 */
object DigestUtils {
    /** The lowercase hex MD5 of the UTF-8 text; null counts as "". */
    fun digest(text: String?): String {
        val bytes = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
