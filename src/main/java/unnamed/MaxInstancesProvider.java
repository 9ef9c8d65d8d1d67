/*
 * Strategy that reports an instance limit for a given platform codec description.
 */
package unnamed;

import android.media.MediaCodecInfo;

public interface MaxInstancesProvider {
    int getMaxInstances(MediaCodecInfo mediaCodecInfo);
}
