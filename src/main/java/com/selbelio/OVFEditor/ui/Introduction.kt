/*
 * Builds the full-screen language picker and the two-stage quick guide shown at first use or on
 * replay. FullPage draws its content through AppViewport, either as an edge-to-edge dialog or
 * inline with its own Back handling, and both LanguagePage and QuickGuide render through it.
 * QuickGuide keeps its current stage, the language-overlay flag and the link-error flag in
 * saveable state. It reports each stage change through onStage and ends only through finish, which
 * logs an analytics outcome and then calls onFinish with whether the guide was skipped.
 * LanguagePage can open over the guide, and picking a different language recreates the activity,
 * so the saveable state is what carries the guide's stage across that restart.
 */
package com.selbelio.OVFEditor.ui

import android.view.HapticFeedbackConstants
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.services.AppLanguage
import com.selbelio.OVFEditor.services.AppLinks
import com.selbelio.OVFEditor.services.GuideStage
import com.selbelio.OVFEditor.services.OVFAnalytics
import com.selbelio.OVFEditor.ui.components.ActionButton
import com.selbelio.OVFEditor.ui.components.PageHeading
import com.selbelio.OVFEditor.ui.components.PagePanel
import com.selbelio.OVFEditor.ui.components.backDrag
import com.selbelio.OVFEditor.ui.theme.Ink
import com.selbelio.OVFEditor.ui.theme.Paper
import com.selbelio.OVFEditor.ui.theme.SecondaryInk
import com.selbelio.OVFEditor.ui.theme.StudioYellow

// Full-screen language and guide flows.

@Composable
fun FullPage(onClose: () -> Unit, asDialog: Boolean = true, content: @Composable () -> Unit) {
    // One lambda serves both branches so the dialog and inline forms draw identical content.
    // Background is applied before safeDrawingPadding, so Paper fills behind the system bars while
    // the content stays inset. The two AppViewport lambda parameters are ignored.
    val page = @Composable {
        AppViewport(Modifier.fillMaxSize().background(Paper).safeDrawingPadding()) { _, _ -> content() }
    }
    if (asDialog) {
        // usePlatformDefaultWidth = false lets the dialog span the full width, and
        // decorFitsSystemWindows = false lets it draw under the system bars. Any dismissal of the
        // dialog, including Back, goes to the same onClose as the inline form.
        Dialog(
            onDismissRequest = onClose,
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
        ) {
            page()
        }
    } else {
        // The page owns Back while it is presented.
        BackHandler(onBack = onClose)
        page()
    }
}

/**
 * The chosen language is applied as soon as a radio button is tapped. OK only closes the page.
 */
@Composable
fun LanguagePage(onClose: () -> Unit) {
    val context = LocalContext.current
    // The result is treated as nullable; with no activity, a selection is still passed on but
    // nothing is recreated.
    val activity = context.activity()
    val locale = LocalConfiguration.current.locales[0]
    // Read once per composition. Null means "follow the device", which matches the null entry
    // added to the list below.
    val selected = AppLanguage.selected(context)
    // Shown inline rather than as a dialog, so FullPage installs a BackHandler that calls onClose.
    FullPage(onClose, asDialog = false) {
            Column(
                modifier = Modifier.widthIn(max = 640.dp).fillMaxSize().padding(20.dp),
            ) {
                // Besides the OK button, a back-drag gesture on the heading row also closes the
                // page.
                Row(
                    modifier = Modifier.fillMaxWidth().backDrag(onBack = onClose),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PageHeading(stringResource(R.string.language), Modifier.weight(1f))
                    TextButton(onClose, Modifier.testTag("languageDone")) { Text(stringResource(android.R.string.ok)) }
                }
                Text(stringResource(R.string.language_hint), color = SecondaryInk)
                androidx.compose.foundation.lazy.LazyColumn(
                    modifier = Modifier.fillMaxWidth().testTag("languageList"),
                    contentPadding = PaddingValues(vertical = 14.dp),
                ) {
                    // The null first entry is the device-language row; the keys of
                    // AppLanguage.names follow in their map order.
                    val languages = listOf<String?>(null) + AppLanguage.names.keys
                    // Keys must be non-null for the list, so the device row is keyed as "system".
                    items(languages, key = { it ?: "system" }) { code ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The object returned by LanguageOptionClick is invoked at once.
                            // Recreation happens only when the tapped code differs from the
                            // current selection, so tapping the checked row does not restart the
                            // activity.
                            RadioButton(
                                selected = selected == code,
                                onClick = {
                                    LanguageOptionClick(activity, selected, code)()
                                    if (selected != code) activity?.recreate()
                                },
                                modifier = Modifier.testTag("language." + (code ?: "system")),
                            )
                            // getValue cannot miss here because every non-null code came from
                            // AppLanguage.names itself. The checked row is drawn in bold.
                            Text(code?.let(AppLanguage.names::getValue) ?: stringResource(R.string.device_language), fontWeight = if (selected == code) FontWeight.Bold else null)
                            // Non-null rows show the raw code. The device row shows the display
                            // name of the first locale in the current configuration.
                            Text(code ?: locale.displayName, color = SecondaryInk)
                        }
                    }
                }
            }
    }
}

