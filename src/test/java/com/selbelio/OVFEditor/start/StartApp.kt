package com.selbelio.OVFEditor.start

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Density
import androidx.navigationevent.NavigationEventDispatcher
import androidx.navigationevent.NavigationEventDispatcherOwner
import androidx.navigationevent.NavigationEventInput
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import org.jetbrains.skia.EncodedImageFormat
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowStatFs
import java.awt.EventQueue
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlin.system.exitProcess

/**
 * The start command: starts the app as Android would (the Application, then the launcher activity
 * of the manifest) under Robolectric, draws the activity's Compose content off-screen, applies the
 * steps of a file, and writes a PNG of the screen after each step.
 *
 *     StartApp [steps.txt] [outdir]    (or -Dovf.steps=steps.txt -Dovf.out=outdir)
 *
 * Steps, one a line (# starts a comment):
 *     tap <text>        taps the node showing the text (or whose description it is)
 *     tap #<tag>        taps the node with the test tag
 *     type <text>       types into the focused text field
 *     type #<tag> <text> types into the text field with the test tag
 *     back              presses Back (the topmost dialog or sheet gets it first, as on Android)
 *     wait <ms>         lets the app run for that long
 *     allow / deny      answers the pending permission request
 *     pick <file>...    answers the open picker with these files (none: the picker is closed)
 *     copy <text>       puts the text on Android's clipboard, as another app would
 *     scroll <px>       scrolls the topmost scrollable node by that many pixels (negative: back up), as a swipe
 *                       would, and lets it settle
 */
