/*
 * Checks that a notification-opened broadcast, addressed to the app's own package and category and
 * carrying a message id, makes the push receiver start MainActivity with the
 * norlano_notification_open extra set.
 */
package com.norlano.tv

import android.content.ComponentName
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.BasePushEventReceiver

@RunWith(RobolectricTestRunner::class)
class PushReceiverTest {
    @Test
    fun anOpenedNotificationBringsMainActivityWithTheNotificationExtra() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(
            Intent(BasePushEventReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
                .addCategory(app.packageName).putExtra(BasePushEventReceiver.EXTRA_MSG_ID, "m1"),
        )
        idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, MainActivity::class.java), opened.component)
        assertTrue(opened.getBooleanExtra("norlano_notification_open", false))
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Only these three flags are masked out and compared, so other flags on the intent do not
        // matter. Together they reuse an existing MainActivity instead of stacking a copy.
        assertEquals(flags, opened.flags and flags)
    }
}
