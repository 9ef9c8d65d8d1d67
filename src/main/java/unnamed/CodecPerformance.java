/*
 * Grades whether a video codec can meet a requested size and frame rate from its reported
 * performance points. When no point covers the request, getCodecPerformance consults a device-wide
 * verdict built from probeAvcPerformance, which tests AVC decoders against 1280x720 at 60 fps.
 * That verdict may downgrade the answer to 0. It is kept in the static
 * PerformanceCache.hardwareBlocked, computed by the first call that needs it and reused
 * afterwards.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.os.Build;

import java.util.List;

public abstract class CodecPerformance {
    
    /**
     * Checks the codec's performance points against the requested size and frame rate.
     * @return 2 if a performance point covers the request, 1 if none does, 0 if no points are known
     *         or the device is flagged by the AVC probe
     */
    public static int getCodecPerformance(MediaCodecInfo.VideoCapabilities capabilities, int width, int height, double fps) {
        List<MediaCodecInfo.VideoCapabilities.PerformancePoint> pointsResult = ArgumentChecks.getPerformancePoints(capabilities);
        
        if (pointsResult == null || pointsResult.isEmpty()) return 0;
        
        PlatformHelper.preparePerformancePoint();
        // fps is truncated to an int, so a request of 59.94 is checked as 59.
        MediaCodecInfo.VideoCapabilities.PerformancePoint requestedPoint = 
                new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, (int) fps);
                
        int currentBest = 1;
        
        for (int i = 0; i < pointsResult.size(); i++) {
            MediaCodecInfo.VideoCapabilities.PerformancePoint supportedPoint = pointsResult.get(i);
            if (supportedPoint.covers(requestedPoint)) {
                currentBest = 2;
                break;
            }
        }
        
        // Only the not-covered answer can be downgraded; a covering point returns 2 without any
        // probe.
        if (currentBest == 1) {
            // The probe result is computed once and cached
            if (PerformanceCache.hardwareBlocked == null) {
                boolean isHardwareBlocked = false;
                
                // From SDK 37 up the flag stays false. On 35 and 36 only a relaxed probe result of
                // 1 blocks. Below 35 a strict probe also runs and any strict result but 2 blocks,
                // so a strict 0 blocks even when the relaxed probe returned 2.
                if (Build.VERSION.SDK_INT < 37) {
                    int hrmsResult = probeAvcPerformance(true);
                    if (Build.VERSION.SDK_INT >= 35) {
                        isHardwareBlocked = hrmsResult == 1;
                    } else {
                        int dopResult = probeAvcPerformance(false);
                        isHardwareBlocked = dopResult != 2 || hrmsResult == 1;
                    }
                }
                
                PerformanceCache.hardwareBlocked = isHardwareBlocked;
            }
            if (PerformanceCache.hardwareBlocked) {
                return 0;
            }
        }
        
        return currentBest;
    }

    /**
     * Checks whether the first AVC decoder with performance points covers 1280x720 at 60 fps.
     * @return 2 if covered, 1 if not covered, 0 if no decoder reports performance points
     */
    public static int probeAvcPerformance(boolean relaxedSocCheck) {
        try {
            androidx.media3.common.b.a builder = new androidx.media3.common.b.a();
            builder.o = MimeTypes.normalizeMimeType("video/avc"); 
            androidx.media3.common.b format = builder.a();
            
            // A format whose p is null gets 0 without any decoder query.
            if (format.p == null) return 0;
            
            List<DecoderInfo> decoders = DecoderInfos.getDecoderInfos(
                    androidx.media3.exoplayer.mediacodec.e.a, format, relaxedSocCheck, false);
                    
            for (int i = 0; i < decoders.size(); i++) {
                MediaCodecInfo.CodecCapabilities codecCapabilities = decoders.get(i).codecCapabilities;
                MediaCodecInfo.VideoCapabilities caps = decoders.get(i).codecCapabilities.getVideoCapabilities();
                if (caps == null) continue;
                
                List<MediaCodecInfo.VideoCapabilities.PerformancePoint> pointsResult = ArgumentChecks.getPerformancePoints(caps);
                if (pointsResult == null || pointsResult.isEmpty()) continue;
                
                PlatformHelper.preparePerformancePoint();
                MediaCodecInfo.VideoCapabilities.PerformancePoint requestedPoint = new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
                
                for (int j = 0; j < pointsResult.size(); j++) {
                    if (pointsResult.get(j).covers(requestedPoint)) {
                        return 2;
                    }
                }
                // Only the first decoder that reports performance points is judged; later decoders
                // are never checked.
                return 1;
            }
        } catch (DecoderQueryException ignored) { 
        }
        // Reached when no decoder has video capabilities with points, or when the query throws
        // DecoderQueryException.
        return 0;
    }
}
