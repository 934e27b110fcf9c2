/*
 * Checks AppKeyStore under Robolectric by reading its two SharedPreferences files directly. The
 * current file keeps the key under appkey_n, encrypted with CryptoUtil and AppConfig.KEY. The
 * legacy file is read once, copied into the current file and emptied. A process whose name has a
 * suffix after the package may read but not write, and a value that fails to decrypt reads as
 * empty without touching the legacy file.
 */
package cn.jiguang.store

import android.content.Context
import cn.jiguang.config.AppConfig
import cn.jiguang.util.CryptoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication

@RunWith(RobolectricTestRunner::class)
class AppKeyStoreTest {
    /**
     * These are getters rather than stored values, so each test reaches the application
     * Robolectric creates for it.
     */
    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = ctx.getSharedPreferences("cn.jiguang.cache.appkey_", Context.MODE_PRIVATE)
    private val legacy get() = ctx.getSharedPreferences("cn.jiguang.sdk.prefs", Context.MODE_PRIVATE)

    @Test
    fun setAndGetRoundTripEncrypted() {
        assertTrue(AppKeyStore.setAppKey(ctx, "abc123"))
        val stored = prefs.getString("appkey_n", "")!!
        assertNotEquals("abc123", stored)
        assertEquals("abc123", CryptoUtil.decrypt(stored, AppConfig.KEY))
        assertEquals("abc123", AppKeyStore.getAppKey(ctx))
    }

    @Test
    fun legacyKeysAreReadAndMigratedOnce() {
        // appkey_enc holds text that cannot be decrypted, so the read falls back to the plain
        // appkey entry.
        legacy.edit().putString("appkey_enc", "not a cipher").putString("appkey", "plainkey").commit()
        assertEquals("plainkey", AppKeyStore.getAppKey(ctx))
        assertEquals("plainkey", CryptoUtil.decrypt(prefs.getString("appkey_n", "")!!, AppConfig.KEY))
        // The migration empties the legacy file, so a later read has nothing left to migrate.
        assertTrue(legacy.all.isEmpty())

        prefs.edit().clear().commit()
        legacy.edit().putString("appkey_enc", CryptoUtil.encrypt("enckey", AppConfig.KEY)).commit()
        // From here the test runs as a secondary process. It still reads the encrypted legacy
        // value, but it neither migrates that value nor accepts a new key.
        ShadowApplication.setProcessName(ctx.packageName + ":remote")
        assertEquals("enckey", AppKeyStore.getAppKey(ctx))
        assertFalse(prefs.contains("appkey_n"))
        assertFalse(AppKeyStore.setAppKey(ctx, "other"))
        assertFalse(prefs.contains("appkey_n"))
        // Puts back the main process name for the tests that follow.
        ShadowApplication.setProcessName(ctx.packageName)
    }

    @Test
    fun undecryptableValueReadsEmpty() {
        prefs.edit().putString("appkey_n", CryptoUtil.encrypt("abc", "another key")).commit()
        legacy.edit().putString("appkey", "plainkey").commit()
        // The stored value was encrypted with a different key, so the read gives "" and does not
        // fall back to the plain legacy entry, which stays in place.
        assertEquals("", AppKeyStore.getAppKey(ctx))
        assertEquals("plainkey", legacy.getString("appkey", null))
    }
}
