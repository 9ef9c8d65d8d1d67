/*
 * Listener contract for lifecycle events, timeouts that carry a long, and samples that carry a
 * long with a MediaFormat.
 */
package unnamed;

import android.media.MediaFormat;

public interface ExportCallback {
    void onCancel();

    void onFinish();

    void onSample(long j, MediaFormat mediaFormat);

    void onStart();

    void onStop();

    void onTimeout(long j);
}
