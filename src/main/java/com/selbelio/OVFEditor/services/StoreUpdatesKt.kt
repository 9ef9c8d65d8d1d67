/*
 * Turns a Play update check into a StoreUpdate. readPlayUpdate fetches the update info and passes
 * available version codes to publishPlayOffer, which maps each code to a version name and compares
 * its major and minor parts with the installed name.
 */
@file:JvmName("StoreUpdatesKt")

package com.selbelio.OVFEditor.services

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.UpdateAvailability

// Version names of store version codes that predate the numeric encoding.
private val legacyPlayVersions = mapOf(
    1 to "1.0",
    2 to "3.1.0",
    3 to "3.0.0",
    4 to "3.0.1",
    6 to "3.1.0",
    8 to "3.2.1",
    9 to "3.2.2",
    11 to "3.2.5",
    12 to "3.2.6",
    13 to "3.2.8",
    16 to "3.3.0",
    17 to "3.3.1",
    18 to "3.3.2",
    19 to "3.3.3",
    20 to "3.3.3",
    21 to "3.3.4",
    25 to "3.3.5",
    26 to "3.3.6",
    27 to "3.3.7",
    29 to "3.3.8",
    30 to "3.3.9",
    33 to "3.4.0",
    35 to "3.4.1",
    36 to "3.4.2",
    50 to "3.5.0",
    51 to "3.5.1",
    52 to "3.5.2",
    53 to "3.5.3",
    54 to "3.5.4",
    55 to "3.5.5",
    56 to "3.5.6",
    57 to "3.5.7",
    500 to "5.0.0",
    501 to "5.0.1",
    504 to "5.0.4",
    505 to "5.0.5",
    507 to "5.0.7",
    510 to "5.1.0",
    511 to "5.1.1",
    512 to "5.1.2",
    513 to "5.1.3",
    514 to "5.1.4",
    515 to "5.1.5",
    516 to "5.1.6",
)

internal fun publishPlayOffer(code: Int, installedCode: Int, installedName: String, publish: (StoreUpdate?) -> Unit) {
    // A code that is not above the installed code publishes nothing, not even null.
    if (code <= installedCode) return
    // For example, 5020300 gives 5.2.3, from 5020300 / 1 000 000 = 5, / 10 000 % 100 = 2 and / 100
    // % 100 = 3, while an unmapped legacy code publishes nothing.
    val latest = when {
        code == 7000001 -> "7.0.1"
        // Codes encode the version as MMmmpp00.
        code in 1_000_000..2_100_000_000 -> "${code / 1_000_000}.${code / 10_000 % 100}.${code / 100 % 100}"
        else -> legacyPlayVersions[code] ?: return
    }
    val installed = installedName.split('.')
    val installedMajor = installed.first().toIntOrNull() ?: return
    // A missing minor counts as 0, and a non-numeric major or minor publishes nothing.
    val installedMinor = (installed.getOrNull(1) ?: "0").toIntOrNull() ?: return
    val latestParts = latest.split('.')
    val latestMajor = latestParts[0].toInt()
    val latestMinor = latestParts[1].toInt()
    publish(
        when {
            // A newer major is required and a newer minor within the same major is optional, so a
            // patch-only difference such as 5.1.2 against 5.1.6 publishes null.
            latestMajor > installedMajor -> StoreUpdate(latest, true)
            latestMajor == installedMajor && latestMinor > installedMinor -> StoreUpdate(latest, false)
            else -> null
        },
    )
}

internal fun readPlayUpdate(manager: AppUpdateManager, installedCode: Int, installedName: String, publish: (StoreUpdate?) -> Unit) {
    manager.appUpdateInfo.addOnSuccessListener {
        // Any other status publishes nothing.
        when (it.updateAvailability()) {
            UpdateAvailability.UPDATE_NOT_AVAILABLE -> publish(null)
            UpdateAvailability.UPDATE_AVAILABLE,
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS,
            -> publishPlayOffer(it.availableVersionCode(), installedCode, installedName, publish)
        }
    }
}
