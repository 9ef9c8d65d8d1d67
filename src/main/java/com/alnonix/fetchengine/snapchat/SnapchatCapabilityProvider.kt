/*
 * Restricts a delegate provider to a fixed capability set. A target whose capability is outside it
 * fails with UNSUPPORTED before the delegate is called, and any other target is forwarded
 * unchanged.
 */
package com.alnonix.fetchengine.snapchat

import com.alnonix.fetchengine.FetchCapability
import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchProvider
import com.alnonix.fetchengine.FetchTarget
import com.alnonix.fetchengine.Resolution
import com.alnonix.fetchengine.ResolveContext
import com.alnonix.fetchengine.fail

/** A Snapchat provider limited to [capabilities], handing each target to [delegate]. */
abstract class SnapchatCapabilityProvider(
    override val id: String,
    supportedCapabilities: Set<FetchCapability>,
    private val delegate: FetchProvider,
) : FetchProvider {
    /**
     * toSet copies the argument, so later changes to a mutable set passed in have no effect.
     */
    override val capabilities: Set<FetchCapability> = supportedCapabilities.toSet()

    override suspend fun resolve(target: FetchTarget, context: ResolveContext): Resolution {
        if (target.capability !in capabilities) fail(FetchErrorCode.UNSUPPORTED)
        return delegate.resolve(target, context)
    }
}
