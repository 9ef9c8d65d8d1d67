package ly.img.android.pesdk.backend.model.state

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Replaces a matched date pattern with the current date, formatted by that pattern.
 */
internal object SaveSettingsFileNameDateFormatter : (MatchResult) -> CharSequence {
    override operator fun invoke(match: MatchResult): CharSequence {
        return if (match.groupValues.size > 1) {
            SimpleDateFormat(match.groupValues[1], SaveSettings.locale).format(Date())
        } else ""
    }
}
