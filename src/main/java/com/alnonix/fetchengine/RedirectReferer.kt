package com.alnonix.fetchengine

import java.net.URI

/**
 * An HTTPS origin together with the domains that redirects may reach.
 *
 * @property origin HTTPS origin without user info, query, fragment, path or non-default port.
 * @property domains Lowercased domains whose hosts and subdomains [permits] accepts.
 */
class RedirectReferer(
  origin: URI,
  domains: Set<String>,
) {
  val origin: URI
  val domains: Set<String>
  init {
    this.origin = origin
    // Lowercased before validation, so names differing only in case collapse into one entry.
    this.domains = domains.map { it.lowercase() }.toSet()
    if (
      origin.scheme != "https" ||
      origin.host == null ||
      origin.rawUserInfo != null ||
      origin.rawQuery != null ||
      origin.rawFragment != null ||
      origin.path !in listOf("", "/") ||
      origin.port !in listOf(-1, 443) ||
      this.domains.isEmpty()
    ) {
      fail(FetchErrorCode.INVALID_HEADERS)
    }
    for (domain in this.domains) {
      // At most 253 characters; each label is 1 to 63 letters, digits or hyphens, not
      // hyphen-edged, so an empty label or trailing dot fails.
      val valid = domain.length <= 253 && domain.split('.').all {
        Regex("[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?").matches(it)
      }
      if (!valid) fail(FetchErrorCode.INVALID_HEADERS)
    }
  }

  fun permits(url: URI): Boolean {
    if (domains.isEmpty()) return false
    return domains.any { domainMatches(url.host, it) }
  }

  override fun toString(): String = "RedirectReferer(redacted)"
}
