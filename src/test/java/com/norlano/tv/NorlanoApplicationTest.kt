/*
 * Checks that NorlanoApplication.onCreate ties push setup to the consent value stored in the
 * norlano preferences. Each test writes that value, reruns onCreate and reads back the static
 * JCollectionAuth and JPushInterface fields. reset() clears those fields first, so one run cannot
 * satisfy the next test.
 */
package com.norlano.tv

import android.app.NotificationManager
import android.content.Context
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NorlanoApplicationTest {
    private val app get() = RuntimeEnvironment.getApplication() as NorlanoApplication

    @Before
    fun reset() {
        JCollectionAuth.auth = null
        JPushInterface.defaultPushNotificationBuilder = null
    }

    private fun startWithPrivacy(value: String?) {
        // commit() writes synchronously, so the value is stored before onCreate reads it.
        app.getSharedPreferences("norlano", Context.MODE_PRIVATE).edit()
            .putString("norlano.privacy_accepted", value).commit()
        app.onCreate()
    }

    @Test
    fun consentCreatesChannelAndInstallsBuilder() {
        // A value padded with spaces still counts as consent.
        startWithPrivacy(" 1 ")
        val channel = app.getSystemService(NotificationManager::class.java)!!
            .getNotificationChannel(app.getString(R.string.norlano_push_channel_id))
        assertEquals(app.getString(R.string.norlano_push_channel_name), channel.name)
        assertEquals(true, JCollectionAuth.auth)
        // Consent also sets lbsEnable to false and installs a collect control.
        assertEquals(false, JPushInterface.lbsEnable)
        assertNotNull(JPushInterface.collectControl)
        assertEquals(R.drawable.ic_stat_notify, JPushInterface.defaultPushNotificationBuilder!!.statusBarDrawable)
    }

    @Test
    fun withoutConsentSendsFalseAndInstallsNoBuilder() {
        // Any other value, here "no", sends false to JCollectionAuth and leaves the notification
        // builder unset.
        startWithPrivacy("no")
        assertEquals(false, JCollectionAuth.auth)
        assertNull(JPushInterface.defaultPushNotificationBuilder)
    }
}
