/*
 * Ties an activity to a callback and a layout info slot that starts null. The executor argument is
 * accepted but not kept.
 */
package unnamed;

import android.app.Activity;

public final class WindowLayoutHolder {

	/**
	 * Activity that is linked to this holder
	 */
	public final Activity activity;
	public final androidx.core.util.a callback;
	public androidx.window.layout.e windowLayoutInfo;

	public WindowLayoutHolder(Activity activity, LayoutExecutor executor, androidx.core.util.a
			callback) {
		this.activity = activity;
		this.callback = callback;
	}
}