// Stays open until the user chooses Start or formally declines it.
@Composable
fun QuickGuide(
    initial: GuideStage,
    returning: Boolean,
    replay: Boolean,
    onStage: (GuideStage) -> Unit,
    onFinish: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    // initial seeds the state only on first composition; later changes to the parameter are
    // ignored. The saved value survives the activity recreation triggered by a language change.
    var liveStage by rememberSaveable { mutableStateOf(initial) }
    var language by rememberSaveable { mutableStateOf(false) }
    var error by rememberSaveable { mutableStateOf(false) }
    val haptic = LocalView.current
    // Every analytics call from this guide carries this source, so replays and first use are
    // counted apart.
    val source = if (replay) OVFAnalytics.Source.GUIDE_REPLAY else OVFAnalytics.Source.FIRST_USE
    // Keyed on the overlay flag, this logs a screen view on entry and again each time the language
    // page opens (LANGUAGE) or closes (GUIDE).
    LaunchedEffect(language) { OVFAnalytics.screen(if (language) OVFAnalytics.Screen.LANGUAGE else OVFAnalytics.Screen.GUIDE) }
    // CONTINUE_GUIDE is logged only when advancing to GUIDE, not when going back to WELCOME. Local
    // state changes first so the page switches even if the caller does nothing with onStage. Every
    // move gives a key-tap haptic.
    val move: (GuideStage) -> Unit = { next ->
        if (next == GuideStage.GUIDE) {
            OVFAnalytics.log(OVFAnalytics.Event.GUIDE, OVFAnalytics.Outcome.SELECTED, source, OVFAnalytics.Action.CONTINUE_GUIDE)
        }
        liveStage = next
        onStage(next)
        haptic.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
    // On GUIDE, Back returns to WELCOME. On WELCOME during a replay it finishes as skipped. On
    // WELCOME at first use it does nothing, so Back cannot dismiss the guide.
    val back = {
        if (liveStage == GuideStage.GUIDE) {
            move(GuideStage.WELCOME)
        } else if (replay) {
            finish(source, onFinish, skipped = true)
        }
    }
    // Replays appear as a dialog, while first use is drawn inline with a BackHandler. Both forms
    // route dismissal to back.
    FullPage(back, replay) {
            BoxWithConstraints(Modifier.widthIn(max = 620.dp).fillMaxSize().padding(horizontal = 24.dp, vertical = 12.dp)) {
                val wide = maxWidth >= 520.dp
                // The artwork needs at least 520dp of width and a font scale below 1.45. For
                // example, 600dp at scale 1.3 shows it, and 600dp at scale 1.5 hides it.
                val tall = wide && LocalDensity.current.fontScale < 1.45f
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The drag gesture is enabled only where back would act: on the GUIDE stage,
                    // or on any stage during a replay.
                    Row(
                        modifier = Modifier.fillMaxWidth().backDrag(
                            enabled = liveStage == GuideStage.GUIDE || replay,
                            onBack = back,
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (liveStage == GuideStage.GUIDE) {
                            TextButton({ move(GuideStage.WELCOME) }) { Text(stringResource(R.string.back)) }
                        }
                        Spacer(Modifier.weight(1f))
                        // Skip is offered on both stages, even at first use. During a replay it is
                        // labelled Close.
                        TextButton({ finish(source, onFinish, skipped = true) }, Modifier.testTag("guideSkip")) {
                            Text(stringResource(if (replay) R.string.close else R.string.onboarding_skip))
                        }
                    }
                    // Pages crossfade over 180 ms, and each page gets its own scroll state, so
                    // long text at large font scales stays reachable.
                    Crossfade(liveStage, Modifier.weight(1f), tween(180), label = "Guide page") { page ->
                        Column(
                            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            if (page == GuideStage.WELCOME) {
                                if (tall) WelcomeArtwork()
                                PageHeading(stringResource(R.string.onboarding_welcome))
                                Text(stringResource(R.string.onboarding_tagline), color = SecondaryInk)
                                // The label reads "Language · <name>". It falls back to the
                                // device-language string when the selection is null or is not a
                                // key of names.
                                ActionButton(
                                    "${stringResource(R.string.language)} · ${AppLanguage.names[AppLanguage.selected(context)] ?: stringResource(R.string.device_language)}",
                                    { language = true },
                                    Modifier.fillMaxWidth(),
                                    icon = R.drawable.ic_globe,
                                    tag = "guideLanguage",
                                )
                                Text(stringResource(R.string.onboarding_language_hint), style = MaterialTheme.typography.bodySmall)
                                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // AppLinks.open returns whether the link opened. A false
                                    // result raises the error dialog, and a success clears the
                                    // flag.
                                    TextButton({ error = !AppLinks.open(context, "https://www.app-site.example/privacy.html") }) { Text(stringResource(R.string.privacy)) }
                                    TextButton({ error = !AppLinks.open(context, "https://www.app-site.example/terms.html") }) { Text(stringResource(R.string.terms)) }
                                }
                            } else {
                                // The "welcome back" heading is used only for returning users
                                // outside a replay.
                                PageHeading(stringResource(if (returning && !replay) R.string.onboarding_back else R.string.quick_guide))
                                Text(stringResource(R.string.onboarding_intro), color = SecondaryInk)
                                val saveDestination = stringResource(R.string.save_device)
                                PagePanel(Modifier.fillMaxWidth()) {
                                    // Each Triple holds a title resource, an already-resolved
                                    // detail string and an icon. Only the library detail is
                                    // formatted with the save destination.
                                    listOf(
                                        Triple(R.string.nav_edit, stringResource(R.string.onboarding_edit), R.drawable.ic_sliders_horizontal),
                                        Triple(R.string.nav_save, stringResource(R.string.onboarding_save), R.drawable.ic_download),
                                        Triple(R.string.nav_library, stringResource(R.string.onboarding_library, saveDestination), R.drawable.ic_gallery_vertical_end),
                                    ).forEach { (title, detail, icon) ->
                                        Row(
                                            Modifier.padding(vertical = 10.dp),
                                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                                        ) {
                                            Icon(painterResource(icon), null, Modifier.size(40.dp).background(StudioYellow, RoundedCornerShape(12.dp)).padding(9.dp))
                                            Column {
                                                Text(stringResource(title), style = MaterialTheme.typography.titleSmall)
                                                Text(detail, color = SecondaryInk)
                                            }
                                        }
                                    }
                                }
                                Text(stringResource(R.string.onboarding_local, saveDestination), style = MaterialTheme.typography.bodySmall)
                                Text(stringResource(R.string.notifications_optional), style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                    // Shows 1 of 2 on WELCOME and 2 of 2 on GUIDE.
                    Text(
                        stringResource(R.string.progress_pages, if (liveStage == GuideStage.WELCOME) 1 else 2, 2),
                        Modifier.align(Alignment.CenterHorizontally),
                    )
                    // The label is Continue on WELCOME. On GUIDE it is Done during a replay and
                    // Start otherwise. A click either advances to GUIDE or finishes as not
                    // skipped.
                    ActionButton(
                        stringResource(when {
                            liveStage == GuideStage.WELCOME -> R.string.action_continue
                            replay -> R.string.done
                            else -> R.string.onboarding_start
                        }),
                        {
                            if (liveStage == GuideStage.WELCOME) {
                                move(GuideStage.GUIDE)
                            } else {
                                finish(source, onFinish, skipped = false)
                            }
                        },
                        Modifier.fillMaxWidth(),
                        primary = true,
                        tag = "guideNext",
                    )
                }
            }
            // Both overlays live inside the guide's page, so they draw above it. Closing either
            // one only clears its flag and leaves the guide's stage untouched.
            if (language) LanguagePage { language = false }
            if (error) LinkError { error = false }
    }
}

/**
 * The outcome is logged before onFinish runs, so the event is recorded even if the caller removes
 * the guide at once.
 */
private fun finish(source: OVFAnalytics.Source, onFinish: (Boolean) -> Unit, skipped: Boolean) {
    OVFAnalytics.log(
        OVFAnalytics.Event.GUIDE,
        if (skipped) OVFAnalytics.Outcome.SKIPPED else OVFAnalytics.Outcome.SUCCEEDED,
        source,
    )
    onFinish(skipped)
}

@Composable
fun LinkError(close: () -> Unit) {
    // Dismissing the dialog and pressing OK both call close, which clears the caller's error flag.
    AlertDialog(
        onDismissRequest = close,
        confirmButton = { TextButton(close) { Text(stringResource(android.R.string.ok)) } },
        title = { Text(stringResource(R.string.action_failed)) },
        text = { Text(stringResource(R.string.open_link_failed)) },
    )
}

/**
 * Draws a one-row title block: three stylised letters, the app name, a small yellow square and the
 * beta label.
 */
@Composable
private fun WelcomeArtwork() {
    // The artwork is always laid out left to right, whatever the app language.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("betaArtwork"),
        ) {
            // Each letter is a separate Text in heavy italic with tight negative spacing. Only "O"
            // gets a 5dp gap after it.
            listOf("O", "V", "F").forEach { letter ->
                Text(
                    text = letter,
                    fontFamily = FontFamily(Font(R.font.space_grotesk)),
                    fontWeight = FontWeight.Black,
                    fontStyle = FontStyle.Italic,
                    fontSize = 38.sp,
                    lineHeight = 38.sp,
                    letterSpacing = (-1.5).sp,
                    color = Ink,
                    modifier = Modifier.padding(end = if (letter == "O") 5.dp else 0.dp),
                )
            }
            Text(
                text = stringResource(R.string.app_name),
                fontFamily = FontFamily(Font(R.font.open_sans)),
                fontWeight = FontWeight.ExtraBold,
                fontSize = 29.sp,
                lineHeight = 29.sp,
                letterSpacing = (-1.2).sp,
                color = Ink,
            )
            // A 9dp StudioYellow square, pushed 10dp down so it sits below the top of the
            // surrounding text.
            Box(
                modifier = Modifier
                    .padding(start = 12.dp, top = 10.dp)
                    .size(9.dp)
                    .background(StudioYellow),
            )
            Text(
                text = stringResource(R.string.beta),
                fontFamily = FontFamily(Font(R.font.open_sans)),
                fontWeight = FontWeight.ExtraBold,
                fontSize = 29.sp,
                lineHeight = 29.sp,
                letterSpacing = (-1.2).sp,
                color = Ink,
                modifier = Modifier.padding(start = 8.dp),
            )
            // Takes up the remaining width, so the artwork stays packed at the left edge.
            Spacer(Modifier.weight(1f))
        }
    }
}
