/*
 * Builds the app's root screen: a tab shell over the Edit, Save, Library and Settings pages. Its
 * back stack of visited page names is saved across recreation, and each page's saveable state is
 * kept under its page name. It collects the workspace flows (save, editor, operation, export
 * request, preview, interruption, library) into one idle flag. That flag gates back navigation,
 * host service hosting, update prompts and review requests, while a separate screen name drives
 * analytics. Without an editor session, pages sit beside a sidebar on wide windows or above a
 * bottom dock otherwise. Media overlays, the editor flow and the update dialog compose on top.
 */
package com.selbelio.OVFEditor.ui

import android.content.ActivityNotFoundException
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alnonix.opticengine.ui.rememberOpticMediaPicker
import com.selbelio.OVFEditor.LocalHostActivity
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.editor.EditorStage
import com.selbelio.OVFEditor.editor.EditorState
import com.selbelio.OVFEditor.media.MediaWorkspace
import com.selbelio.OVFEditor.save.SaveStage
import com.selbelio.OVFEditor.services.AppLinks
import com.selbelio.OVFEditor.services.MediaHandoffs
import com.selbelio.OVFEditor.services.OVFAnalytics
import com.selbelio.OVFEditor.services.StoreUpdate
import com.selbelio.OVFEditor.ui.components.StudioCollage
import com.selbelio.OVFEditor.ui.screens.EditScreen
import com.selbelio.OVFEditor.ui.screens.LibraryScreen
import com.selbelio.OVFEditor.ui.screens.SaveScreen
import com.selbelio.OVFEditor.ui.screens.SettingsScreen
import com.selbelio.OVFEditor.ui.theme.Ink
import com.selbelio.OVFEditor.ui.theme.OVFEditorTheme
import com.selbelio.OVFEditor.ui.theme.Paper
import com.selbelio.OVFEditor.ui.theme.SecondaryInk
import com.selbelio.OVFEditor.ui.theme.StudioYellow
import com.selbelio.OVFEditor.ui.theme.Surface as SurfaceColor

/**
 * Media defaults to null in inspection mode, so no ViewModel is created for previews. Every
 * workspace access below is null-tolerant, and the shell then renders with a default EditorState.
 */
