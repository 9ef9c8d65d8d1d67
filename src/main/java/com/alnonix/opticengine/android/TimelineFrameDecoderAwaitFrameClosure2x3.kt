package com.alnonix.opticengine.android

import java.util.concurrent.Executor

// Runs callbacks directly on the thread that completes the future.
internal object TimelineFrameDecoderAwaitFrameClosure2x3 : Executor {
    override fun execute(runnable: Runnable) = runnable.run()
}
