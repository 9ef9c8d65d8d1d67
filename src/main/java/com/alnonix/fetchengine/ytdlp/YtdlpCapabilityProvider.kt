/*
 * Checks a target's capability against the subclass's set, then forwards it to the delegate
 * provider on the yt-dlp route. Subclasses supply only the id, capability set and delegate. Only
 * five FetchErrorCode cases are translated; every other failure passes through unchanged.
 */
package com.alnonix.fetchengine.ytdlp

import com.alnonix.fetchengine.FetchCapability
import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import com.alnonix.fetchengine.FetchProvider
import com.alnonix.fetchengine.FetchRoute
import com.alnonix.fetchengine.FetchTarget
import com.alnonix.fetchengine.Resolution
import com.alnonix.fetchengine.ResolveContext
import com.alnonix.fetchengine.SharedLinkProvider

/**
 * yt-dlp capability provider that delegates resolution to another provider.
 *
 * When the delegate is a [SharedLinkProvider], failures it raises are normalized to yt-dlp
 * domain errors.
 */
public abstract class YtdlpCapabilityProvider(
    override val id: String,
    override val capabilities: Set<FetchCapability>,
    private val delegate: FetchProvider,
) : FetchProvider {
    /**
     * The property is not open, so every subclass reports the yt-dlp route.
     */
    override val route: FetchRoute = FetchRoute.YTDLP

    override suspend fun resolve(target: FetchTarget, context: ResolveContext): Resolution {
        // This check runs before the delegate is called, so an out-of-set target fails as
        // UNSUPPORTED_INPUT without any extraction work.
        if (target.capability !in capabilities) {
            throw YtdlpException(YtdlpError.UNSUPPORTED_INPUT)
        }

        return try {
            delegate.resolve(target, context)
        } catch (fetchException: FetchException) {
            // Failures from any other delegate type keep their original FetchException and code.
            if (delegate !is SharedLinkProvider) throw fetchException
            throw YtdlpException(
                error = when (fetchException.code) {
                    FetchErrorCode.UNAVAILABLE -> YtdlpError.UNAVAILABLE
                    FetchErrorCode.IDENTITY_MISMATCH -> YtdlpError.IDENTITY_MISMATCH
                    FetchErrorCode.ACCESS_RESTRICTED -> YtdlpError.ACCESS_RESTRICTED
                    FetchErrorCode.RATE_LIMITED -> YtdlpError.RATE_LIMITED
                    FetchErrorCode.EXTRACTION_FAILED -> YtdlpError.EXTRACTION_FAILED
                    else -> throw fetchException
                },
            )
        }
    }
}