@Composable
fun OVFApp(media: MediaWorkspace? = if (LocalInspectionMode.current) null else viewModel()) {
    // Ordered page names with the current page last. The first entry is always "Edit": the list
    // starts that way, choosing Edit resets it, and goBack never pops below one entry. The list is
    // replaced, never mutated in place, so each change is a new state value that recomposes.
    var visitedTabs by rememberSaveable { mutableStateOf(arrayListOf("Edit")) }
    // valueOf would throw on an unknown name, but only AppPage names and the "Edit" literal ever
    // enter the list.
    val page = AppPage.valueOf(visitedTabs.last())
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Keeps each page's saveable UI state under its page name, so switching tabs and coming back
    // restores it.
    val pageStates = rememberSaveableStateHolder()
    val saveState = media?.save?.state?.collectAsStateWithLifecycle()?.value
    val saveBusy = saveState?.busy ?: false
    val editorState = media?.editor?.state?.collectAsStateWithLifecycle()?.value ?: EditorState()
    val host = LocalHostActivity.current
    val transition = host?.launchTransition
    // Scales home content by the launch transition's homeScale. It falls back to a plain Modifier
    // when there is no host or transition.
    val homeModifier = transition?.let {
        Modifier.graphicsLayer {
            scaleX = transition.homeScale
            scaleY = transition.homeScale
        }
    } ?: Modifier
    val operation = media?.operation?.collectAsStateWithLifecycle()?.value
    val operationBusy = operation?.busy == true
    // Any non-null pending export request counts, whatever its value.
    val exportRequested = media?.requestedExport?.collectAsStateWithLifecycle()?.value != null
    val preview = media?.preview?.collectAsStateWithLifecycle()?.value
    val interrupted = media?.interrupted?.collectAsStateWithLifecycle()?.value == true
    val library = media?.library?.collectAsStateWithLifecycle()?.value
    val libraryGroup = library?.group
    var settingsModal by remember { mutableStateOf(false) }
    var inputFocused by remember { mutableStateOf(false) }
    var viewerIdle by remember { mutableStateOf(false) }
    val update = host?.storePrompts?.updates?.update
    var presentingUpdate by remember { mutableStateOf(false) }
    // Nothing transient is on screen: no save, operation, export, edit, modal or result.
    val idle = !saveBusy && !operationBusy && !exportRequested &&
        !editorState.active && !settingsModal && !interrupted &&
        operation?.shared == null && operation?.choosingShare == null &&
        operation?.shareFailure == null && operation?.error == null &&
        operation?.exported == null &&
        operation?.completed != true
    // Branches are checked in priority order. An editor session (unless sharing) wins over any
    // preview, a remote preview over a local one, and an open library group over the plain Library
    // page. For example, Library with a group open and a local preview reports MEDIA_VIEWER. The
    // Settings page yields null, so no screen event is sent there.
    val screenName = when {
        editorState.session != null && editorState.stage != EditorStage.SHARING -> OVFAnalytics.Screen.EDITOR
        preview?.remote != null -> OVFAnalytics.Screen.LINK_PREVIEW
        preview != null -> OVFAnalytics.Screen.MEDIA_VIEWER
        page == AppPage.Library && libraryGroup != null -> OVFAnalytics.Screen.LIBRARY_GROUP
        page == AppPage.Edit -> OVFAnalytics.Screen.EDIT
        // A null stage, INPUT or RESOLVING all map to SAVE, SAVED maps to the receipt, and every
        // other stage maps to results.
        page == AppPage.Save -> when (saveState?.stage) {
            null -> OVFAnalytics.Screen.SAVE
            SaveStage.SAVED -> OVFAnalytics.Screen.SAVE_RECEIPT
            SaveStage.INPUT, SaveStage.RESOLVING -> OVFAnalytics.Screen.SAVE
            else -> OVFAnalytics.Screen.SAVE_RESULTS
        }
        page == AppPage.Library -> OVFAnalytics.Screen.LIBRARY
        else -> null
    }
    // Keyed on screenName, so an event is logged only when the computed screen changes, not on
    // every recomposition.
    LaunchedEffect(screenName) {
        if (screenName != null) OVFAnalytics.screen(screenName)
    }
    // Runs after every successful composition, so contentOrigin always follows the current page:
    // Save maps to SAVE and every other page to LIBRARY.
    SideEffect {
        media?.contentOrigin = if (page == AppPage.Save) OVFAnalytics.Source.SAVE else OVFAnalytics.Source.LIBRARY
    }
    val windowFocused = LocalWindowInfo.current.isWindowFocused
    // Save is not ready while its input has focus. Library is not ready while selecting, loading
    // or showing an error.
    val pageReady = when (page) {
        AppPage.Save -> !inputFocused
        AppPage.Library -> library?.selecting != true && library?.loading != true && library?.error == null
        else -> true
    }
    // idleScreen needs no preview and a focused window. idleViewer instead needs a preview with a
    // non-empty library list that MediaOverlays has reported idle.
    val idleScreen = idle && pageReady && preview == null && windowFocused
    val idleViewer = idle && preview?.library?.isNotEmpty() == true && viewerIdle
    // Home idle is only possible on Edit. Ad screens also exclude Settings, a pending update
    // notice and an open library group.
    val idleHome = page == AppPage.Edit && idleScreen
    val idleAdScreen = idleScreen && page != AppPage.Settings && update == null &&
        (page != AppPage.Library || libraryGroup == null)
    // An active editor counts as editing only before it fails or reaches sharing.
    val editing = editorState.active &&
        editorState.stage != EditorStage.FAILED && editorState.stage != EditorStage.SHARING
    // Sharing is preloaded on any idle screen or viewer, or during editing, but never on Settings
    // or while an update is pending.
    val preloadSharing = page != AppPage.Settings && update == null && (idleScreen || idleViewer || editing)
    val visitingSaveInput = page == AppPage.Save && saveState?.stage == SaveStage.INPUT
    // Published on every composition so advertising sees whether the Save input stage is on
    // screen.
    SideEffect {
        host?.advertising?.saveInputVisit = visitingSaveInput
    }
    // Re-run only when one of the three flags changes, so the host is not called on every
    // recomposition.
    LaunchedEffect(host, idleHome, idleAdScreen, preloadSharing) {
        host?.setServiceHosts(idleHome, idleAdScreen, preloadSharing)
    }
    // Neither picker is registered in inspection mode. The optic picker reports unavailability
    // through pickerFailed and passes a picked uri to the editor.
    val opticPicker = if (LocalInspectionMode.current) null else rememberOpticMediaPicker(
        onUnavailable = { media?.editor?.pickerFailed() },
        onPicked = { uri -> media?.editor?.picked(uri) },
    )
    // The document picker's result goes to the same editor.picked path as the optic picker.
    val documentPicker = if (LocalInspectionMode.current) null
    else rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        media?.editor?.picked(uri)
    }
    // A null host counts as permission-ready because only an explicit false blocks. Picking also
    // waits while an update dialog is shown or a required update exists.
    val promptsSettled = host?.automaticPermissionReady != false && !presentingUpdate && update?.required != true
    // Only an explicit false network path counts as offline, so with no host the app treats itself
    // as online.
    val offline = host?.advertising?.hasNetworkPath == false
    val hasNetwork = !offline
    val canPick = !saveBusy && !operationBusy && !editorState.active && !offline && promptsSettled
    // While preparing, the same action cancels preparation. Otherwise beginPick runs only after
    // every earlier check passes, because && short-circuits, and the picker opens only if
    // beginPick returns true.
    val pickMedia: () -> Unit = {
        if (editorState.stage == EditorStage.PREPARING) {
            media?.editor?.cancelPreparation()
        } else if (canPick && host?.storePrompts?.updates?.update?.required != true &&
            media?.editor?.beginPick() == true
        ) {
            opticPicker?.invoke()
        }
    }
    // The keyboard counts as visible whenever the IME inset has any bottom height.
    val keyboardVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // && binds tighter than ||. While save or operation work is busy, the handler is enabled but
    // goBack returns at once because idle is false, so the system back press is swallowed.
    // Otherwise back is handled only off Edit, when idle, with no preview and no update dialog.
    val backEnabled = saveBusy || operationBusy ||
        page != AppPage.Edit && idle && preview == null && !presentingUpdate

    // Re-selecting the current page does nothing. Leaving Save clears focus, hides the keyboard
    // and dismisses any saved result. Other pages move to the end, for example [Edit, Save,
    // Library] selecting Save becomes [Edit, Library, Save].
    fun selectPage(page: AppPage) {
        if (page.name == visitedTabs.last()) return
        if (visitedTabs.last() == "Save") {
            focusManager.clearFocus()
            keyboard?.hide()
            media?.save?.dismissSavedResult()
        }
        visitedTabs = if (page == AppPage.Edit) arrayListOf(page.name)
        else ArrayList(visitedTabs.filter { it != page.name }).apply { add(page.name) }
    }

    // Ignored unless idle with no preview or update dialog and something to pop. Save and Library
    // first get a chance to handle the press within their page. Only when they decline are pending
    // handoffs discarded and the top page popped.
    fun goBack() {
        if (!idle || preview != null || presentingUpdate || visitedTabs.size <= 1) return
        when (AppPage.valueOf(visitedTabs.last())) {
            AppPage.Save -> {
                // The first back press only dismisses the keyboard of a focused input.
                if (visitingSaveInput && inputFocused) {
                    focusManager.clearFocus()
                    // Focus is cleared even if the keyboard is already hidden. In that case the
                    // press continues to the page's own back step.
                    if (keyboardVisible) {
                        keyboard?.hide()
                        return
                    }
                }
                // A true result means Save stepped back inside the page, so the tab stays.
                if (media?.save?.goBackToInput() == true) return
            }
            // A true result from media.back() means the Library handled the step internally, for
            // example leaving a group.
            AppPage.Library -> if (media?.back() == true) return
            else -> Unit
        }
        MediaHandoffs.discard()
        visitedTabs = ArrayList(visitedTabs.dropLast(1))
    }

    BackHandler(backEnabled, ::goBack)
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    // Keyed on both owner and media, so the observer is re-registered when either changes and
    // removed on dispose.
    DisposableEffect(lifecycleOwner, media) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                media?.editor?.foreground()
                media?.shareForeground = true
            }
            if (event == Lifecycle.Event.ON_STOP) {
                // A configuration change is not a real trip to the background.
                if (context.activity()?.isChangingConfigurations == true) return@LifecycleEventObserver
                // On a real stop, any save is cancelled and the editor and sharing are marked as
                // backgrounded.
                media?.save?.cancel(true)
                media?.editor?.background()
                media?.shareForeground = false
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // The page shell exists only without an editor session. During a session, only the editor flow
    // and host prompts compose.
    if (editorState.session == null) {
        Surface(Modifier.fillMaxSize(), color = Paper) {
            // Collage artwork is supplied only on the Edit page with a network path. The viewport
            // passes separateArtwork, which is forwarded to EditScreen.
            AppViewport(
                Modifier.fillMaxSize().safeDrawingPadding(),
                if (page == AppPage.Edit && hasNetwork) {
                    { StudioCollage(homeModifier.fillMaxSize()) }
                } else null,
            ) { separateArtwork, _ ->
                val navigationVisible = page != AppPage.Library || libraryGroup == null
                // Navigation is hidden while a library group is open. It is disabled during busy
                // work or an active editor, and on Edit it also waits for prompts to settle.
                val navigationEnabled = !saveBusy && !operationBusy && !editorState.active &&
                    (page != AppPage.Edit || promptsSettled)
                // Handoffs are discarded only when switching to a different page. selectPage then
                // ignores a repeat selection on its own.
                val onSelect: (AppPage) -> Unit = { target ->
                    if (target != page) MediaHandoffs.discard()
                    selectPage(target)
                }
                // Each page composes inside a provider keyed by its name, which ties it to its
                // saved state in pageStates.
                val pageContent = @Composable {
                    pageStates.SaveableStateProvider(page.name) {
                        when (page) {
                            // The pick action stays enabled while preparing so it can cancel. The
                            // offline flag is raised only when there is no network and no active
                            // editor.
                            AppPage.Edit -> EditScreen(
                                pickMedia,
                                editorState.stage == EditorStage.PREPARING || media != null && canPick,
                                !hasNetwork && !editorState.active,
                                separateArtwork,
                                editorState.stage == EditorStage.PREPARING,
                                editorState.stage == EditorStage.SHARING,
                                editorState.importPercent,
                                idleHome && promptsSettled && update == null,
                                homeModifier,
                                {
                                    // Uses the same gates as pickMedia, without the
                                    // cancel-while-preparing branch. It calls beginPick(true) and
                                    // opens the document picker for any type. If no activity can
                                    // handle the intent, the failure is reported through
                                    // pickerFailed.
                                    if (canPick && host?.storePrompts?.updates?.update?.required != true && media != null) {
                                        if (media.editor.beginPick(true) && documentPicker != null) {
                                            try {
                                                documentPicker.launch(arrayOf("*/*"))
                                            } catch (_: ActivityNotFoundException) {
                                                media.editor.pickerFailed()
                                            }
                                        }
                                    }
                                },
                            )
                            // The focus callback feeds inputFocused, which pageReady and goBack
                            // read. The last callback switches to Library and refreshes the
                            // workspace.
                            AppPage.Save -> SaveScreen(
                                media,
                                { inputFocused = it },
                                ::goBack,
                                {
                                    selectPage(AppPage.Library)
                                    media?.refresh()
                                },
                            )
                            AppPage.Library -> LibraryScreen(media, ::goBack)
                            // Settings reports its modal state into settingsModal, which keeps the
                            // app from counting as idle.
                            AppPage.Settings -> SettingsScreen(media?.store, ::goBack, { settingsModal = it })
                        }
                    }
                }
                // The sidebar layout needs visible navigation plus at least 740dp width and 270dp
                // height. For example, 800x360dp uses the sidebar, while 700x380dp uses the dock
                // with compact true.
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    // Compact means shorter than 430dp and wider than tall. It affects only the
                    // dock.
                    val compact = maxHeight < 430.dp && maxWidth > maxHeight
                    if (navigationVisible && maxWidth >= 740.dp && maxHeight >= 270.dp) {
                        Row(Modifier.fillMaxSize()) {
                            NavigationSidebar(page, navigationEnabled, onSelect)
                            Box(Modifier.weight(1f).fillMaxHeight()) {
                                pageContent()
                            }
                        }
                    } else {
                        Column(Modifier.fillMaxSize()) {
                            Box(Modifier.weight(1f).fillMaxWidth()) {
                                pageContent()
                            }
                            if (navigationVisible) NavigationDock(page, navigationEnabled, compact, onSelect)
                        }
                    }
                }
            }
        }
    }
    // Overlays are composed only without an editor session. EditorFlow is always composed when
    // media exists, and it is told whether Edit is the current page.
    if (media != null) {
        if (editorState.session == null) MediaOverlays(media, { viewerIdle = it })
        EditorFlow(media.editor, editorState, page == AppPage.Edit)
    }
    if (host != null) {
        // Prompts need the host in the foreground, automatic permission ready, no ad being
        // requested or shown, and an idle screen or viewer.
        val available = host.foreground && host.automaticPermissionReady &&
            !host.advertising.requesting && !host.advertising.presentingAd && (idleScreen || idleViewer)
        // Reviews additionally require being online, prompts being allowed, no pending update, and
        // a page other than Settings.
        val canReview = available && host.advertising.online && host.advertising.allowsPrompts &&
            update == null && page != AppPage.Settings
        // Read by the review callback when it is evaluated later, so it sees the current canReview
        // rather than the value captured when the effect launched.
        val latestIdle by rememberUpdatedState(canReview)
        val contentAvailable = idle && pageReady && (preview == null || preview.library.isNotEmpty())
        // Parsed as available || (presentingUpdate && foreground). Update checks therefore keep
        // running while the dialog is up, as long as the app is in the foreground.
        val canRefresh = available || presentingUpdate && host.foreground
        // An update dialog is opened only when available. Once presentingUpdate is true it is left
        // unchanged while an update and content remain, even if available later drops. It is
        // cleared when either disappears. Update checks then run whenever refresh is allowed and
        // the app is online.
        LaunchedEffect(available, contentAvailable, canRefresh, host.advertising.online, update) {
            if (update != null && contentAvailable) {
                if (available) presentingUpdate = true
            } else {
                presentingUpdate = false
            }
            if (canRefresh && host.advertising.online) host.storePrompts.checkUpdates()
        }
        // Re-keyed on handoff generation, page and preview presence. A review is requested only
        // when allowed and a handoff is pending, and the gate lambda rechecks idleness and
        // foreground.
        LaunchedEffect(canReview, MediaHandoffs.generation, page, preview != null) {
            if (canReview && MediaHandoffs.pending) {
                host.storePrompts.requestReview { latestIdle && host.foreground }
            }
        }
        // Postponing goes to the update source's later. Opening the store goes through
        // AppLinks.rate with the host.
        if (presentingUpdate && contentAvailable && update != null) {
            StoreUpdateDialog(update, host.storePrompts.updates::later) { AppLinks.rate(host) }
        }
    }
}

