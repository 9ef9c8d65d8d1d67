/*
 * Drives the whole app through AppScreen and checks its main flows. It covers the first-run guide
 * and notification request, the dock navigation and back handling, the language change with
 * activity recreation, the storage sheet, the clipboard paste, the settings reached by scrolling,
 * a required update and the report of an interrupted operation. Commands are strings given to
 * apply, such as "tap #id", "tap Label", "back", "copy text" and "scroll N". find looks up a text
 * or tag on the current screen. run(n) lets the screen advance before the checks.
 */
package com.selbelio.OVFEditor

import android.Manifest
import android.text.format.Formatter
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.selbelio.OVFEditor.services.AppLanguage
import com.selbelio.OVFEditor.services.GuideStage
import com.selbelio.OVFEditor.services.Introduction
import com.selbelio.OVFEditor.services.Notifications
import com.selbelio.OVFEditor.start.AppScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ShellTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        // offeredVersionCode is static state on the update factory, so it is reset after each test
        // so that the update test does not leak into the others.
        AppUpdateManagerFactory.offeredVersionCode = 0
    }

    /**
     * Marks the guide as skipped and the notification question as asked. The app then starts
     * straight into its pages.
     */
    private fun returningUser(): AppScreen {
        Introduction(context).finish(skipped = true)
        Notifications.markAsked(context)
        return AppScreen.start().apply { run(1_000) }
    }

    @Test
    fun theFirstRunShowsTheGuideThenAsksForNotificationsAndTheDockNavigatesBack() {
        val screen = AppScreen.start()
        screen.run(1_000)
        assertNotNull(screen.find("Welcome"))
        screen.apply("tap #guideNext")
        // Two guideNext taps finish the guide, and the introduction stage becomes COMPLETE.
        screen.apply("tap #guideNext")
        assertNull(screen.find("Welcome"))
        assertEquals(GuideStage.COMPLETE, Introduction(context).stage)
        // After the guide, the app asks for exactly one permission: posting notifications.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen.current).lastRequestedPermission.requestedPermissions.single())
        screen.apply("deny")
        screen.apply("tap #tab_Settings")
        assertNotNull(screen.find("#page_Settings"))
        // Back from Settings returns to the Edit page instead of leaving the app.
        screen.apply("back")
        assertNull(screen.find("#page_Settings"))
        assertNotNull(screen.find("#page_Edit"))
    }

    @Test
    fun settingsReplaysTheGuideAndAppliesTheChosenLanguageToTheRecreatedActivity() {
        val screen = returningUser()
        screen.apply("tap #tab_Settings")
        val events = FirebaseAnalytics.getInstance(context).events
        // Earlier events are cleared, so the last settings_action found below comes from the
        // language change.
        events.clear()
        screen.apply("tap Language")
        val before = screen.current
        screen.apply("tap #language.de")
        screen.run(500)
        // The language change recreates the activity, so screen.current is a new instance in
        // German.
        assertNotSame(before, screen.current)
        assertEquals("de", screen.current.resources.configuration.locales[0].language)
        assertEquals("change_language", events.last { it.first == "settings_action" }.second.getString("action"))
        // Goes back to the device language, so the next taps can find English labels such as
        // "Quick guide".
        AppLanguage.select(context, null)
        screen.apply("tap #tab_Settings")
        screen.apply("tap Quick guide")
        // Quick guide shows the guide again for a returning user, and guideSkip closes it.
        assertNotNull(screen.find("Welcome"))
        screen.apply("tap #guideSkip")
        assertNull(screen.find("Welcome"))
    }

    @Test
    fun storageShowsTheAppsDiskAndBackClosesItBeforeTheActivityAndPasteReadsAndroidsClipboard() {
        val screen = returningUser()
        screen.apply("tap #tab_Settings")
        screen.apply("tap Storage")
        assertNotNull(screen.find("#storageClose"))
        screen.run(500)
        // The expected text is the usable space of the app's files directory, formatted the same
        // way as in the app.
        assertNotNull(screen.find(Formatter.formatShortFileSize(context, context.filesDir.usableSpace) + " free on this device"))
        // Back first closes the storage sheet and leaves the activity on Settings.
        screen.apply("back")
        assertNull(screen.find("#storageClose"))
        assertNotNull(screen.find("#page_Settings"))
        // "copy" puts the URL on Android's clipboard. Paste on the Save tab must then show it.
        screen.apply("copy https://example.com/p/1")
        screen.apply("tap #tab_Save")
        screen.apply("tap Paste")
        assertNotNull(screen.find("https://example.com/p/1"))
    }

    @Test
    fun aScrollReachesTheAdsToolsBelowTheFoldOfSettings() {
        val screen = returningUser()
        screen.apply("tap #tab_Settings")
        // The Ad inspector entry is only reachable after scrolling 900 down Settings on this
        // screen size.
        screen.apply("scroll 900")
        screen.apply("tap Ad inspector")
        // Opening it fails in this environment, and the test expects the failure text.
        assertNotNull(screen.find("Couldn’t open"))
    }

    @Test
    fun aNewMajorVersionOnGooglePlayShowsTheRequiredUpdate() {
        // Records the store package as both installer and initiator of this app.
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, "com.android.vending", "com.android.vending")
        // The update double offers version code 8000000, which is expected to show as version
        // 8.0.0.
        AppUpdateManagerFactory.offeredVersionCode = 8000000
        val screen = returningUser()
        screen.run(1_000)
        assertNotNull(screen.find("Update required"))
        assertNotNull(screen.find("Version 8.0.0 is needed to go on."))
    }
    @Test
    fun anOperationThatAPreviousRunLeftInterruptedIsReportedOnce() {
        // A marker file from a previous run must be present before the app starts.
        java.io.File(context.filesDir, "interrupted").writeText("1")
        val screen = returningUser()
        assertNotNull(screen.find("The last operation was interrupted before it finished."))
        // Confirming the message deletes the marker, so the report is shown only once.
        screen.apply("tap OK")
        assertNull(screen.find("The last operation was interrupted before it finished."))
        assertEquals(false, java.io.File(context.filesDir, "interrupted").exists())
    }
}
