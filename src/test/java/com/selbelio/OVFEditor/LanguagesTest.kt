/*
 * Checks that AppLanguage.select switches the app's string resources and the fetch engine's error
 * messages together. Passing null must go back to the device language. The second test goes
 * through every offered language tag except "en". In each language, the app's text must differ
 * from English and the engine must have a text for an error key.
 */
package com.selbelio.OVFEditor

import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import com.alnonix.fetchengine.FetchLocalization
import com.selbelio.OVFEditor.services.AppLanguage
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LanguagesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Selects the device language after each test, so a chosen language does not carry over into
     * the next test.
     */
    @After
    fun reset() = AppLanguage.select(context, null)

    @Test
    fun aChosenLanguageTranslatesTheAppAndTheFetchEngineAndTheDeviceLanguageRestoresEnglish() {
        // German must reach both the app's own strings and the engine's messages.
        AppLanguage.select(context, "de")
        assertEquals("Sprache", context.getString(R.string.language))
        assertEquals("Dieser Link ist ungültig.", FetchLocalization.message(FetchException(FetchErrorCode.INVALID_URL)))
        AppLanguage.select(context, null)
        assertEquals("Language", context.getString(R.string.language))
    }

    @Test
    fun everyOfferedLanguageHasTheAppsTextsAndTheEnginesMessages() {
        val english = context.getString(R.string.language)
        val key = FetchErrorCode.INVALID_URL.messageKey
        // Every offered tag except English, because English is the language the others are
        // compared against.
        for (tag in AppLanguage.names.keys - "en") {
            AppLanguage.select(context, tag)
            // The tag is the assertion message, so a failure names the language that lacks a
            // translation.
            assertNotEquals(tag, english, context.getString(R.string.language))
            // A text equal to the key itself counts as a missing message for that locale.
            assertNotEquals(tag, key, FetchLocalization.text(key, Locale.forLanguageTag(tag)))
        }
    }
}
