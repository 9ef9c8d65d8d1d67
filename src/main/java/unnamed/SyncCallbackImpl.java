/*
 * Binder callback that receives a result or error from the JS sandbox as an AssetFileDescriptor
 * and hands it to the owning sandbox's executor as a task holding this callback, through which the
 * task reaches the completer and owner. The interface version reported is 1.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;

import org.chromium.android_webview.js_sandbox.common.IJsSandboxIsolateSyncCallback;

public final class SyncCallbackImpl extends IJsSandboxIsolateSyncCallback.Stub {
    public final androidx.concurrent.futures.b.a completer;
    public final SandboxIsolateState owner;

    public SyncCallbackImpl(SandboxIsolateState owner, androidx.concurrent.futures.b.a completer) {
        this.owner = owner;
        this.completer = completer;
    }

    @Override
    public final int getInterfaceVersion() {
        return 1;
    }

    @Override
    public final void reportErrorWithFd(int errorType, AssetFileDescriptor assetFileDescriptor) {
        // A null descriptor throws before any task is queued.
        Objects.requireNonNull(assetFileDescriptor);
        try {
            // If the executor rejects the task, nothing else will read the descriptor, so it is
            // closed here; a failing close is ignored.
            this.owner.isolate.sandbox.executor.execute(new ErrorReportTask(this, assetFileDescriptor, errorType));
        } catch (RejectedExecutionException e) {
            try {
                assetFileDescriptor.close();
            } catch (IOException closeError) {
                // Closing failures are ignored
            }
        }
    }

    @Override
    public final void reportResultWithFd(AssetFileDescriptor assetFileDescriptor) {
        Objects.requireNonNull(assetFileDescriptor);
        try {
            // Same hand-off as the error path, without an error type.
            this.owner.isolate.sandbox.executor.execute(new DescriptorTask(this, assetFileDescriptor, (byte) 21));
        } catch (RejectedExecutionException e) {
            try {
                assetFileDescriptor.close();
            } catch (IOException closeError) {
                // Closing failures are ignored
            }
        }
    }
}
