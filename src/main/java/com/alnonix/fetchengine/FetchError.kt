/*
 * Throws FetchException for a code; the Nothing return type lets callers write "value ?:
 * fail(code)".
 */
package com.alnonix.fetchengine

internal fun fail(code: FetchErrorCode): Nothing = throw FetchException(code)
