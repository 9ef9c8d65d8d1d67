package com.alnonix.fetchengine

import java.util.Locale

/** Identifies the extractor family that produced a result. */
enum class FetchExtractor {
    /** Source-scoped customized vendor API flow. */
    API,

    /** Source-specific profile/feed extractors that do not publish a vendor API. */
    CUSTOM,

    /** Product-owned HTML, metadata, and platform-shared-state extraction. */
    GENERIC,

    /** Explicit local handoff of a user-authored structured-data artifact. */
    FILE,
}

/** Non-blank, at most 256 characters and at most 256 UTF-8 bytes. */
fun validIdentifier(value: String): Boolean =
    value.length in 1..256 && value.isNotBlank() && value.toByteArray(Charsets.UTF_8).size <= 256

/** Label-aware “domain or a subdomain of it”; never matches by arbitrary string prefix. */
fun domainMatches(host: String?, domain: String): Boolean =
    host != null && (host.equals(domain, ignoreCase = true) || host.lowercase(Locale.ROOT).endsWith(".$domain"))
