/*
 * Renders the settings page as a scrollable list of titled groups of rows, plus one extra view
 * picked by a saved page key: storage, language, the quick guide, or a debug-only ad diagnostics
 * dialog. Each row tap logs an analytics action and then does one of four things: opens a page
 * through setPage, launches an outside link, share or rating flow, copies text to the clipboard,
 * or opens system settings. A failed launch sets a saved flag that shows LinkError. The page key
 * and the error flag together tell the host, through onModal, whether something covers the list.
 * That value is sent from both setters, after every composition, and again on disposal.
 */
package com.selbelio.OVFEditor.ui.screens

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.view.HapticFeedbackConstants
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.selbelio.OVFEditor.BuildConfig
import com.selbelio.OVFEditor.LocalHostActivity
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.library.LibraryStore
import com.selbelio.OVFEditor.services.AppLanguage
import com.selbelio.OVFEditor.services.AppLinks
import com.selbelio.OVFEditor.services.GuideStage
import com.selbelio.OVFEditor.services.Notifications
import com.selbelio.OVFEditor.services.OVFAnalytics
import com.selbelio.OVFEditor.ui.LanguagePage
import com.selbelio.OVFEditor.ui.LinkError
import com.selbelio.OVFEditor.ui.QuickGuide
import com.selbelio.OVFEditor.ui.components.PageHeading
import com.selbelio.OVFEditor.ui.components.backDrag
import com.selbelio.OVFEditor.ui.components.backDragAtTop
import com.selbelio.OVFEditor.ui.theme.Border
import com.selbelio.OVFEditor.ui.theme.Ink
import com.selbelio.OVFEditor.ui.theme.OVFEditorTheme
import com.selbelio.OVFEditor.ui.theme.Paper
import com.selbelio.OVFEditor.ui.theme.SecondaryInk
import com.selbelio.OVFEditor.ui.theme.Surface

