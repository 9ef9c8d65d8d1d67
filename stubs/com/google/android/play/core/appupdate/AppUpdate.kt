// Stand-in for com.google.android.play.core.appupdate (AppUpdateManager, AppUpdateManagerFactory,
// AppUpdateInfo) of the Play In-App Updates library. Without the Play Store no update is available;
// a test may set the version code that the store offers.
package com.google.android.play.core.appupdate

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdateInfo internal constructor(private val availability: Int, private val versionCode: Int) {
    fun updateAvailability(): Int = availability
    fun availableVersionCode(): Int = versionCode
}

class AppUpdateManager internal constructor(private val offered: () -> Int) {
    val appUpdateInfo: Task<AppUpdateInfo>
        get() {
            val code = offered()
            return Task.forResult(
                if (code > 0) AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, code)
                else AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0),
            )
        }
}

object AppUpdateManagerFactory {
    /** The version code that the stand-in store offers; 0 offers none. */
    @JvmStatic
    var offeredVersionCode: Int = 0

    @JvmStatic
    fun create(context: Context): AppUpdateManager = AppUpdateManager { offeredVersionCode }
}
