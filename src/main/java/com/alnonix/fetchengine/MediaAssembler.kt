package com.alnonix.fetchengine

import java.io.File

/** Assembles separate video and audio streams into one file. */
interface MediaAssembler {
    /** Combines video and audio into destination, bounded by maximumBytes. */
    suspend fun assemble(video: File, audio: File, destination: File, maximumBytes: Long)
}
