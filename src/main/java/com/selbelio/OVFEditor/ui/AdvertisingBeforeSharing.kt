/*
 * Exposes the advertising service's pre-share step as a no-argument function that returns the
 * service's deferred result.
 */
package com.selbelio.OVFEditor.ui

import com.selbelio.OVFEditor.services.Advertising

import kotlinx.coroutines.CompletableDeferred

internal class AdvertisingBeforeSharing(
    private val advertising: Advertising,
) : () -> CompletableDeferred<Unit> {
    override fun invoke(): CompletableDeferred<Unit> = advertising.beforeSharing()
}
