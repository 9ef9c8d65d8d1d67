/*
 * Wraps an Intent that carries a SettingsList, stored in a nested Bundle, and starts the target
 * activity, asking for runtime permissions first when needed. Launches from an Activity, a
 * platform Fragment or an AndroidX Fragment all go through a ResultDelegator, which forwards start
 * and permission calls to whichever host it holds. It also passes grant and deny results back to
 * the host when the host implements PermissionRequest.Response. Before checking, requested
 * permissions are cut down to the ones declared in the manifest. The wrapper is Parcelable by
 * writing only its Intent, and reading it back yields the private AbstractBreak subclass.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmStatic
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.operator.headless.RenderServiceDispatcher
import ly.img.android.pesdk.ui.utils.PermissionRequest

/**
 * This class is the base of all specific intent wrapper. It handles the injecting,
 * and extracting of [SettingsList] from and form a intent.

 * @suppress
 */
@Suppress("DEPRECATION")
abstract class ImgLyIntent protected constructor(protected var intent: Intent) : Parcelable {

    /**
     * The activityClass argument is ignored, so the given intent keeps whatever component it
     * already names.
     */
    @Deprecated("")
    protected constructor(intent: Intent, activityClass: Class<out Activity>) : this(intent)

    /**
     * Builds a new explicit Intent aimed at activityClass, using the activity as the package
     * context.
     */
    protected constructor(activity: Activity, activityClass: Class<out Activity>)
            : this(Intent(activity, activityClass))

    /**
     * Reads back the Intent stored by writeToParcel; the non-null assertion throws if the parcel
     * held null at that position.
     */
    protected constructor(parcel: Parcel)
            : this(parcel.readParcelable(Intent::class.java.classLoader)!!)

    abstract fun startActivityForResult(context: Activity, resultId: Int)
    abstract fun startActivityForResult(context: Fragment, resultId: Int)

    /**
     * This function sets the [SettingsList].
     *
     * @param settingsList the SettingsList to store in the intent
     * @return itself
     */
    protected open fun setSettingsList(settingsList: SettingsList): ImgLyIntent {
        intent.removeExtra(Extra.SETTINGS_LIST.name)
        // The SettingsList is nested inside a Bundle under BUNDLE_EXTRA instead of being put on
        // the intent directly. unwrapBundle reads that same key, so a subclass that overrides one
        // of the pair must override the other to match.
        intent.putExtra(Extra.SETTINGS_LIST.name, wrapBundle(settingsList))
        return this
    }

    protected open fun wrapBundle(parcelable: Parcelable): Bundle {
        return Bundle().apply {
            putParcelable(BUNDLE_EXTRA, parcelable)
        }
    }

    /**
     * Yields null when the bundle is absent or has nothing under BUNDLE_EXTRA.
     */
    protected open fun unwrapBundle(bundle: Bundle?): SettingsList? =
        bundle?.getParcelable(BUNDLE_EXTRA)

    /**
     * @suppress
     * This function extract a [SettingsList] from a intent.
     *
     * @return an SettingsList
     */
    open fun internal_getSettingsList(): SettingsList {
        // The null from unwrapBundle becomes a RuntimeException, so calling this before
        // setSettingsList fails.
        return unwrapBundle(intent.getBundleExtra(Extra.SETTINGS_LIST.name))
                ?: throw RuntimeException(
                        "Editor Started without Intent, please use CameraPreviewBuilder or PhotoEditorBuilder")
    }

    /**
     * The constant's name, "SETTINGS_LIST", is used as the intent extra key.
     */
    protected enum class Extra {
        SETTINGS_LIST;
    }

    /**
     * Null until startActivityForBroadcast stores a receiver name in the intent.
     */
    open val broadcastName: String?
        get() = intent.getStringExtra(BROADCAST_NAME)

    open val broadcastPermissionName: String?
        get() = intent.getStringExtra(BROADCAST_PERMISSION_NAME)

    /**
     * Each public overload only wraps its host in a ResultDelegator, so all three host types share
     * one permission-then-launch path.
     */
    open fun startActivityForResult(context: Activity, resultId: Int, permissions: Array<String>) {
        val delegator = ResultDelegator(context)
        startActivityForResult(delegator, resultId, permissions)
    }

    open fun startActivityForResult(context: Fragment, resultId: Int, permissions: Array<String>) {
        val delegator = ResultDelegator(context)
        startActivityForResult(delegator, resultId, permissions)
    }

    open fun startActivityForResult(context: androidx.fragment.app.Fragment, resultId: Int, permissions: Array<String>) {
        val delegator = ResultDelegator(context)
        startActivityForResult(delegator, resultId, permissions)
    }

