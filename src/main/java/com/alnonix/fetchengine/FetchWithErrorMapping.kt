/*
 * Runs the redirect loop inside a child coroutine scope and turns its failures into fetch errors.
 * Cancellation and existing FetchExceptions pass through unchanged, address rejections become
 * DISALLOWED_URL, TLS failures become TLS, and other I/O errors are normalized.
 */
package com.alnonix.fetchengine

import java.io.IOException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

internal suspend fun <T> OkHttpFetchTransport.fetchWithErrorMapping(
    fetchRequest: FetchHttpRequest,
    consume: suspend (FetchHttpResponse) -> T,
): T {
    try {
        return coroutineScope {
            fetchRedirectLoop(this@fetchWithErrorMapping, fetchRequest, consume)
        }
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: FetchException) {
        throw exception
    } catch (_: OkHttpFetchTransport.AddressRejected) {
        fail(FetchErrorCode.DISALLOWED_URL)
    } catch (_: SSLException) {
        // SSLException is an IOException, so this catch must stay above the IOException one.
        // Checking for cancellation first makes an error caused by the watchdog cancelling the
        // call surface as cancellation.
        coroutineContext.ensureActive()
        fail(FetchErrorCode.TLS)
    } catch (exception: IOException) {
        coroutineContext.ensureActive()
        throw normalizedNetworkError(exception)
    }
}
