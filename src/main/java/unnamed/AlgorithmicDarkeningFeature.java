package unnamed;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A feature representing the ability of WebView to request algorithmic darkening of web content.
 */
public final class AlgorithmicDarkeningFeature extends WebFeature {

    public AlgorithmicDarkeningFeature() {
        super("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING");
    }

    @Override
    public final boolean isSupported() {
        // The base support check must pass before the version is checked.
        if (!super.isSupported()) return false;

        // Below Android Q the WebView major version must be at least 105
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WeakHashMap webViewMap = androidx.webkit.k.a;
            PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
            // Without a current WebView package, the feature is reported as unsupported.
            if (webViewPackage == null) return false;
            Matcher matcher = versionPattern.matcher(webViewPackage.versionName);
            if (matcher.find()) {
                // Only the leading digits are read, so a version string of "112.0.1" yields 112.
                int chromeMajorVersion = Integer.parseInt(
                        webViewPackage.versionName.substring(matcher.start(), matcher.end()));
                return chromeMajorVersion >= 105;
            } else {
                return false;
            }
        }
        // On Q and above, the feature is supported whenever the base check passes.
        return true;
    }

    /**
     * Pattern to get the major WebView version from the version string.
     */
    public final Pattern versionPattern = Pattern.compile("\\A\\d+");
}