/** Configuration, storage, support and legal links. */
@Composable fun SettingsScreen(store: LibraryStore? = null, onBack: () -> Unit = {}, onModal: (Boolean) -> Unit = {}) {
    // activity can be null. The ad privacy row is then left out, and the notifications row has no
    // click handler.
    val activity = LocalHostActivity.current; val context = LocalContext.current
    // The key is null for the main list, or one of "storage", "language", "guide" or
    // "diagnostics". Both values are saved, so an open page or error survives recreation.
    var page by rememberSaveable { mutableStateOf<String?>(null) }; var linkError by rememberSaveable { mutableStateOf(false) }
    // The holder always gives the latest onModal, so the setters and the disposal handler call the
    // current callback even if the host passes a new lambda.
    val modalChangedState = rememberUpdatedState(onModal); val modalChanged by modalChangedState
    // The flag sent is page-open OR error-shown. For example, closing a page while the link error
    // is up still reports true.
    fun setPage(value: String?) { page = value; modalChanged(value != null || linkError) }
    fun setError(value: Boolean) { linkError = value; modalChanged(page != null || value) }
    // This runs on entry and on every page change. A null key logs SETTINGS, so returning from a
    // page logs the settings screen again. "diagnostics" matches no branch, and let then yields
    // Unit rather than null, so nothing is logged for it.
    LaunchedEffect(page) { page?.let {
        when (it) {
            "storage" -> OVFAnalytics.screen(OVFAnalytics.Screen.STORAGE)
            "language" -> OVFAnalytics.screen(OVFAnalytics.Screen.LANGUAGE)
            "guide" -> OVFAnalytics.screen(OVFAnalytics.Screen.GUIDE)
        } } ?: OVFAnalytics.screen(OVFAnalytics.Screen.SETTINGS) }
    // Every row tap is logged under the same event and outcome, and only the action differs.
    fun log(action: OVFAnalytics.Action) {
        OVFAnalytics.log(OVFAnalytics.Event.SETTINGS_ACTION, OVFAnalytics.Outcome.SELECTED, action = action) }
    // The state is re-sent after each composition. This covers state restored by rememberSaveable,
    // where no setter ran.
    SideEffect { modalChanged(page != null || linkError) }
    // The value returned for the state holder becomes the dispose handler, run once when the
    // screen leaves composition. It gets the holder, not the lambda, so it reaches the newest
    // callback at that point.
    DisposableEffect(Unit) { SettingsScreenModalClosedReport(modalChangedState) }
    Box(Modifier.fillMaxSize().testTag("page_Settings"), contentAlignment = Alignment.TopCenter) {
        // The column is capped at 760dp and centred by the Box on wide screens. The same scroll
        // state drives verticalScroll and is passed to backDragAtTop.
        val scroll = rememberScrollState(); Column(
            Modifier.widthIn(max = 760.dp).fillMaxWidth().verticalScroll(scroll)) {
            PageHeading(stringResource(R.string.nav_settings),
                Modifier.fillMaxWidth().backDrag(onBack = onBack).padding(20.dp, 20.dp, 20.dp))
            Column(Modifier.fillMaxWidth().backDragAtTop(scroll, onBack).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)) {
                SettingsSection(stringResource(R.string.preferences)) {
                    // The == true check makes a null activity or a null advertising value count as
                    // "not required", so the row is simply left out.
                    if (activity?.advertising?.privacyOptionsRequired == true)
                        SettingsRow(stringResource(R.string.ad_privacy), R.drawable.ic_hand, separator = true) {
                            log(OVFAnalytics.Action.PRIVACY_CHOICES); activity.advertising.showPrivacyOptions() }
                    SettingsRow(
                        stringResource(R.string.notifications),
                        R.drawable.ic_bell,
                        detail = stringResource(
                            when {
                                // Order matters here. "Allowed" is also true when the quiet check
                                // is true, so quiet must come first. Without an activity, the
                                // first two branches are skipped and only the asked check decides
                                // between off and undecided.
                                activity != null && activity.notificationsAllowed && Notifications.quiet(context) ->
                                    R.string.notifications_quiet
                                activity != null && activity.notificationsAllowed -> R.string.notifications_allowed
                                Notifications.asked(context) -> R.string.notifications_off
                                else -> R.string.notifications_undecided
                            }),
                        separator = true,
                        onClick = if (activity == null) null else {
                            { log(OVFAnalytics.Action.NOTIFICATIONS); activity.openNotificationPreferences() }
                        },
                    )
                    // The saved language is looked up in the names map. With no entry, the device
                    // language string is shown.
                    SettingsRow(stringResource(R.string.language), R.drawable.ic_globe, detail =
                        AppLanguage.names[AppLanguage.selected(context)] ?: stringResource(R.string.device_language),
                        separator = true) { log(OVFAnalytics.Action.LANGUAGE); setPage("language") }
                    SettingsRow(stringResource(R.string.storage), R.drawable.ic_hard_drive) {
                        log(OVFAnalytics.Action.STORAGE); setPage("storage")
                    }
                }
                SettingsSection(stringResource(R.string.support)) {
                    SettingsRow(stringResource(R.string.quick_guide), R.drawable.ic_book_open, separator = true) {
                        log(OVFAnalytics.Action.QUICK_GUIDE)
                        setPage("guide")
                    }
                    SettingsRow(stringResource(R.string.share_app), R.drawable.ic_share, separator = true) {
                        log(OVFAnalytics.Action.SHARE_APP)
                        // Only ActivityNotFoundException is caught, and it shows the link error.
                        // Any other exception from share propagates.
                        try { AppLinks.share(context) } catch (e: ActivityNotFoundException) { setError(true) }
                    }
                    SettingsRow(stringResource(R.string.rate_app), R.drawable.ic_star, separator = true) {
                        log(OVFAnalytics.Action.RATE_APP)
                        // rate reports success as a Boolean. Failure shows the link error, and
                        // success sets the flag to false.
                        setError(!AppLinks.rate(context))
                    }
                    // The address is read once and used three times: as the row title, inside the
                    // accessibility action label, and as the copied text.
                    val address = stringResource(R.string.support_email)
                    SettingsRow(address, R.drawable.ic_mail, actionLabel = stringResource(
                        R.string.support_copy, address)) {
                        log(OVFAnalytics.Action.SUPPORT)
                        // The address goes to the primary clip, and a short toast confirms the
                        // copy.
                        context.getSystemService(ClipboardManager::class.java)!!
                            .setPrimaryClip(ClipData.newPlainText("", address))
                        Toast.makeText(context, R.string.support_copied, Toast.LENGTH_SHORT).show()
                    }
                }
                SettingsSection(stringResource(R.string.legal)) {
                    SettingsRow(stringResource(R.string.privacy_policy), R.drawable.ic_hand, separator = true) {
                        log(OVFAnalytics.Action.PRIVACY_POLICY)
                        // open returns false when the link cannot be opened. The negation turns
                        // that into the error flag, and the next two rows follow the same pattern.
                        setError(!AppLinks.open(context, "https://www.app-site.example/privacy.html"))
                    }
                    SettingsRow(stringResource(R.string.terms), R.drawable.ic_file_text, separator = true) {
                        log(OVFAnalytics.Action.TERMS)
                        setError(!AppLinks.open(context, "https://www.app-site.example/terms.html"))
                    }
                    SettingsRow(stringResource(R.string.store_terms), R.drawable.ic_file_text) {
                        log(OVFAnalytics.Action.STORE_TERMS)
                        setError(!AppLinks.open(context, "https://play.google.com/intl/en_us/about/play-terms/index.html"))
                    }
                }
                // This section is compiled into debug builds only, and its title is a literal
                // string, not a resource.
                if (BuildConfig.DEBUG) SettingsSection("Android Ads") {
                    SettingsRow(stringResource(R.string.ad_inspector), R.drawable.ic_settings, separator = true) {
                        // The inspector callback gets a non-null error on failure, which shows the
                        // link error. Success leaves the flag as it is.
                        MobileAds.openAdInspector { error -> if (error != null) setError(true) } }
                    SettingsRow(stringResource(R.string.ad_device), R.drawable.ic_file_text) {
                        // This page is drawn as a dialog in the page switch below.
                        setPage("diagnostics") }
                }
                Text(stringResource(R.string.app_version, BuildConfig.VERSION_NAME),
                    Modifier.align(Alignment.CenterHorizontally).padding(bottom = 8.dp), color = SecondaryInk,
                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp, fontWeight = FontWeight.Medium))
            } } }
    // The chosen page is emitted after the list, in the caller's layout. With a null store,
    // nothing is drawn for "storage", but the key stays set and onModal still reports true.
    when (page) {
        "storage" -> store?.let { StoragePage(it) { setPage(null) } }
        "language" -> LanguagePage { setPage(null) }
        "guide" -> QuickGuide(initial = GuideStage.WELCOME, returning = true, replay = true, onStage = {}) {
            setPage(null) }
        "diagnostics" -> if (BuildConfig.DEBUG) {
            // message starts empty, which shows the spinner. Keyed on activity, the producer
            // either passes its scope to SettingsScreenDiagnosticsMessage(activity) or, without an
            // activity, sets the Mobile Ads SDK version string.
            val message by produceState("", activity) {
                if (activity != null) SettingsScreenDiagnosticsMessage(activity)(this)
                else value = MobileAds.getVersion().toString()
            }
            // Both outside-tap dismissal and OK close the dialog by clearing the page key.
            AlertDialog(onDismissRequest = { setPage(null) }, confirmButton = {
                TextButton({ setPage(null) }) { Text(stringResource(android.R.string.ok)) } },
                text = { if (message.isEmpty()) CircularProgressIndicator() else Text(message) })
        } }
    // The error dialog is independent of the page key, so it can show over any page. Closing it
    // clears only the flag.
    if (linkError) LinkError { setError(false) } }

