package com.alnonix.opticengine.android

import java.util.concurrent.Executor

// Runs callbacks directly on the thread that completes the future.
internal object TimelineFrameDecoderDirectExecutor : Executor {
    override fun execute(runnable: Runnable) = runnable.run()
}