fun main(args: Array<String>) {
    System.setProperty("ovf.steps", args.getOrNull(0) ?: System.getProperty("ovf.steps", ""))
    System.setProperty("ovf.out", args.getOrNull(1) ?: System.getProperty("ovf.out", "start-out"))
    val result = JUnitCore.runClasses(StartSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartSession {
    @Test
    fun run() {
        val out = File(System.getProperty("ovf.out", "start-out")).apply { mkdirs() }
        val steps = System.getProperty("ovf.steps").orEmpty().takeIf { it.isNotEmpty() }
            ?.let { File(it).readLines() }.orEmpty()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        val screen = AppScreen.start()
        var shot = 0
        fun snapshot(step: String) {
            val name = "%02d-%s.png".format(shot++, step.replace(Regex("[^A-Za-z0-9]+"), "_").trim('_').take(40))
            File(out, name).writeBytes(screen.png())
            println("Wrote ${File(out, name).path}")
        }
        screen.run(1_500)
        snapshot("start")
        for (step in steps) {
            screen.apply(step)
            screen.run(1_000)
            snapshot(step)
        }
        screen.close()
    }
}

/** The app's launcher activity as Android starts it, drawn off-screen, with the steps a user takes. */
class AppScreen private constructor(private val controller: ActivityController<Activity>) {
    private var activity by mutableStateOf(controller.get() as ComponentActivity)
    private val scene: ImageComposeScene
    private val dialogBack = DialogBack()
    private var clock = 0L

    init {
        val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics
        scene = ImageComposeScene(metrics.widthPixels, metrics.heightPixels, Density(metrics.density)) {
            CompositionLocalProvider(LocalNavigationEventDispatcherOwner provides dialogBack) {
                activity.let { host -> key(host) { host.content?.invoke() } }
            }
        }
    }

    val current: Activity get() = controller.get()

    fun apply(step: String) {
        val verb = step.substringBefore(' ')
        val rest = step.substringAfter(' ', "")
        when (verb) {
            "tap" -> tap(find(rest) ?: error("No node for \"$rest\" among ${texts()}"))
            "type" -> {
                val target = if (rest.startsWith("#")) find(rest.substringBefore(' ')) else focused()
                val text = if (rest.startsWith("#")) rest.substringAfter(' ', "") else rest
                val action = target?.config?.getOrNull(SemanticsActions.SetText)?.action
                    ?: error("No text field for \"$step\"")
                action(AnnotatedString(text))
            }
            "back" -> back()
            "wait" -> run(rest.toLong())
            "allow", "deny" -> answerPermission(verb == "allow")
            "pick" -> pick(rest.split(' ').filter { it.isNotEmpty() })
            "copy" -> RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
                .setPrimaryClip(ClipData.newPlainText("", rest))
            "scroll" -> nodes().lastOrNull { SemanticsActions.ScrollBy in it.config }?.config?.get(SemanticsActions.ScrollBy)
                ?.action?.invoke(0f, rest.toFloat())?.also { run(1_000) } ?: error("Nothing scrolls")
            else -> error("Unknown step \"$step\"")
        }
        run(100)
        // As Android does when the app's locales change, the activity is made again in them.
        val app = RuntimeEnvironment.getApplication().resources.configuration
        if (app.locales != controller.get().resources.configuration.locales) {
            controller.configurationChange(Configuration(app))
            run(100)
        }
        if (controller.get() !== activity) activity = controller.get() as ComponentActivity
    }

    /** Back goes to the focused window first: an open dialog (a layer over the page) closes, else the activity gets it. */
    private fun back() {
        if (dialogBack.enabled) dialogBack.back() else controller.get().onBackPressed()
    }

    /** Back as the scene's dialogs and sheets receive it: they handle it on the navigation events of their owner. */
    private class DialogBack : NavigationEventInput(), NavigationEventDispatcherOwner {
        override val navigationEventDispatcher = NavigationEventDispatcher().also { it.addInput(this) }
        var enabled = false
        override fun onHasEnabledHandlersChanged(hasEnabledHandlers: Boolean) {
            enabled = hasEnabledHandlers
        }
        fun back() = dispatchOnBackCompleted()
    }

    /** Answers the picker that the app opened last with [paths], as the system picker would. */
    private fun pick(paths: List<String>) {
        val host = controller.get()
        // Permission requests and plain starts (request code -1) are recorded too; the picker is none of them.
        val request = generateSequence { shadowOf(host).nextStartedActivityForResult }
            .firstOrNull { it.requestCode >= 0 && it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
            ?: error("No picker is open")
        val uris = paths.map { Uri.fromFile(File(it).absoluteFile) }
        val result = Intent()
        uris.firstOrNull()?.let { first ->
            result.data = first
            result.clipData = ClipData.newRawUri("", first).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        shadowOf(host).receiveResult(request.intent, if (uris.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
    }

    private fun answerPermission(granted: Boolean) {
        val host = controller.get()
        val request = shadowOf(host).lastRequestedPermission ?: error("No permission request is pending")
        request.requestedPermissions.forEach {
            if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(it)
            else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(it)
        }
        host.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) {
                if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            },
        )
    }

    // Every drawn layer (the page, dialogs, sheets), topmost last.
    private fun nodes(): List<SemanticsNode> = scene.semanticsOwners.flatMap { owner ->
        val all = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all += node
            node.children.forEach(::walk)
        }
        walk(owner.unmergedRootSemanticsNode)
        all
    }

    /** The node with the test tag (`#tag`), or showing the text (or described by it). */
    fun find(query: String): SemanticsNode? {
        val candidates = nodes()
        return if (query.startsWith("#")) {
            candidates.lastOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == query.drop(1) }
        } else {
            candidates.lastOrNull { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == query } == true ||
                    node.config.getOrNull(SemanticsProperties.EditableText)?.text == query ||
                    node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(query) == true
            } ?: candidates.lastOrNull { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(query) } == true
            }
        }
    }

    private fun texts(): List<String> =
        nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun focused(): SemanticsNode? =
        nodes().lastOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }

    private fun tap(node: SemanticsNode) {
        val center = node.boundsInWindow.center
        send(PointerEventType.Press, center)
        run(50)
        send(PointerEventType.Release, center)
    }

    private fun send(type: PointerEventType, position: Offset) {
        withEventThreadHeld { scene.sendPointerEvent(type, position, timeMillis = clock / 1_000_000, type = PointerType.Touch) }
    }

    /** Lets the app run: the main looper's messages, background work, and frames at 60 per second. */
    fun run(millis: Long) {
        var left = millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(2)
            clock += 16_000_000L
            withEventThreadHeld { scene.render(clock).close() }
            left -= 16
        } while (left > 0)
    }

    fun png(): ByteArray = withEventThreadHeld { scene.render(clock).use { it.encodeToData(EncodedImageFormat.PNG)!!.bytes } }

    /**
     * Compose's desktop scene runs its layout-rectangle callbacks on the AWT event thread. The scene
     * is laid out here while that thread waits, so both never change the layout's records at once.
     */
    private fun <T> withEventThreadHeld(block: () -> T): T {
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        EventQueue.invokeLater { held.countDown(); release.await() }
        held.await()
        try {
            return block()
        } finally {
            release.countDown()
        }
    }

    fun close() = scene.close()

    companion object {
        /** Starts the Application and the manifest's launcher activity, as Android does. */
        fun start(): AppScreen {
            val app = RuntimeEnvironment.getApplication()
            // The storage figures of the file system that holds the app's files, as a device reports them.
            val disk = app.filesDir
            val block = ShadowStatFs.BLOCK_SIZE
            ShadowStatFs.registerStats(disk, (disk.totalSpace / block).toInt(), (disk.freeSpace / block).toInt(), (disk.usableSpace / block).toInt())
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("The manifest names no launcher activity")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(launcher.component!!.className) as Class<Activity>
            return AppScreen(Robolectric.buildActivity(type, launcher).setup())
        }
    }
}
