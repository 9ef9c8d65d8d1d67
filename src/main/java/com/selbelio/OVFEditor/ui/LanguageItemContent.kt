/*
 * Renders one row of a lazy language list, showing a name, a subtitle and a check mark when the
 * row's tag equals the current selection. Each row is a radio-button-style selectable, and its
 * click goes to LanguageOptionClick along with the row's tag and the current selection. A null tag
 * is the option that follows the device language, and it gets its own subtitle and test tag.
 */
package com.selbelio.OVFEditor.ui

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.services.AppLanguage
import com.selbelio.OVFEditor.ui.theme.secondaryInk
import java.util.Locale

internal class LanguageItemContent(
    private val items: List<String?>,
    private val locale: Locale,
    private val selected: String?,
    private val activity: Activity?,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val tag = items[index]
        // Tags missing from AppLanguage.names fall back to the device-language label.
        val name: String = AppLanguage.names[tag] ?: stringResource(R.string.device_language)
        // The subtitle is the automatic string for null and a fixed string for "en". Any other tag
        // shows its display name in the passed locale, so "fr" under an English locale gives
        // "French".
        val subtitle = when (tag) {
            null -> stringResource(R.string.language_automatic)
            "en" -> stringResource(R.string.language_english_united_states)
            else -> Locale.forLanguageTag(tag).getDisplayName(locale)
        }
        Row(
            Modifier
                .fillMaxWidth()
                .selectable(
                    selected = selected == tag,
                    role = Role.RadioButton,
                    onClick = LanguageOptionClick(activity, selected, tag)
                )
                .testTag("language." + (tag ?: "system"))
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The text column takes the remaining width, which keeps the check mark at the row's
            // end.
            Column(Modifier
                .weight(1f)) {
                Text(
                    text = name,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = secondaryInk,
                )
            }
            if (tag == selected) {
                Text(
                    text = "✓",
                    modifier = Modifier.clearAndSetSemantics(ClearedSemanticsBlock),
                )
            }
        }
    }
}