/**
 * The first Surface is the material3 composable. The colour argument is the theme value imported
 * under the same name.
 */
@Composable private fun SettingsGroup(content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), Surface) { Column { content() } } }

/**
 * The title is inset by 16dp and marked as a heading for accessibility services, with 10dp between
 * it and the card.
 */
@Composable private fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(title, Modifier.padding(horizontal = 16.dp).semantics { heading() },
            color = SecondaryInk, style = MaterialTheme.typography.labelLarge)
        SettingsGroup(content) }
}

/**
 * Each row is at least 52dp tall. With a handler it is a clickable button. Without one, the row is
 * merged into one node announced as a disabled button. The chevron is drawn in both cases.
 */
@Composable
private fun SettingsRow(
    title: String, @DrawableRes icon: Int, detail: String? = null,
    separator: Boolean = false, actionLabel: String? = null, onClick: (() -> Unit)? = null
) {
    val view = LocalView.current
    Column(Modifier.background(Surface)) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 52.dp).then(
                if (onClick != null) Modifier.clickable(role = Role.Button, onClickLabel = actionLabel) {
                    // The haptic tick fires before the handler, so it still happens even if the
                    // handler throws.
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); onClick()
                } else Modifier.semantics(mergeDescendants = true) { role = Role.Button; disabled() })
                .padding(16.dp, 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The 18dp icon sits on a 28dp rounded tile. Its content description is null because
            // the title text names the row.
            Box(
                Modifier.size(28.dp).background(Paper, RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) { Icon(painterResource(icon), null, Modifier.size(18.dp), Ink) }
            // The text column takes all the width left between the icon tile and the chevron.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(title, color = Ink, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
                detail?.let { Text(it, color = SecondaryInk, style = MaterialTheme.typography.bodySmall) } }
            Icon(painterResource(R.drawable.ic_chevron_right), null, Modifier.size(15.dp),
                SecondaryInk.copy(alpha = .6f))
        }
        // The 56dp start inset is 16dp row padding plus the 28dp tile plus 12dp spacing, so the
        // divider starts under the title text.
        if (separator) Divider(Modifier.padding(start = 56.dp, end = 16.dp), thickness = .5.dp, color = Border)
    }
}

/**
 * The preview uses all defaults: no store, and no-op back and modal callbacks.
 */
@Preview
@Composable private fun SettingsPreview() { OVFEditorTheme { SettingsScreen() } }
