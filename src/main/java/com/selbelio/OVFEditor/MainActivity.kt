/*
 * Hosts the Compose app and ties its services to the activity lifecycle, exposing as Compose state
 * what the UI reads. Advertising runs from onCreate to onDestroy, and the store updates hear start
 * and stop. Foreground and notification permission are refreshed on resume and pause. A fresh
 * creation plays a short scale-up, and the guide is shown over the app until it is finished. After
 * that, the notification permission is asked once, and automaticPermissionReady turns true only
 * when neither the guide nor that request is pending.
 */
package com.selbelio.OVFEditor

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import com.selbelio.OVFEditor.services.Advertising
import com.selbelio.OVFEditor.services.AppLinks
import com.selbelio.OVFEditor.services.GuideStage
import com.selbelio.OVFEditor.services.Introduction
import com.selbelio.OVFEditor.services.Notifications
import com.selbelio.OVFEditor.services.OVFApplication
import com.selbelio.OVFEditor.services.StorePrompts
import com.selbelio.OVFEditor.ui.OVFApp
import com.selbelio.OVFEditor.ui.QuickGuide
import com.selbelio.OVFEditor.ui.theme.OVFEditorTheme

/** The activity that hosts the app, for the screens that use its services. */
val LocalHostActivity = staticCompositionLocalOf<MainActivity?> { null }

/** The home page grows into place when the app starts. */
class LaunchTransition {
    /**
     * Animated to 1 by the launch effect in onCreate; because it is state, its readers recompose
     * on each frame.
     */
    var homeScale by mutableFloatStateOf(0.94f)
}

class MainActivity : ComponentActivity() {
    lateinit var advertising: Advertising
        private set
    lateinit var storePrompts: StorePrompts
        private set
    private lateinit var introduction: Introduction

    var launchTransition by mutableStateOf<LaunchTransition?>(null)
        private set

    /** No automatic prompt (the guide, the notification permission) is up or due. */
    var automaticPermissionReady by mutableStateOf(false)
        private set
    var foreground by mutableStateOf(false)
        private set
    var notificationsAllowed by mutableStateOf(false)
        private set
    /**
     * Starts as COMPLETE, and onCreate then loads the stored stage; any other stage keeps the
     * guide on screen.
     */
    private var guideStage by mutableStateOf(GuideStage.COMPLETE)

    /**
     * The result callback marks the permission as asked and counts it as allowed only if it was
     * granted and Notifications agrees. It then resyncs the registration and releases the prompt
     * block.
     */
    private val notificationPermission = activityResultRegistry.register(
        "notifications",
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        Notifications.markAsked(this)
        notificationsAllowed = granted && Notifications.allowed(this)
        Notifications.syncRegistration(this)
        automaticPermissionReady = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        introduction = Introduction(this)
        guideStage = introduction.stage
        storePrompts = StorePrompts(this)
        advertising = Advertising(this)
        advertising.start()
        notificationsAllowed = Notifications.allowed(this)
        if (savedInstanceState == null) launchTransition = LaunchTransition()
        // If the guide is done, the ask happens now; otherwise it waits for the guide's onFinish.
        if (guideStage == GuideStage.COMPLETE) askNotificationsOnce()
        setContent {
            OVFEditorTheme {
                CompositionLocalProvider(LocalHostActivity provides this) {
                    // Keyed on the transition object, so the effect runs once. It animates
                    // homeScale from its start to 1 over 360 ms, writing each frame into the
                    // state, then clears launchTransition, which removes the effect.
                    launchTransition?.let { transition ->
                        LaunchedEffect(transition) {
                            Animatable(transition.homeScale).animateTo(1f, tween(360)) { transition.homeScale = value }
                            launchTransition = null
                        }
                    }
                    OVFApp()
                    if (guideStage != GuideStage.COMPLETE) {
                        QuickGuide(
                            initial = guideStage,
                            returning = introduction.returning,
                            replay = false,
                            onStage = introduction::move,
                            onFinish = { skipped ->
                                introduction.finish(skipped)
                                guideStage = GuideStage.COMPLETE
                                askNotificationsOnce()
                            },
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        (application as OVFApplication).storeUpdates.hostStarted()
    }

    override fun onResume() {
        super.onResume()
        foreground = true
        // Permission can change outside the app, so each resume re-reads it and resyncs the
        // registration.
        notificationsAllowed = Notifications.allowed(this)
        Notifications.syncRegistration(this)
    }

    override fun onPause() {
        foreground = false
        super.onPause()
    }

    /**
     * isChangingConfigurations tells the store updates whether this stop is only for a
     * configuration change.
     */
    override fun onStop() {
        (application as OVFApplication).storeUpdates.hostStopped(isChangingConfigurations)
        super.onStop()
    }

    override fun onDestroy() {
        advertising.stop()
        super.onDestroy()
    }

    /** Which screens are idle enough for ads: the home page, a page with ads, or one to share from. */
    fun setServiceHosts(home: Boolean, adScreen: Boolean, preloadSharing: Boolean) {
        advertising.setHosts(home, adScreen, preloadSharing)
    }

    /** Asks for the notification permission, or opens the system settings once it was refused. */
    fun openNotificationPreferences() {
        // On Android 13 and later without permission, it asks when the app has never asked or when
        // a rationale would still be shown. On older versions, when permission is already allowed,
        // or when it was asked before with no rationale, it opens the settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationsAllowed &&
            (!Notifications.asked(this) || shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            AppLinks.notificationSettings(this)
        }
    }

    // After the guide, the app asks once for the notification permission.
    private fun askNotificationsOnce() {
        // Asks only on Android 13 and later when permission is not allowed and was never asked,
        // holding automaticPermissionReady false until the result arrives; in any other case
        // prompts are clear at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationsAllowed && !Notifications.asked(this)) {
            automaticPermissionReady = false
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            automaticPermissionReady = true
        }
    }
}
