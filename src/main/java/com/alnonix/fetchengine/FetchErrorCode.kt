/*
 * Defines every failure code of the engine, each paired with an English message that also serves
 * as the localisation key. It also defines the exception that carries a code together with an
 * optional HTTP status, a retry delay and a network flag. The exception's own message is the
 * code's name, while localizedMessage looks up that code's key through FetchLocalization for a
 * given locale. FetchLocalizedError is the common interface, so batch failures can report text the
 * same way as single failures.
 */
package com.alnonix.fetchengine

import java.util.Locale

/** Every failure the engine reports; [messageKey] is the English text and the catalogue key. */
enum class FetchErrorCode(val messageKey: String) {
    /**
     * Because each message is also its catalogue key, editing the English text changes the key,
     * and every translation catalogue needs a matching entry.
     */
    INVALID_URL("This link is not valid."),
    INVALID_HEADERS("The request headers are not valid."),
    INVALID_INPUT("Paste a link to a post or a media file."),
    INVALID_USERNAME("The username in this link is not valid."),
    INVALID_IDENTIFIER("The post id in this link is not valid."),
    INVALID_SELECTION("The selected item is not part of this post."),
    INVALID_CONFIGURATION("The download settings are not valid."),
    INVALID_METADATA("The page could not be read."),
    INVALID_MEDIA("The downloaded file is not valid media."),
    INSECURE_URL("Only secure (https) links can be used."),
    DISALLOWED_URL("This address cannot be used."),
    PLATFORM_MISMATCH("This link leads to another site."),
    UNSUPPORTED("This link is not supported."),
    UNSUPPORTED_MEDIA("This media type is not supported."),
    ROUTE_NOT_CONFIGURED("Links from this site are not available."),
    UNAVAILABLE("This content is not available."),
    ITEM_UNAVAILABLE("This item is no longer available."),
    NO_MEDIA("No media was found at this link."),
    NO_STORY("There is no public story right now."),
    ACCESS_RESTRICTED("This content is private or needs a login."),
    RATE_LIMITED("Too many requests. Try again later."),
    NETWORK("Check your connection and try again."),
    TLS("A secure connection could not be made."),
    HTTP("The server returned an error."),
    REDIRECT_LIMIT("The link redirects too many times."),
    INCOMPLETE_FILE("The download was incomplete."),
    STORAGE("There is not enough storage, or it cannot be written."),
    FILE_TOO_LARGE("The file is too large."),
    TOO_MANY_ITEMS("This post has too many items."),
    METADATA_TOO_LARGE("The page is too large to read."),
    EXTRACTION_FAILED("The media could not be found on this page."),
    IDENTITY_MISMATCH("The link changed to another post."),
    BUSY("Another link is being read. Try again shortly."),
    RUNTIME_RESOURCES_MISSING("The link reader is missing files."),
    RUNTIME_INITIALIZATION_FAILED("The link reader could not start."),
    RUNTIME_FAILURE("The link reader failed."),
}

/** An error whose message can be shown to the user in their language. */
interface FetchLocalizedError {
    /**
     * With no argument given, the default locale of the JVM is used.
     */
    fun localizedMessage(locale: Locale = Locale.getDefault()): String
}

/** A failure of the engine, with the HTTP status and retry delay where the server gave them. */
open class FetchException(
    errorCode: FetchErrorCode,
    statusCode: Int? = null,
    val retryAfterMillis: Long? = null,
    val isNetworkError: Boolean = false,
) : Exception(errorCode.name), FetchLocalizedError {
    /**
     * The code and status are exposed from plain constructor parameters, and the code's name
     * becomes the exception message.
     */
    val code: FetchErrorCode = errorCode
    val status: Int? = statusCode

    /**
     * Only the code picks the text, so status and retry delay never appear in the shown message.
     */
    override fun localizedMessage(locale: Locale): String = FetchLocalization.text(code.messageKey, locale)
}