/**
 * The reported flag is saved per notice version. OPENED is logged once per version, even across
 * recreation, and a new version starts unreported.
 */
@Composable
internal fun StoreUpdateDialog(notice: StoreUpdate, postpone: () -> Unit, openStore: () -> Unit) {
    var reported by rememberSaveable(notice.version) { mutableStateOf(false) }
    LaunchedEffect(notice.version) {
        if (!reported) {
            reported = true
            OVFAnalytics.log(
                OVFAnalytics.Event.UPDATE_NOTICE,
                OVFAnalytics.Outcome.OPENED,
                action = if (notice.required) OVFAnalytics.Action.REQUIRED_UPDATE else OVFAnalytics.Action.OPTIONAL_UPDATE,
            )
        }
    }

    // Logs the postpone choice before handing control to the caller's postpone.
    fun later() {
        OVFAnalytics.log(
            OVFAnalytics.Event.UPDATE_NOTICE,
            OVFAnalytics.Outcome.SELECTED,
            action = OVFAnalytics.Action.POSTPONE,
        )
        postpone()
    }

    // A required notice cannot be dismissed: dismiss requests are ignored, there is no Later
    // button, and back does not close it. Outside taps never dismiss any notice. On confirm, an
    // optional notice is postponed first, then the choice is logged and the store opened.
    AlertDialog(
        onDismissRequest = {
            if (!notice.required) later()
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (!notice.required) postpone()
                    OVFAnalytics.log(
                        OVFAnalytics.Event.UPDATE_NOTICE,
                        OVFAnalytics.Outcome.SELECTED,
                        action = OVFAnalytics.Action.OPEN_STORE,
                    )
                    openStore()
                },
            ) {
                // The store button shows for both required and optional notices.
                Text(stringResource(R.string.update_open_store))
            }
        },
        dismissButton = if (notice.required) null else ({ TextButton(onClick = ::later) { Text(stringResource(R.string.update_later)) } }),
        title = { Text(stringResource(if (notice.required) R.string.update_required else R.string.update_available)) },
        text = {
            Text(
                stringResource(
                    if (notice.required) R.string.update_required_version else R.string.update_available_version,
                    notice.version,
                ),
            )
        },
        properties = DialogProperties(dismissOnBackPress = !notice.required, dismissOnClickOutside = false),
    )
}

