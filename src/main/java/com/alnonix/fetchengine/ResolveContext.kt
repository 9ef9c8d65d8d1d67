package com.alnonix.fetchengine

/** Configuration and transport used while resolving a target. */
class ResolveContext(
  val configuration: FetchConfiguration,
  val transport: FetchTransport,
)
