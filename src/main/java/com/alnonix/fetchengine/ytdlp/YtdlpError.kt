/*
 * Lists the failures the yt-dlp path reports, each with a stable rawValue string and the
 * engine-wide FetchErrorCode it maps to. messageKey defaults to that code's key, so only entries
 * given a third argument show another code's message.
 */
package com.alnonix.fetchengine.ytdlp

import com.alnonix.fetchengine.FetchErrorCode

/**
 * Domain error for the yt-dlp capability, each case mapped to a [FetchErrorCode] and a message key.
 */
public enum class YtdlpError(
    public val rawValue: String,
    public val code: FetchErrorCode,
    public val messageKey: String = code.messageKey,
) {
    /**
     * Classified as INVALID_INPUT, but shown to users with the INVALID_URL message.
     */
    INVALID_INPUT("invalidInput", FetchErrorCode.INVALID_INPUT, FetchErrorCode.INVALID_URL.messageKey),
    UNSUPPORTED_INPUT("unsupportedInput", FetchErrorCode.UNSUPPORTED),
    /**
     * Carries INVALID_METADATA, yet users see the same text as EXTRACTION_FAILED.
     */
    INVALID_RESPONSE("invalidResponse", FetchErrorCode.INVALID_METADATA, FetchErrorCode.EXTRACTION_FAILED.messageKey),
    IDENTITY_MISMATCH("identityMismatch", FetchErrorCode.IDENTITY_MISMATCH),
    /**
     * UNAVAILABLE and REQUESTED_ITEM_UNAVAILABLE have different codes but share the
     * ITEM_UNAVAILABLE message key.
     */
    UNAVAILABLE("unavailable", FetchErrorCode.UNAVAILABLE, FetchErrorCode.ITEM_UNAVAILABLE.messageKey),
    REQUESTED_ITEM_UNAVAILABLE("requestedItemUnavailable", FetchErrorCode.ITEM_UNAVAILABLE),
    /**
     * Shown with the NO_MEDIA message rather than the one for UNSUPPORTED_MEDIA.
     */
    UNSUPPORTED_MEDIA("unsupportedMedia", FetchErrorCode.UNSUPPORTED_MEDIA, FetchErrorCode.NO_MEDIA.messageKey),
    TOO_MANY_ITEMS("tooManyItems", FetchErrorCode.TOO_MANY_ITEMS),
    ACCESS_RESTRICTED("accessRestricted", FetchErrorCode.ACCESS_RESTRICTED),
    RATE_LIMITED("rateLimited", FetchErrorCode.RATE_LIMITED),
    EXTRACTION_FAILED("extractionFailed", FetchErrorCode.EXTRACTION_FAILED),
    /**
     * Its code and message key both come from METADATA_TOO_LARGE.
     */
    RESPONSE_TOO_LARGE("responseTooLarge", FetchErrorCode.METADATA_TOO_LARGE),
    RUNTIME_RESOURCES_MISSING("runtimeResourcesMissing", FetchErrorCode.RUNTIME_RESOURCES_MISSING),
    RUNTIME_INITIALIZATION_FAILED("runtimeInitializationFailed", FetchErrorCode.RUNTIME_INITIALIZATION_FAILED),
    RUNTIME_FAILURE("runtimeFailure", FetchErrorCode.RUNTIME_FAILURE),
}