/**
 * Sized to its widest entry, clamped between 168dp and 280dp, and scrolls vertically when the
 * entries do not fit. The active entry gets the yellow background and 15dp vertical padding
 * instead of 9dp, so it is taller.
 */
@Composable
private fun NavigationSidebar(selected: AppPage, enabled: Boolean, onSelect: (AppPage) -> Unit) {
    Column(
        Modifier
            .width(IntrinsicSize.Max)
            .widthIn(168.dp, 280.dp)
            .fillMaxHeight()
            .verticalScroll(rememberScrollState())
            .selectableGroup()
            .padding(horizontal = 16.dp, vertical = 20.dp)
            .testTag("navigationSidebar"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Entries appear in enum declaration order, the same order the dock uses.
        AppPage.entries.forEach { entry ->
            val active = entry == selected
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clip(RoundedCornerShape(17.dp))
                    .background(if (active) StudioYellow else Paper)
                    .selectable(
                        selected = active,
                        enabled = enabled,
                        role = Role.Tab,
                        onClick = { onSelect(entry) },
                    )
                    .testTag("tab_${entry.name}")
                    .padding(horizontal = 16.dp, vertical = if (active) 15.dp else 9.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon has no content description because the adjacent title labels the tab.
                Icon(
                    painter = painterResource(entry.icon),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp).testTag("tabIcon_${entry.name}"),
                    tint = if (active) Ink else SecondaryInk,
                )
                Text(
                    stringResource(entry.title),
                    color = if (active) Ink else SecondaryInk,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * Bottom tab dock. In a compact window the labels sit beside their icons when
 * every label fits its tab, otherwise they stack beneath the icons.
 */
@Composable
private fun NavigationDock(selected: AppPage, enabled: Boolean, compact: Boolean, onSelect: (AppPage) -> Unit) {
    // Measures label widths before layout so the dock can choose between side-by-side and stacked
    // tabs.
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(
        Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The dock is capped at 480dp. Tabs share the width left after the inner box's 6dp side
        // padding, for example (360 - 12) / 4 = 87dp with four entries.
        val dockWidth = minOf(maxWidth, 480.dp)
        val tabWidth = (dockWidth - 12.dp) / AppPage.entries.size
        val labelStyle = MaterialTheme.typography.labelSmall
        // The label size is 12sp, but never more than 18dp. When a large font scale would push
        // 12sp past 18dp, the 18dp limit is used instead.
        val labelSize = with(density) { minOf(12.sp.toDp(), 18.dp).toSp() }
        val labels = AppPage.entries.map { stringResource(it.title) }
        // Side-by-side requires compact mode and every single-line semibold label fitting within
        // tabWidth minus 45dp. The reserve covers the 22dp icon, 7dp gap and 4dp padding per side,
        // with 8dp to spare. With an 87dp tab, each label must be at most 42dp wide.
        val sideBySide = compact && labels.all { label ->
            with(density) {
                measurer.measure(
                    label,
                    labelStyle.copy(fontSize = labelSize, fontWeight = FontWeight.SemiBold),
                    maxLines = 1,
                ).size.width.toDp()
            } + 45.dp <= tabWidth
        }
        // Stacked labels use 11sp, capped the same way at 18dp.
        val fontSize = if (sideBySide) labelSize else with(density) { minOf(11.sp.toDp(), 18.dp).toSp() }
        // For example, a 12dp label gives a 16.44dp line. Side-by-side then needs 40.44dp, so the
        // 54dp minimum applies; stacked needs 62.44dp, so the 64dp minimum applies.
        val lineHeight = with(density) { fontSize.toDp() } * 1.37f
        val dockHeight = if (sideBySide) maxOf(54.dp, lineHeight + 24.dp) else maxOf(64.dp, lineHeight + 46.dp)
        val tabShape = RoundedCornerShape(if (sideBySide) 16.dp else 18.dp)
        // The border is one physical pixel wide at any density.
        Surface(
            Modifier.width(dockWidth),
            shape = RoundedCornerShape(24.dp),
            color = SurfaceColor,
            shadowElevation = 1.dp,
            border = BorderStroke(with(density) { 1.toDp() }, Ink.copy(alpha = 0.07f)),
        ) {
            Box(Modifier.height(dockHeight).padding(horizontal = 6.dp).testTag("navigationDock")) {
                // The indicator slides to ordinal times tabWidth over 240ms. This matches the
                // Row's equal-weight tabs because both share the same padded width.
                val indicatorOffset by animateDpAsState(
                    selected.ordinal * tabWidth,
                    tween(240, easing = FastOutSlowInEasing),
                    label = "Selected tab",
                )
                // The +3dp offset and tabWidth - 6dp width inset the pill 3dp inside its tab, for
                // example 177dp and 81dp for ordinal 2 with 87dp tabs. The offset lambda reads the
                // animated value during placement, so the animation only re-lays out and does not
                // recompose.
                Box(
                    Modifier
                        .offset { IntOffset((indicatorOffset + 3.dp).roundToPx(), 0) }
                        .padding(vertical = 5.dp)
                        .width(tabWidth - 6.dp)
                        .fillMaxHeight()
                        .background(Ink, tabShape),
                )
                Row(Modifier.fillMaxSize().selectableGroup()) {
                    AppPage.entries.forEach { entry ->
                        val active = entry == selected
                        // Equal weights give each tab exactly tabWidth, keeping tap targets
                        // aligned with the sliding indicator.
                        val tabModifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(tabShape)
                            .selectable(
                                selected = active,
                                enabled = enabled,
                                role = Role.Tab,
                                onClick = { onSelect(entry) },
                            )
                            .testTag("tab_${entry.name}")
                        // Icon and label are built once and placed into either a Row or a Column.
                        // The active tab switches to the selected dock icon.
                        val icon = @Composable {
                            Icon(
                                painter = painterResource(if (active) entry.selectedDockIcon else entry.icon),
                                contentDescription = null,
                                modifier = Modifier.size(22.dp).testTag("tabIcon_${entry.name}"),
                                tint = if (active) StudioYellow else SecondaryInk,
                            )
                        }
                        // Auto-size steps the label down from fontSize to 80% of it, so a long
                        // label can shrink on its single line.
                        val label = @Composable {
                            Text(
                                labels[entry.ordinal],
                                color = if (active) SurfaceColor else SecondaryInk,
                                autoSize = TextAutoSize.StepBased(minFontSize = fontSize * 0.8f, maxFontSize = fontSize),
                                fontWeight = if (active) FontWeight.SemiBold else FontWeight.Medium,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                style = labelStyle,
                            )
                        }
                        // The choice follows the width check above: icon beside label when every
                        // label fits, otherwise label stacked under icon.
                        if (sideBySide) {
                            Row(
                                tabModifier.padding(horizontal = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                icon()
                                label()
                            }
                        } else {
                            Column(
                                tabModifier.padding(horizontal = 4.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                icon()
                                label()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders in inspection mode, so OVFApp gets null media and skips both pickers.
 */
@Preview
@Composable
private fun AppPreview() {
    OVFEditorTheme {
        OVFApp()
    }
}
