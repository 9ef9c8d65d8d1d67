/*
 * Carries a LibraryFailure, whose enum name becomes the exception message.
 */
package com.selbelio.OVFEditor.library

class LibraryException(val reason: LibraryFailure) : Exception(reason.name)
