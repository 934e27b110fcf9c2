/*
 * Checks IdentityStore, which keeps the registration identity in one file written through
 * FileStore, migrates old SharedPreferences into it, and gives secondary processes read-only
 * copies. Each test first clears the store's static fileStore, cache and ownerLoaded fields by
 * reflection so it starts like a new process. It then drives commitRegister, commitClear and the
 * getters, and inspects the file, the decoded identity and Robolectric's log. A blocked temporary
 * file makes writes fail, which lets the test follow the delayed retries of 5, 30 and 120 seconds
 * on the DELAY_TASK looper.
 */
package cn.jiguang.store

import android.content.Context
import cn.jiguang.config.AppConfig
import cn.jiguang.util.CryptoUtil
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class IdentityStoreTest {
    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    private val file get() = File(ctx.filesDir, "jcore_identity")
    private val legacy get() = ctx.getSharedPreferences("cn.jiguang.sdk.prefs", Context.MODE_PRIVATE)

    /**
     * The fields are static, since they are set with a null receiver, so without this reset an
     * identity cached by an earlier test would carry into the next one.
     */
    @Before
    fun freshProcess() {
        for (name in listOf("fileStore", "cache")) {
            IdentityStore::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        IdentityStore::class.java.getDeclaredField("ownerLoaded").apply { isAccessible = true }.set(null, false)
        ShadowApplication.setProcessName(ctx.packageName)
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Writes the file as the owning process would, with generation gen, state 3, and uid, password
     * and register id encrypted. The FileStore lambda ignores its four arguments, so only the
     * written bytes matter.
     */
    private fun ownerWrites(gen: Long, uid: Long) {
        val json = JSONObject().put("g", gen).put("st", 3).put("rt", 1L)
            .put("uid", CryptoUtil.encrypt(uid.toString(), AppConfig.KEY))
            .put("pwd", CryptoUtil.encrypt("pw$uid", AppConfig.KEY))
            .put("rid", CryptoUtil.encrypt("rid$uid", AppConfig.KEY))
        assertTrue(FileStore(file, "identity_v1") { _, _, _, _ -> }.write(json.toString().toByteArray()))
    }

    /**
     * Polls every 10 ms for up to 20 s because the retries log from the DELAY_TASK thread, not
     * from the test thread.
     */
    private fun awaitLog(tag: String, text: String) {
        val end = System.currentTimeMillis() + 20000
        while (logs(tag).none { it.contains(text) } && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(text, logs(tag).any { it.contains(text) })
    }

    // The retry is logged before it is posted: wait until the queue holds it before moving the clock.
    private fun awaitRetryPosted() {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            val queue = ShadowLooper.getAllLoopers().firstOrNull { it.thread.name == "DELAY_TASK" }
            // On timeout the loop returns without failing, and the awaitLog that follows then
            // fails with its own message.
            if (queue != null && shadowOf(queue).nextScheduledTaskTime != Duration.ZERO) return
            Thread.sleep(10)
        }
    }

    @Test
    fun registerThenClear() {
        assertTrue(IdentityStore.commitRegister(ctx, 7L, "pw", "rid", "dev"))
        val id = IdentityStore.getIdentity(ctx)
        // After the first commit the identity has state 3 and generation 1 and keeps the device id
        // passed in.
        assertEquals(listOf(3, 7L, "pw", "rid", "dev", 1L), listOf(id.state, id.uid, id.password, id.registerId, id.deviceId, id.generation))
        assertTrue(IdentityStore.hasCredential(ctx))
        // Decoding the bytes read through a new FileStore shows the identity reached disk and is
        // not only cached in memory.
        assertEquals(id.uid, IdentityStore.decodeIdentity(FileStore(file, "identity_v1", null).read()!!)!!.uid)

        assertTrue(IdentityStore.commitClear(ctx, false))
        val cleared = IdentityStore.getIdentity(ctx)
        // Clearing raises the generation from 1 to 2 and sets state 4. It empties uid, password
        // and register id but keeps the device id.
        assertEquals(listOf(4, 0L, "", "", "dev", 2L), listOf(cleared.state, cleared.uid, cleared.password, cleared.registerId, cleared.deviceId, cleared.generation))
        assertFalse(IdentityStore.hasCredential(ctx))
    }

    @Test
    fun incompleteCredentialIsRefused() {
        // A zero uid or an empty register id is refused before anything is written, so the file
        // never appears.
        assertFalse(IdentityStore.commitRegister(ctx, 0L, "pw", "rid", null))
        assertFalse(IdentityStore.commitRegister(ctx, 7L, "pw", "", null))
        assertFalse(file.exists())
    }

    @Test
    fun otherProcessIsRefusedAndFollowsTheOwnersFile() {
        ownerWrites(1, 11L)
        ShadowApplication.setProcessName(ctx.packageName + ":remote")
        assertFalse(IdentityStore.commitRegister(ctx, 5L, "pw", "rid", null))
        // The refused write is reported exactly once under the ViolationReporter tag, and the
        // report names the operation.
        assertTrue(logs("ViolationReporter").single().contains("op=commitRegister"))
        assertEquals(11L, IdentityStore.getUid(ctx))

        ownerWrites(2, 22L)
        // A newer owner write is not seen at once. The secondary process keeps its cached uid 11
        // until reloadIdentity forces a read, which gives 22, or until the clock moves 6 seconds,
        // as the generation 3 check shows.
        assertEquals(11L, IdentityStore.getUid(ctx))
        assertEquals(22L, IdentityStore.reloadIdentity(ctx).uid)
        ownerWrites(3, 33L)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        assertEquals("rid33", IdentityStore.getRegisterId(ctx))

        // A damaged file does not replace the cached identity. Both the ordinary read after 6 s
        // and a forced reload keep uid 33, and the failed read is reported under EventReporter.
        file.writeBytes("damaged".toByteArray())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        assertEquals(33L, IdentityStore.getIdentity(ctx).uid)
        assertEquals(33L, IdentityStore.reloadIdentity(ctx).uid)
        assertTrue(logs("EventReporter").any { it.contains("category=read, key=frame") })
    }

    @Test
    fun firstOwnerReadMigratesLegacyPrefs() {
        // The owner's first read moves these values into a generation 1, state 3 file. The
        // password comes from password_alt, refresh_time 9 is carried over, and the legacy file is
        // emptied.
        legacy.edit().putLong("uid", 42L).putString("registration_id", "rid").putString("password_alt", "pw")
            .putLong("refresh_time", 9L).commit()
        val id = IdentityStore.getIdentity(ctx)
        assertEquals(listOf(3, 42L, "pw", "rid", 9L, 1L), listOf(id.state, id.uid, id.password, id.registerId, id.refreshTime, id.generation))
        val onDisk = IdentityStore.decodeIdentity(FileStore(file, "identity_v1", null).read()!!)!!
        assertEquals(listOf(42L, 1L), listOf(onDisk.uid, onDisk.generation))
        assertTrue(legacy.all.isEmpty())
    }

    @Test
    fun failedWriteIsDemotedAndRetried() {
        // A directory at jcore_identity.tmp makes the write fail. commitRegister then returns
        // false, and the identity is kept in memory with state 2, uid 8 and generation 1.
        val blocker = File(ctx.filesDir, "jcore_identity.tmp")
        assertTrue(File(blocker, "x").mkdirs())
        assertFalse(IdentityStore.commitRegister(ctx, 8L, "pw", "rid", null))
        val demoted = IdentityStore.getIdentity(ctx)
        assertEquals("2 8 1", "${demoted.state} ${demoted.uid} ${demoted.generation}")
        awaitLog("IdentityStore", "retry in 5000ms")
        awaitRetryPosted()
        // Each clock move lets the queued retry run. The retry fails again and logs the next,
        // longer wait, going from 5 s to 30 s and then to 120 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        awaitLog("IdentityStore", "retry in 30000ms")
        awaitRetryPosted()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        awaitLog("IdentityStore", "retry in 120000ms")
        awaitRetryPosted()
        // With the blocker removed, 119 s is one second short of the 120 s wait, so the file must
        // still be absent. The last second lets the retry write the file and log state 3.
        blocker.deleteRecursively()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(119))
        // Gives a retry that fired too early time to create the file before the test checks that
        // it does not exist.
        Thread.sleep(100)
        assertFalse(file.exists())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        awaitLog("IdentityStore", "identity durable, state=3, gen=1")
        assertEquals(3, IdentityStore.getIdentity(ctx).state)
    }
}