    @Deprecated("Use WorkManger with DocumentRenderWorker instead.")
    open fun startActivityForBroadcast(context: Activity, broadcastReceiverName: String, permissions: Array<String>) {
        val delegator = ResultDelegator(context)
        startActivityForBroadcast(delegator, broadcastReceiverName, permissions)
    }

    @Deprecated("Use WorkManger with DocumentRenderWorker instead.")
    open fun startActivityForBroadcast(context: Fragment, broadcastReceiverName: String, permissions: Array<String>) {
        val delegator = ResultDelegator(context)
        startActivityForBroadcast(delegator, broadcastReceiverName, permissions)
    }

    @Deprecated("Use WorkManger with DocumentRenderWorker instead.")
    open fun startActivityForBroadcast(context: androidx.fragment.app.Fragment, broadcastReceiverName: String, permissions: Array<String>) {
        val delegator = ResultDelegator(context)
        startActivityForBroadcast(delegator, broadcastReceiverName, permissions)
    }

    /**
     * Only manifest-declared permissions are checked. If they are all held, the activity starts at
     * once; if not, the launch waits for the asynchronous permission callback.
     */
    protected fun startActivityForResult(delegator: ResultDelegator, resultId: Int, permissions: Array<String>) {
        val filteredPermissions = filterByManifestPermission(delegator.context, permissions)

        if (PermissionRequest.hasAllPermission(delegator.context, filteredPermissions)) {
            delegator.startActivityForResult(intent, resultId)
        } else {
            PermissionRequest.getPermission(delegator,
                    filteredPermissions,
                    object : PermissionRequest.Response {
                        override fun permissionGranted() {
                            // The activity is started before the host's own callback is notified
                            // of the grant; on denial it is never started.
                            delegator.startActivityForResult(intent, resultId)
                            delegator.permissionGranted()
                        }

                        override fun permissionDenied() {
                            delegator.permissionDenied()
                        }
                    })
        }
    }

    @Deprecated("Use WorkManger with DocumentRenderWorker instead.")
    protected fun startActivityForBroadcast(delegator: ResultDelegator, broadcastReceiverName: String, permissions: Array<String>) {
        val filteredPermissions = ImgLyIntent.filterByManifestPermission(delegator.context, permissions)

        RenderServiceDispatcher.errorIfUnavailable()
        intent.putExtra(BROADCAST_NAME, broadcastReceiverName)

        // A permission name already present in the intent is kept, so the lookup below only runs
        // when none was set earlier.
        if (!intent.hasExtra(BROADCAST_PERMISSION_NAME)) {
            intent.putExtra(BROADCAST_PERMISSION_NAME,
                    RenderServiceDispatcher.getBroadcastPermissionForReceiver(delegator.context, broadcastReceiverName))
        }

        if (PermissionRequest.hasAllPermission(delegator.context, filteredPermissions)) {
            // Started without a request code, so the host gets no onActivityResult for this
            // launch.
            delegator.startActivity(intent)
        } else {
            PermissionRequest.getPermission(delegator,
                    filteredPermissions,
                    object : PermissionRequest.Response {
                        override fun permissionGranted() {
                            delegator.startActivity(intent)
                            delegator.permissionGranted()
                        }

                        override fun permissionDenied() {
                            delegator.permissionDenied()
                        }
                    })
        }
    }

    /**
     * Each constructor sets exactly one of the three host fields and leaves the other two null.
     * The callback is the host itself if it implements PermissionRequest.Response; for fragments
     * it falls back to the hosting activity; otherwise it is null. When it is null,
     * permissionGranted and permissionDenied do nothing and return null.
     */
    class ResultDelegator {
        private val activity: Activity?
        private val fragment: Fragment?
        private val androidXFragment: androidx.fragment.app.Fragment?
        private val callback: PermissionRequest.Response?

        constructor(activity: Activity) {
            this.activity = activity
            fragment = null
            androidXFragment = null
            callback = activity as? PermissionRequest.Response
        }

        constructor(fragment: androidx.fragment.app.Fragment) {
            activity = null
            this.fragment = null
            androidXFragment = fragment
            callback = fragment as? PermissionRequest.Response
                    ?: fragment.activity as? PermissionRequest.Response
        }

        constructor(fragment: Fragment) {
            activity = null
            androidXFragment = null
            this.fragment = fragment
            callback = fragment as? PermissionRequest.Response
                    ?: fragment.activity as? PermissionRequest.Response
        }

        /**
         * A non-null host's call returns Unit, which is non-null and ends the elvis chain. The
         * androidXFragment assertion is therefore only reached when the other two fields are null,
         * which only the AndroidX constructor leaves.
         */
        fun requestPermissions(permissions: Array<out String>, requestCode: Int) {
            activity?.requestPermissions(permissions, requestCode)
                    ?: fragment?.requestPermissions(permissions, requestCode)
                    ?: androidXFragment!!.requestPermissions(permissions, requestCode)
        }

