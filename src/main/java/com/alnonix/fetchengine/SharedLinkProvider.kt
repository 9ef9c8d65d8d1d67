/*
 * Expands shared links by following HTTP redirects one HEAD request at a time until the router
 * classifies the current URL under a capability other than the target's, then returns that URL.
 * Each hop is routed by FetchRouter, fetched through the context's transport, and mapped onto
 * FetchErrorCode failures for loops, step limits, status codes and bad Location headers. Snapchat
 * targets get longer timeouts, may spend one extra request past the redirect limit, and report
 * non-redirect answers in finer detail; other targets treat any non-redirect as unavailable.
 */
package com.alnonix.fetchengine

import java.io.IOException
import java.net.URI
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Built-in provider limited to public Snapchat, Instagram, and TikTok shared-link expansion.
 */
class SharedLinkProvider(
  capabilities: Set<FetchCapability> = setOf(
    FetchCapability.SNAPCHAT_SHARED,
    FetchCapability.INSTAGRAM_SHARED,
    FetchCapability.TIKTOK_SHARED,
  ),
) : FetchLinkExpanding {
  override val id: String = "public-shared-links"
  override val capabilities: Set<FetchCapability> = capabilities.toSet()

  init {
    // An empty set, or any capability outside the three shared-link ones, fails construction with
    // IllegalArgumentException.
    require(this.capabilities.isNotEmpty() && this.capabilities.all { it in setOf(FetchCapability.SNAPCHAT_SHARED, FetchCapability.INSTAGRAM_SHARED, FetchCapability.TIKTOK_SHARED) })
  }

  override val route: FetchRoute get() = super.route

  override fun routeFor(capability: FetchCapability): FetchRoute = FetchRoutingRule.defaultRoute(capability)

  override suspend fun resolve(target: FetchTarget, context: ResolveContext): Resolution {
    if (target.capability !in capabilities) fail(FetchErrorCode.UNSUPPORTED)
    val snapchat = target.capability == FetchCapability.SNAPCHAT_SHARED
    val headers = when (target.capability) {
      FetchCapability.SNAPCHAT_SHARED -> mapOf("User-Agent" to "Mozilla/5.0", "Accept" to "text/html")
      FetchCapability.TIKTOK_SHARED -> mapOf("User-Agent" to "facebookexternalhit/1.1")
      else -> emptyMap()
    }
    val router = FetchRouter(context.configuration)
    var current = target.url
    // Each URL may be fetched once; revisiting one means a redirect cycle, reported as
    // REDIRECT_LIMIT.
    val visited = mutableSetOf<URI>()
    if (context.configuration.maximumRedirects < 0) fail(FetchErrorCode.REDIRECT_LIMIT)
    var step = 0
    // Holds the first TikTok item id seen on the chain, so a later hop naming a different item
    // fails with IDENTITY_MISMATCH instead of expanding to another item.
    var expectedTikTokItemId: String? = null
    while (true) {
      currentCoroutineContext().ensureActive()
      if (!visited.add(current)) fail(FetchErrorCode.REDIRECT_LIMIT)
      val decision = router.route(FetchRequest.Url(current), target.platform)
      val itemId = decision.target.itemId
      if (target.platform == FetchPlatform.TIKTOK && itemId != null) {
        if (expectedTikTokItemId != null && expectedTikTokItemId != itemId) fail(FetchErrorCode.IDENTITY_MISMATCH)
        expectedTikTokItemId = itemId
      }
      // Success exit: once the current URL no longer routes to the target's own capability, it is
      // the expanded link and is returned without being fetched; a starting URL that already
      // routes elsewhere makes no request at all.
      if (decision.capability != target.capability) return Resolution.ExpandedLink(current)
      // With maximumRedirects 2, non-Snapchat chains fetch at steps 0 and 1 and fail before a
      // third request at step 2; Snapchat skips this check and fails at the later one only after
      // that third request returns another redirect.
      if (!snapchat && step == context.configuration.maximumRedirects) fail(FetchErrorCode.REDIRECT_LIMIT)
      val response = try {
        context.transport.metadata(
          FetchHttpRequest(
            MediaResource(current, headers),
            "HEAD",
            false,
            inactivityTimeoutMillis = if (snapchat) 20_000L else 15_000L,
            resourceTimeoutMillis = if (snapchat) 40_000L else 30_000L,
          ),
          context.configuration.maximumMetadataBytes,
        )
      } catch (exception: Exception) {
        // Checked first so that, once the coroutine is cancelled, any exception type here is
        // replaced by cancellation rather than mapped to a fetch error.
        currentCoroutineContext().ensureActive()
        when (exception) {
          is CancellationException, is FetchException -> throw exception
          is SSLException -> fail(FetchErrorCode.TLS)
          is IOException -> throw normalizedNetworkError(exception)
          else -> fail(FetchErrorCode.EXTRACTION_FAILED)
        }
      }
      currentCoroutineContext().ensureActive()
      // The response must carry exactly the requested URL; any other value fails as
      // IDENTITY_MISMATCH rather than being taken as this hop's answer.
      if (response.url != current) fail(FetchErrorCode.IDENTITY_MISMATCH)
      if (response.status == 429) throw FetchException(FetchErrorCode.RATE_LIMITED, 429, parseRetryAfter(response.header("Retry-After")))
      if (response.status in setOf(401, 403)) fail(FetchErrorCode.ACCESS_RESTRICTED)
      if (response.status !in OkHttpFetchTransport.redirectCodes) {
        if (!snapchat) fail(FetchErrorCode.UNAVAILABLE)
        if (response.status in setOf(404, 410)) fail(FetchErrorCode.ITEM_UNAVAILABLE)
        if (response.status != 200) throw FetchException(FetchErrorCode.HTTP, response.status)
        fail(FetchErrorCode.INVALID_METADATA)
      }
      if (step == context.configuration.maximumRedirects) fail(FetchErrorCode.REDIRECT_LIMIT)
      val invalid = if (snapchat) FetchErrorCode.INVALID_METADATA else FetchErrorCode.UNAVAILABLE
      val location = response.header("Location") ?: fail(invalid)
      // Location is capped at 16,384 UTF-8 bytes; a missing, oversized or unresolvable value fails
      // with INVALID_METADATA for Snapchat and UNAVAILABLE otherwise.
      if (location.toByteArray().size > 16_384) fail(invalid)
      val next = try { current.resolve(location) } catch (_: IllegalArgumentException) { fail(invalid) }
      // An Instagram redirect to the login path is reported as ACCESS_RESTRICTED instead of being
      // followed.
      if (target.platform == FetchPlatform.INSTAGRAM && next.host in setOf("instagram.com", "www.instagram.com") && next.path.startsWith("/accounts/login")) fail(FetchErrorCode.ACCESS_RESTRICTED)
      // The result is discarded; the next pass routes next again before deciding whether to stop.
      router.route(FetchRequest.Url(next), target.platform)
      step += 1
      current = next
    }
  }
}
