/*
 * Checks, under Robolectric, the app's links to outside services: analytics events and their
 * consent gate, crash reports, ad loading with its retry back-off, the wait for an ad before
 * sharing, and a push message turned into a notification. Each test reads back what the Firebase,
 * ad and notification objects recorded. None of them checks a network result. The analytics test
 * edits the default shared preferences and clears them again at the end, because the consent read
 * from them decides whether later events are kept.
 */
package com.selbelio.OVFEditor.services

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selbelio.OVFEditor.MyFirebaseMessagingService
import com.selbelio.OVFEditor.channel_id
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val analytics = FirebaseAnalytics.getInstance(context)

    @Test
    fun loggedEventsReachAnalyticsWithTheirParametersOnlyWithConsent() {
        // The event list is cleared first so that single() below sees only this test's share
        // event.
        analytics.events.clear()
        OVFAnalytics.log(OVFAnalytics.Event.SHARE, OVFAnalytics.Outcome.HANDED_OFF, OVFAnalytics.Source.LIBRARY,
            destination = OVFAnalytics.Destination.MORE, itemCount = 2)
        // single() also fails if the call logged more than one event. The item count arrives as
        // the string "2", not as a number.
        val (name, params) = analytics.events.single()
        assertEquals("share", name)
        assertEquals("handed_off", params.getString("outcome"))
        assertEquals("library", params.getString("source"))
        assertEquals("more", params.getString("destination"))
        assertEquals("2", params.getString("item_count"))

        // Under the TCF, without consent to storage (purpose 1), analytics keeps nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0011111").commit()
        // The consent policy is read again from the preferences just written and applied with
        // tracking on, so only the consent string can keep the next screen event out.
        context.applyAnalyticsConsent(ConsentPolicy.from(context), tracking = true)
        OVFAnalytics.screen(OVFAnalytics.Screen.SETTINGS)
        // Still one event: the settings screen event was dropped, and only the earlier share event
        // remains.
        assertEquals(1, analytics.events.size)
        // Once the TCF keys are removed and the policy is applied again, the same screen call is
        // recorded.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
        context.applyAnalyticsConsent(ConsentPolicy.from(context), tracking = true)
        OVFAnalytics.screen(OVFAnalytics.Screen.SETTINGS)
        assertEquals("settings", analytics.events.last().second.getString("screen_name"))
    }

    @Test
    fun failuresReachTheCrashReports() {
        // A failure named native_load with code 3 becomes an error whose message joins both. It
        // also carries a failure_code key holding the code as text.
        reportFailure("native_load", 3)
        val (error, keys) = FirebaseCrashlytics.getInstance().reports.last()
        assertEquals("OVF.native_load (3)", error.message)
        assertEquals("3", keys["failure_code"])
    }

    @Test
    fun theAdStandInAnswersNoFillAndRetriesBackOff() {
        // Loading with the sample unit ids ends in an AdLoadFailure whose reason is NO_FILL.
        // runCatching keeps that exception so the test can inspect it.
        val failure = runCatching { runBlocking { loadInterstitial(AdUnitIds.samples) } }.exceptionOrNull()
        assertEquals(AdFailure.NO_FILL, (failure as AdLoadFailure).reason)
        var now = 0L
        // The retry reads time through this lambda, so moving now moves its clock without any real
        // waiting.
        val retry = AdRetry { now }
        retry.failed(AdFailure.NO_FILL)
        assertEquals(AdRetry.FIRST_WAIT, retry.remaining)
        // A second no-fill doubles the wait to 2 × FIRST_WAIT. A configuration failure then jumps
        // straight to MAX_WAIT.
        retry.failed(AdFailure.NO_FILL)
        assertEquals(2 * AdRetry.FIRST_WAIT, retry.remaining)
        retry.failed(AdFailure.CONFIGURATION)
        assertEquals(AdRetry.MAX_WAIT, retry.remaining)
        // After MAX_WAIT has passed, a network failure waits without limit (Long.MAX_VALUE). Only
        // networkRestored() brings the wait back within 1..MAX_WAIT.
        now += AdRetry.MAX_WAIT
        retry.failed(AdFailure.NETWORK)
        assertEquals(Long.MAX_VALUE, retry.remaining)
        retry.networkRestored()
        assertTrue(retry.remaining in 1..AdRetry.MAX_WAIT)
    }

    @Test
    fun thereIsNoAdBeforeSharingAndTheShareGoesOn() {
        val activity = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get()
        val advertising = Advertising(activity)
        advertising.start()
        advertising.setHosts(home = true, adScreen = true, preloadSharing = true)
        // Idling the main looper runs the work that start() and setHosts() posted, so
        // beforeSharing() is checked afterwards. It is already complete and no ad is showing, so
        // the share does not wait.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(advertising.beforeSharing().isCompleted)
        assertFalse(advertising.presentingAd)
    }

    @Test
    fun thePushMessageShowsANotificationOnTheChannelWithItsSound() {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // The channel named by channel_id must already exist, with a sound, when the test begins.
        // The notification is then expected to land on it.
        val channel = manager.getNotificationChannel(channel_id)
        assertNotNull(channel.sound)
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(notification = RemoteMessage.Notification("Saved", "Your media is ready")))
        // single() fails unless the message produced exactly one notification. Its title comes
        // from the message's notification title.
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Saved", shown.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals(channel_id, shown.channelId)
    }
}