        fun startActivityForResult(intent: Intent, resultId: Int) {
            activity?.startActivityForResult(intent, resultId)
                    ?: fragment?.startActivityForResult(intent, resultId)
                    ?: androidXFragment!!.startActivityForResult(intent, resultId)
        }

        fun startActivity(intent: Intent) {
            activity?.startActivity(intent)
                    ?: fragment?.startActivity(intent)
                    ?: androidXFragment!!.startActivity(intent)
        }

        /**
         * Returns whichever host object this delegator was built with.
         */
        fun raw(): Any {
            return activity ?: fragment ?: androidXFragment!!
        }

        fun permissionGranted(): Unit? {
            return callback?.permissionGranted()
        }

        fun permissionDenied(): Unit? {
            return callback?.permissionDenied()
        }

        /**
         * For either fragment type this is the fragment's activity. A fragment that is not
         * attached to an activity makes this throw NullPointerException.
         */
        val context: Context
            get() = activity ?: fragment?.activity ?: androidXFragment!!.activity!!
    }

    companion object {

        /**
         * Key inside the wrapping Bundle under which setSettingsList stores the SettingsList.
         */
        const val BUNDLE_EXTRA = "BUNDLE"

        const val BROADCAST_NAME = "BROADCAST_NAME"

        const val BROADCAST_PERMISSION_NAME = "BROADCAST_PERMISSION"

        /**
         * Legacy result keys, kept as aliases that forward to EditorSDKResult.LegacySupport.
         */
        @Suppress("DEPRECATION")
        @Deprecated("Wrap your intent with EditorSDKResult(intent) instead.")
        val SETTINGS_LIST = EditorSDKResult.LegacySupport.SETTINGS_LIST

        @Suppress("DEPRECATION")
        @Deprecated("Wrap your intent with EditorSDKResult(intent) instead.")
        val SOURCE_IMAGE_URI = EditorSDKResult.LegacySupport.SOURCE_IMAGE_URI

        @Suppress("DEPRECATION")
        @Deprecated("Wrap your intent with EditorSDKResult(intent) instead.")
        val RESULT_IMAGE_URI = EditorSDKResult.LegacySupport.RESULT_IMAGE_URI

        /**
         * This function extract a [ImgLyIntent] from a intent.
         *
         * @return return an ImgLyIntent
         */
        @JvmStatic
        fun create(intent: Intent): ImgLyIntent {
            // The returned AbstractBreak implements the two abstract startActivityForResult
            // methods as no-ops, so only the overloads that take a permissions array actually
            // launch anything.
            return AbstractBreak(intent)
        }

        /**
         * This function extract a [ImgLyIntent] from a intent.
         *
         * @return return an ImgLyIntent
         */
        @JvmStatic
        @Deprecated("Second parameter activityClass is obsolate", ReplaceWith("AbstractBreak(intent)", "ly.img.android.pesdk.ui.activity.ImgLyIntent.AbstractBreak"))
        fun create(intent: Intent, activityClass: Class<out Activity>): ImgLyIntent {
            return create(intent)
        }

        /**
         * Rebuilds every parceled ImgLyIntent as an AbstractBreak, whatever subclass originally
         * wrote it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImgLyIntent> = object : Parcelable.Creator<ImgLyIntent> {
            override fun createFromParcel(source: Parcel): ImgLyIntent {
                return AbstractBreak(source)
            }

            override fun newArray(size: Int): Array<ImgLyIntent?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Keeps input order and drops undeclared permissions. For example, ["CAMERA", "X"] with
         * only CAMERA declared in the manifest becomes ["CAMERA"].
         */
        private fun filterByManifestPermission(context: Context, permissions: Array<String>): Array<String> {
            val resultPermissions: MutableList<String> = ArrayList(permissions.size)

            permissions
                    .filterTo(resultPermissions) {
                        PermissionRequest.hasPermissionInManifest(context, it)
                    }

            return resultPermissions.toTypedArray()
        }
    }

    /**
     * Only the Intent is written, so subclass state held outside the intent does not survive
     * parceling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intent, flags)
    }

    override fun describeContents() = 0

    /**
     * Minimal concrete subclass used by create and CREATOR, with do-nothing implementations of the
     * abstract launch methods.
     */
    private class AbstractBreak : ImgLyIntent {
        constructor(intent: Intent) : super(intent)
        constructor(parcel: Parcel) : super(parcel)
        constructor(activity: Activity, activityClass: Class<out Activity>) : super(activity, activityClass)

        override fun startActivityForResult(context: Activity, resultId: Int) = Unit
        override fun startActivityForResult(context: Fragment, resultId: Int) = Unit
    }
}
