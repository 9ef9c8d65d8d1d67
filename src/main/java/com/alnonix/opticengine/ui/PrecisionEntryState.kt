/*
 * Holds Compose snapshot state for one numeric entry: the key of the control being edited, the
 * field text with its selection, and an optional effect. open fills the field with the number
 * formatted for the locale and records the key; dismiss clears key and effect but keeps the text.
 * The Saver keeps control, text and selection bounds but not effect, so a restored state has no
 * effect.
 */
package com.alnonix.opticengine.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import java.util.Locale

internal class PrecisionEntryState(
    control: String? = null,
    initial: TextFieldValue = TextFieldValue(),
) {
    var control by mutableStateOf(control)
        /**
         * Only open and dismiss change it; null means no control is open.
         */
        private set
    var value by mutableStateOf(initial)
    var effect by mutableStateOf<PrecisionEffect?>(null)

    fun open(key: String, number: Double, locale: Locale, effect: PrecisionEffect? = null) {
        val text = precisionFormat(locale).format(number)
        // Selecting the whole text lets the first keystroke replace the prefilled number.
        value = TextFieldValue(text, TextRange(0, text.length))
        this.effect = effect
        control = key
    }

    fun dismiss() {
        control = null
        effect = null
    }

    companion object {
        // An empty saved control stands for no open control.
        val Saver: Saver<PrecisionEntryState, Any> = listSaver(
            save = {
                listOf(
                    it.control.orEmpty(),
                    it.value.text,
                    it.value.selection.start,
                    it.value.selection.end,
                )
            },
            restore = {
                val control = (it[0] as String).ifEmpty { null }
                val value = TextFieldValue(
                    it[1] as String,
                    TextRange(it[2] as Int, it[3] as Int),
                )
                PrecisionEntryState(control, value)
            },
        )
    }
}
