package unnamed

// Suspend lambda shared by two call sites; `kind` selects which body runs
// against the captured receiver.
class SuspendTaskLambda(
    private val kind: Byte,
    private val receiver: Any,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = when (kind.toInt()) {
        0 -> runRetrying(receiver as RetryingFetcher)
        else -> runWorker(receiver as PageWorker)
    }

    // Fetches a result; on any failure builds a FailedResult carrying the
    // error and the value read from the fetcher's dispatcher.
    private suspend fun runRetrying(receiver: RetryingFetcher): Pair<ResultHolder, Boolean> {
        val result: ResultHolder = try {
            receiver.fetch(true)
        } catch (t: Throwable) {
            val dispatcher = receiver.dispatcher()
            val delay = dispatcher.delay()
            FailedResult(t, delay)
        }
        return result to true
    }

    // Waits for the worker, loads its next entry if there is one and a loader
    // is set, then marks the worker done.
    private suspend fun runWorker(receiver: PageWorker) {
        receiver.awaitReady()
        val entry = receiver.nextEntry()
        if (entry != null) {
            val (page, pos) = entry
            receiver.loader?.load(page, pos)
        }
        receiver.done = true
    }
}
