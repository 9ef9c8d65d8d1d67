/*
 * Hosts the photo and video editor screen on top of a shared StateHandler that every step reads
 * settings from and writes results back to. onCreate reads the state, fixes the orientation,
 * inflates the themed layout and reports the editor as ready. Saving follows one path: a length
 * check, then a worker task, then a choice of export mode, then output URI preparation and an
 * optional notification permission request, then either a broadcast render or a local save, and
 * finally onResultReady. Closing and finishing both dump the settings before releasing the
 * StateHandler, then deliver the result by broadcast when resultBroadcastAction is set and by
 * setResult otherwise.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.AndroidConfiguration
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.headless.RenderServiceDispatcher
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.utils.PermissionRequest
import ly.img.android.pesdk.ui.widgets.ConfirmPopupView
import ly.img.android.pesdk.ui.widgets.ErrorPopupView
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeUtils

open class EditorActivity : ImgLyActivity() {
    /**
     * Read only in loadContentView, so a subclass must override it before onCreate runs.
     */
    protected open var layoutResource = R.layout.imgly_activity_photo_editor

    /**
     * Assigned in loadContentView; every popup anchors here, so showing one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    private lateinit var menuState: UiStateMenu

    /**
     * Queued by onSaveClicked so that the slow export setup in internalStartExport runs off the
     * main thread.
     */
    private val startExportRunnable = object : ThreadUtils.SequencedThreadRunnable("startExport" + System.identityHashCode(null)) {
        override fun innerRun() {
            internalStartExport(stateHandler)
        }
    }
    /**
     * This list collects all Tools id's which needs to open.
     */
    private val initialTools: List<String> by lazy {
        // Built once, on first access from openForceTool, in a fixed order: trim tool, then
        // transform tool, then the main menu's initial tool. Settings changed after that first
        // access are not reflected.
        val list = ArrayList<String>()

        // If a class needed for trimming cannot be loaded, the trim step is skipped and the list
        // is still built.
        try {
            if (stateHandler.hasFeature(Feature.TRIM)) {
                // The lazy delegate means the tool is only looked up when forceTrimMode is ALWAYS
                // or IF_NEEDED.
                val initialTrimTool by lazy { TrimSettings.getInitialTool(this) }
                val trim = stateHandler[TrimSettings::class]
                if (trim.forceTrimMode === TrimSettings.ForceTrim.ALWAYS) {
                    initialTrimTool?.also { list.add(it) }
                } else if (trim.forceTrimMode === TrimSettings.ForceTrim.IF_NEEDED) {
                    initialTrimTool?.also {
                        // Example: a 90 s video with a 60 s maximum adds the trim tool, while a
                        // video of exactly 60 s does not.
                        if (stateHandler[VideoState::class].durationInNano > trim.maximumVideoLengthInNanoseconds) {
                            list.add(it)
                        }
                    }
                }
            }
        } catch (ignore: NoClassDefFoundError) {
        }
        try {
            if (stateHandler.hasFeature(Feature.TRANSFORM)) {
                val uiConfigAspect = stateHandler[UiConfigAspect::class]
                if (uiConfigAspect.forceCropMode === UiConfigAspect.ForceCrop.SHOW_TOOL_ALWAYS) {
                    list.add(UiConfigMainMenu.TRANSFORM_TOOL_ID)
                } else if (uiConfigAspect.forceCropMode === UiConfigAspect.ForceCrop.SHOW_TOOL_WHEN_CROP_UNMATCHED) {
                    // Only added when the current transform does not satisfy the forced crop.
                    if (stateHandler[TransformSettings::class.java].needForceCrop()) {
                        list.add(UiConfigMainMenu.TRANSFORM_TOOL_ID)
                    }
                }
            }
        } catch (ignore: NoClassDefFoundError) {
        }

        stateHandler[UiConfigMainMenu::class].initialTool?.also { list.add(it) }

        return@lazy list
    }

    /**
     * Index of the next entry in initialTools; openForceTool advances it by one after each tool it
     * opens.
     */
    private var initialToolRound = 0

    protected open fun onEnterMainMenu(layerListSettings: LayerListSettings) {
        // In single-tool mode the layer selection is kept, so the only tool stays bound to its
        // layer.
        if (!stateHandler[UiConfigMainMenu::class].isInSingleToolMode) {
            layerListSettings.selected = null
        }
    }
    protected open fun onAcceptClicked() {
        this.menuState.goBackwards(false)
    }
    protected open fun onCancelClicked() {
        this.menuState.goBackwards(true)
    }
    protected open fun onCloseClicked() {
        val stateHandler = stateHandler
        val uiConfigMainMenu = stateHandler[UiConfigMainMenu::class]

        if (uiConfigMainMenu.showConfirmCloseDialog) {
            // With no changes the editor closes at once, even when the confirm dialog is enabled.
            if (stateHandler.hasChanges(if (uiConfigMainMenu.isInSingleToolMode) 1 else 0)) {
                // Only a positive answer closes the editor; a negative one leaves it open.
                ConfirmPopupView(this).setListener {
                    if (it) {
                        closeEditor()
                    }
                }.show(rootView, message = getString(when (product) {
                    IMGLYProduct.VESDK -> R.string.pesdk_editor_text_closeVideoEditorAlert
                    else -> R.string.pesdk_editor_text_closeImageEditorAlert
                }))
            } else {
                closeEditor()
            }
        } else {
            closeEditor()
        }
    }

    protected open fun setScreenOrientation() {
        val orientation = stateHandler[UIConfigScreenOrientation::class]
        val screenOrientation = orientation.mode

        // The manifest orientation is captured on the first call only, before this method ever
        // changes requestedOrientation, and later calls reuse it.
        if (orientation.manifestValue == null) {
            orientation.manifestValue = requestedOrientation
            // Example: the manifest declares portrait and the settings ask for landscape, so the
            // editor throws instead of choosing one.
            if (orientation.manifestValue != null && orientation.manifestValue != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                if (screenOrientation != UIConfigScreenOrientation.Mode.MANIFEST && screenOrientation.activityInfoId != orientation.manifestValue) {
                    throw RuntimeException("You have specified an orientation in the manifest, that differs the value in the settings. Please remove the orientation from the manifest")
                }
            }
        }

        // MANIFEST mode uses the captured value and falls back to the current orientation; every
        // other mode maps to its own activityInfoId.
        val newOrientation: Int = if (screenOrientation === UIConfigScreenOrientation.Mode.MANIFEST) {
            val value = orientation.manifestValue
            @Suppress("IfThenToElvis")
            if (value != null) {
                value
            } else {
                requestedOrientation
            }
        } else {
            screenOrientation.activityInfoId
        }

        // Besides applying the settings, this undoes the SCREEN_ORIENTATION_LOCKED set by
        // onSaveClicked, because exportUriError and onResultReady call this method.
        if (newOrientation != requestedOrientation) {
            requestedOrientation = newOrientation
        }
    }

    /**
     * Posted to the main thread from the first callback of prepareOutputUri; by default it closes
     * the editor screen.
     */
    protected open fun onExportRenderingStarts() {
        finish()
    }

    open
    /**
     * onResultReady calls this before it builds the result and ignores the returned value.
     */
    fun onExportDone(result: EditorSDKResult): Boolean {
        return true
    }

    /**
     * This method export all the files to their location.
     * Initialize the export can take an undetermined time no matter arguments.
     * Therefore the export run in an own worker thread.
     */
    internal fun internalStartExport(stateHandler: StateHandler) {
        val saveState = stateHandler[EditorSaveState::class]
        var needExport = false
        // Without a broadcast action the editor decides for itself whether rendering is needed.
        if (resultBroadcastAction == null) {
            onExportStart(stateHandler)

            val saveMode = stateHandler[SaveSettings::class].outputMode
            needExport = when (saveMode) {
                OutputMode.EXPORT_ALWAYS -> true
                OutputMode.EXPORT_ONLY_SETTINGS_LIST -> false
                // EXPORT_IF_NECESSARY renders only when the save state reports operations.
                OutputMode.EXPORT_IF_NECESSARY -> saveState.hasOperations(false)
            }

            // Nothing to render, so the source comes back as both input and result with
            // hasExported false, and the method returns just below.
            if (!needExport) {
                val source = stateHandler[LoadSettings::class].source
                onResultReady(source, source, false)
            }
        }

        // With a broadcast action set, needExport stays false, yet the flow goes on because the
        // second overload dispatches on the broadcast action first.
        if (resultBroadcastAction == null && !needExport) {
            return
        }

        // The first lambda shows the start of rendering on the main thread unless the activity is
        // already finishing; the second carries the export forward.
        saveState.prepareOutputUri(this, {
            ThreadUtils.runOnMainThread {
                if (!isFinishing) {
                    this@EditorActivity.onExportRenderingStarts()
                }
            }
        }, {
            // On API 33 and above, when configured to do so, the notification permission is
            // requested, and the export proceeds the same way whichever answer comes back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                AndroidConfiguration.askNotificationPermission) {
                PermissionRequest.getPermission(ImgLyIntent.ResultDelegator(this@EditorActivity), PermissionRequest.NEEDED_EXPORT_NOTIFICATION_PERMISSION,
                    object : PermissionRequest.Response {
                        override fun permissionGranted() {
                            internalStartExport(saveState, needExport)
                        }

                        override fun permissionDenied() {
                            internalStartExport(saveState, needExport)
                        }
                    })
            } else {
                internalStartExport(saveState, needExport)
            }
        })
    }

    internal fun internalStartExport(saveState: EditorSaveState, needExport: Boolean) {
        // Broadcast mode hands the whole StateHandler to the render service; local mode reports
        // progress and saves, then reports back through onResultReady with hasExported true.
        if (resultBroadcastAction != null) {
            RenderServiceDispatcher.startExport(this,
                stateHandler, resultBroadcastAction, resultBroadcastPermission)
        } else if (needExport) {
            stateHandler[ProgressState::class].notifyExportStart()
            saveState.saveResult(this) { _, inputUri, outputUri ->
                onResultReady(inputUri, outputUri, true)
            }
        }
    }

    protected open fun exportUriError() {
        // Restoring the orientation first releases the lock set when saving started.
        setScreenOrientation()
        // While Android still allows a rationale for the write permission, a toast is enough;
        // otherwise the user is offered the app's settings page, where the permission can be
        // granted by hand.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getString(R.string.pesdk_editor_write_permission_denied), Toast.LENGTH_LONG).show()
        } else {

            ConfirmPopupView(this).setListener {
                if (it) {
                    val intent = Intent()

                    // This string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    // and the package URI opens this app's own details page.
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", packageName, null)

                    startActivity(intent)
                }
            }.show(rootView, getString(R.string.pesdk_editor_goto_settings_title), getString(R.string.pesdk_editor_goto_settings_message),
                   getString(R.string.pesdk_editor_goto_settings_ok), getString(R.string.pesdk_editor_goto_settings_cancel))
        }
    }

    protected open fun onSaveClicked() {
        try {
            // The orientation is locked and the task queued only after the length check passes; if
            // a needed class cannot be loaded, the click does nothing.
            if (checkIfExportCanStart()) {
                /*
                 * Lock the current orientation while the export runs
                 */
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                ThreadUtils.getWorker().addTask(startExportRunnable)
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }

    /**
     * This checks if export can start.
     *
     * @return true if the export can start good.
     */
    private fun checkIfExportCanStart(): Boolean {
        // Only video sources have a minimum length. Example: a 2 s trim with a 3 s minimum blocks
        // the export.
        if (stateHandler[LoadState::class].sourceType === LoadState.SourceType.VIDEO) {
            val trimSettings = stateHandler[TrimSettings::class]
            val currentTrimDurationInNanoseconds = trimSettings.trimDurationInNanoseconds
            if (currentTrimDurationInNanoseconds < trimSettings.minimalVideoLengthInNanoseconds) {
                // If the source itself is too short, that error popup is shown instead, and the
                // composition prompt is skipped.
                if (!showContentToShortError(false)) {
                    ConfirmPopupView(this).setListener {
                        if (it) {
                            // Confirming opens the composition tool, so clips can be added until
                            // the minimum is reached.
                            menuState.openMainTool("imgly_tool_composition")
                        }
                    }.show(rootView,
                           getString(R.string.pesdk_editor_title_compositionTooShort),
                           getString(R.string.pesdk_editor_text_compositionTooShort,
                                     TimeUtils.convertDurationInText(trimSettings.minimalVideoLengthInNanoseconds, TimeUnit.NANOSECONDS)),
                           getString(R.string.pesdk_editor_compositionToShort_ok),
                           getString(R.string.pesdk_editor_compositionToShort_cancel)
                    )
                }
                return false
            }
        }
        return true
    }

    open fun onExportStart(stateHandler: StateHandler) {
    }

    open fun onResultReady(inputUri: Uri?, resultUri: Uri?, hasExported: Boolean) {

        // An anonymous runnable is built and invoked at once; the actual result work is then
        // posted to the main thread.
        object : ThreadUtils.SequencedThreadRunnable("OnResultSaving" +
            System.identityHashCode(null)) {
            override fun innerRun() {
                if (hasExported) {
                    // Pairs with the acquire in onResume and gives up the low-priority encoding
                    // hold once the output exists.
                    RoxSaveOperation.releaseLowPriorityBackgroundEncoding()
                }

                ThreadUtils.runOnMainThread {
                    setScreenOrientation()

                    // A finishing activity delivers no second result.
                    if (!isFinishing) {
                        onExportDone(EditorSDKResult(inputUri, resultUri, product, stateHandler))
                        // The status tells a rendered output apart from the unchanged source that
                        // is handed back.
                        val builder = EditorSDKResult.Builder(if (hasExported) EditorSDKResult.Status.EXPORT_DONE else EditorSDKResult.Status.DONE_WITHOUT_EXPORT).apply {
                            setProduct(stateHandler.product)
                            setSourceUri(inputUri)
                            setResultUri(resultUri)
                            setSettingsList(stateHandler.createSettingsListDump())
                        }
                        // The release comes after createSettingsListDump above, so the dump still
                        // reads live state.
                        stateHandler.release()
                        setResult(builder)
                        finish()
                    }
                }
            }
        }.invoke()
    }

    private fun closeEditor() {
        val stateHandler = stateHandler
        // A cancelled result still carries the original source and the current settings, dumped
        // before the release below.
        val builder = EditorSDKResult.Builder(EditorSDKResult.Status.CANCELED)
            .setProduct(stateHandler.product)
            .setSourceUri(stateHandler[LoadSettings::class].source)
            .setSettingsList(stateHandler.createSettingsListDump())

        stateHandler.release()

        setResult(builder)

        finish()
    }

    protected open fun openForceTool() {
        if (!stateHandler[UiConfigMainMenu::class].isInSingleToolMode) {
            // Each call opens the next queued tool; once the index passes the end of the list,
            // nothing happens. Single-tool mode never opens them.
            initialTools.getOrNull(initialToolRound)?.also {
                menuState.openMainTool(it)
                initialToolRound++
            }
        }
    }

    open fun loadContentView() {
        // The theme must be set before setContentView so that the inflated views use it.
        setTheme(stateHandler[UiConfigTheme::class].theme)
        stateHandler[LayerListSettings::class].initBackground()
        setContentView(layoutResource)
        // Falls back to the window's decor view when the layout has no rootView, so popups always
        // have an anchor.
        rootView = findViewById<View>(R.id.rootView) ?: window.decorView
        menuState = stateHandler[UiStateMenu::class]
        // Unregistered in onDestroy; the pair keeps settings events from reaching a destroyed
        // activity.
        stateHandler.registerSettingsEventListener(this)
    }

    /**
     * Returns true, if the popup should show
     */
    open
    fun showContentToShortError(closeEditor: Boolean): Boolean {
        // Only video sources that load successfully are checked. Example: a 2 s video with a 3 s
        // minimum leads to the popup and returns true.
        if (product === IMGLYProduct.VESDK && !stateHandler[LoadState::class].isSourceTypeUnsupported) {
            val trimSettings = stateHandler[TrimSettings::class]
            if (stateHandler[VideoState::class].durationInNano < trimSettings.minimalVideoLengthInNanoseconds) {

                try {
                    val comp = stateHandler[UiConfigComposition::class]
                    // When the composition feature allows adding clips, a short video can still be
                    // extended, so the method returns false without a popup.
                    if (stateHandler.hasFeature(Feature.COMPOSITION) && comp.allowAddVideoClips)
                    return false
                } catch (ignore: NoClassDefFoundError) {
                }

                // Confirming the error popup closes the editor with a cancelled result.
                ErrorPopupView(this).setListener {
                    if (it) {
                        closeEditor()
                    }
                }.show(getString(R.string.pesdk_editor_title_videoTooShortAlert),
                       getString(R.string.pesdk_editor_text_videoTooShortAlert, TimeUtils.convertDurationInText(trimSettings.minimalVideoLengthInNanoseconds, TimeUnit.NANOSECONDS)),
                       rootView)

                return true
            }
        }
        return false
    }

    open fun showLoadingErrorDialogIfNecessary() {
        // Confirming closes the editor and returns a cancelled result to the caller.
        ErrorPopupView(this).setListener {
            if (it) {
                closeEditor()
            }
        }.show(getString(R.string.pesdk_editor_title_somethingWentWrongAlert), getString(R.string.pesdk_editor_text_somethingWentWrongAlert), rootView)
    }

    open fun onSourceInfoReady() {
        // Checks the video length as soon as the source details are known, so a source that is too
        // short is reported before any editing.
        showContentToShortError(true)
    }

    open fun setResult(result: EditorSDKResult.Builder) {
        val resultBroadcastAction = resultBroadcastAction
        // Broadcast mode sends the result intent, guarded by resultBroadcastPermission, instead of
        // setting an activity result.
        if (resultBroadcastAction != null) {
            val intent = result.intent
            intent.action = resultBroadcastAction
            sendBroadcast(intent, resultBroadcastPermission)
        } else {
            when (result.status) {
                EditorSDKResult.Status.CANCELED -> setResult(Activity.RESULT_CANCELED, result.intent)
                // Both success statuses map to RESULT_OK; any other status sets no result.
                EditorSDKResult.Status.EXPORT_DONE, EditorSDKResult.Status.DONE_WITHOUT_EXPORT -> setResult(Activity.RESULT_OK, result.intent)
                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The state must be read first, since setScreenOrientation and loadContentView both read
        // it, and the orientation is applied before super.onCreate.
        readStateHandler(savedInstanceState)

        setScreenOrientation()

        super.onCreate(savedInstanceState)

        loadContentView()

        // When an instance is kept across a configuration change, the ready call is skipped on
        // re-creation.
        if (lastCustomNonConfigurationInstance == null) {
            stateHandler[EditorShowState::class].callReady()
        }
    }

    override fun onBackPressed() {
        // An open popup takes the back press first.
        if (!ConfirmPopupView.onBackPressed(rootView)) {
            val id = menuState.currentPanelData.id
            // On the ground tool, back means closing the editor; in any other tool it cancels when
            // the tool allows it and accepts otherwise.
            if (id == menuState.groundToolId) {
                menuState.notifyCloseClicked()
            } else {
                if (menuState.currentTool.isCancelable) {
                    menuState.notifyCancelClicked()
                } else {
                    menuState.notifyAcceptClicked()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the release in onPause and in onResultReady.
        RoxSaveOperation.acquireLowPriorityBackgroundEncoding()

        try {
            // Any failure of the smart sticker provider is ignored, so pausing and resuming never
            // crash over it.
            stateHandler[SmartStickerConfig::class].startProvider()
        } catch (ignore: NoClassDefFoundError) {
        } catch (e: Exception) {
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets PermissionRequest call back the notification permission
        // request made during export.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPause() {
        super.onPause()

        try {
            stateHandler[SmartStickerConfig::class].stopProvider()
        } catch (ignore: NoClassDefFoundError) {
        } catch (e: Exception) {
        }

        RoxSaveOperation.releaseLowPriorityBackgroundEncoding()
    }

    override fun onDestroy() {
        // Mirrors the registration in loadContentView and runs before the superclass tears down.
        stateHandler.unregisterSettingsEventListener(this)
        super.onDestroy()
    }
}
