/*
 * Tests how Play update offers are judged and shown, how the first-run guide advances and is
 * remembered, and how a chosen language changes the app's locale. Play offers come from
 * AppUpdateManagerFactory.offeredVersionCode, which lookup() sets and the @After method resets to
 * 0. Guide stages and the language are stored, so a fresh Introduction or a later selected() call
 * reads what an earlier call left.
 */
package com.selbelio.OVFEditor.services

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StoreAndGuideTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun noOffer() {
        // 0 means no offer, so every test starts without one.
        AppUpdateManagerFactory.offeredVersionCode = 0
    }

    private fun lookup(offered: Int): StoreUpdate? {
        AppUpdateManagerFactory.offeredVersionCode = offered
        // A non-null starting value: a null result can only come from the callback, which must run
        // before readPlayUpdate returns.
        var update: StoreUpdate? = StoreUpdate("unset", false)
        // The installed build is version code 7000601, named 7.0.6.
        readPlayUpdate(AppUpdateManagerFactory.create(context), 7000601, "7.0.6") { update = it }
        return update
    }

    @Test
    fun playOffersAreRequiredOnlyForANewMajorVersion() {
        assertNull(lookup(0))
        // Against the installed 7.0.6, code 8000000 reads as 8.0.0 and is required, while 7010000
        // reads as 7.1.0 and is optional.
        assertEquals(StoreUpdate("8.0.0", true), lookup(8000000))
        assertEquals(StoreUpdate("7.1.0", false), lookup(7010000))
        // A newer build of the same minor version is no update.
        assertNull(lookup(7000700))
    }

    @Test
    fun aPostponedUpdateComesBackAfterTheAppWasInTheBackground() {
        val updates = StoreUpdates()
        updates.check(100_000L) { publish -> publish(StoreUpdate("7.1.0", false)) }
        assertEquals("7.1.0", updates.update?.version)
        // later() hides an optional update. A temporary stop keeps it hidden, while a full stop
        // brings it back.
        updates.later()
        assertNull(updates.update)
        updates.hostStarted()
        updates.hostStopped(temporary = true)
        assertNull(updates.update)
        updates.hostStarted()
        updates.hostStopped(temporary = false)
        assertEquals("7.1.0", updates.update?.version)
    }

    @Test
    fun aRequiredUpdateCannotBePostponed() {
        val updates = StoreUpdates()
        updates.check(100_000L) { publish -> publish(StoreUpdate("8.0.0", true)) }
        updates.later()
        assertEquals(StoreUpdate("8.0.0", true), updates.update)
    }

    @Test
    fun theGuideGoesWelcomeGuideCompleteAndIsNotShownAgain() {
        val first = Introduction(context)
        assertEquals(GuideStage.WELCOME, first.stage)
        first.move(GuideStage.GUIDE)
        // Each new Introduction reads the stored stage, so moves made through first persist across
        // instances.
        assertEquals(GuideStage.GUIDE, Introduction(context).stage)
        first.move(GuideStage.COMPLETE)
        assertEquals(GuideStage.COMPLETE, Introduction(context).stage)
    }

    @Test
    fun aReturningUserStartsAtTheGuidePage() {
        // Having been asked about notifications marks a returning user, whose guide starts at
        // GUIDE rather than WELCOME.
        Notifications.markAsked(context)
        assertEquals(GuideStage.GUIDE, Introduction(context).stage)
    }

    @Test
    fun aChosenLanguageBecomesTheAppsLocaleUntilTheDevicesIsChosen() {
        AppLanguage.select(context, "de")
        assertEquals("de", AppLanguage.selected(context))
        assertEquals("de", Locale.getDefault().language)
        assertEquals("de", context.resources.configuration.locales[0].language)
        // Choosing null returns to the device's language, which is English in this environment.
        AppLanguage.select(context, null)
        assertNull(AppLanguage.selected(context))
        assertEquals("en", context.resources.configuration.locales[0].language)
    }
}
