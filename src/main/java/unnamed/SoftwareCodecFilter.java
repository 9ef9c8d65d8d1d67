/*
 * Predicate over MediaCodecInfo that accepts codecs judged hardware-backed for the stored MIME
 * type.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.os.Build;

import com.google.common.base.Ascii;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;

public final class SoftwareCodecFilter implements Predicate {

	public SoftwareCodecFilter(String str) {
		this.mimeType = str;
	}

	@Override
	public final boolean apply(Object arg6) {
		MediaCodecInfo info = (MediaCodecInfo) arg6;
		ArrayListMultimap multimap = androidx.media3.transformer.p.a;
		int sdkInt = Build.VERSION.SDK_INT;
		// From API 29 the platform's own isHardwareAccelerated answer decides.
		if (sdkInt >= 29) {
			return info.isHardwareAccelerated();
		}

		boolean isSoftwareOnly;
		if (sdkInt >= 29) {
			isSoftwareOnly = info.isSoftwareOnly();
		} else if (!MimeTypes.isAudio(this.mimeType)) {
			String lowerCaseName = Ascii.toLowerCase(info.getName());
			// A video codec counts as hardware only when its lowercase name starts with "arc.", or
			// starts with "omx." or "c2." and matches none of the listed software prefixes or
			// names; e.g. "omx.qcom.video.decoder.avc" passes and "c2.android.avc.decoder" does
			// not.
			if (lowerCaseName.startsWith("arc.")
					|| !lowerCaseName.startsWith("omx.google.") && !lowerCaseName.startsWith("omx.ffmpeg.")
					&& (!lowerCaseName.startsWith("omx.sec.") || !lowerCaseName.contains(".sw."))
					&& !lowerCaseName.equals("omx.qcom.video.decoder.hevcswvdec")
					&& !lowerCaseName.startsWith("c2.android.") && !lowerCaseName.startsWith("c2.google.")
					&& (lowerCaseName.startsWith("omx.") || lowerCaseName.startsWith("c2."))) {
				isSoftwareOnly = false;
			} else {
				isSoftwareOnly = true;
			}
		} else {
			isSoftwareOnly = true;
		}

		return !isSoftwareOnly;
	}


	public final String mimeType;
}
