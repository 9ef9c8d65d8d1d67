/*
 * View that owns a BarrierWidget: init builds it with defaults and installs it as the helper
 * widget, the setters write straight into it, and the stored type becomes the widget's barrier
 * type when updateWidgetType runs.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

public final class BarrierView extends ConstraintHelperView {

	public BarrierView(Context context) {
		super(context);
	}

	@Override
	public final void init(AttributeSet param) {

		BarrierWidget barrierWidget2 = new BarrierWidget();
		barrierWidget2.barrierType = 0;
		barrierWidget2.allowsGoneWidget = true;
		barrierWidget2.margin = 0;
		barrierWidget2.resolved = false;
		this.barrierWidget = barrierWidget2;
		// The same object serves as both fields, so changes made through barrierWidget reach the
		// helper widget.
		this.helperWidget = barrierWidget2;
		validateParams();
	}

	public boolean getAllowsGoneWidget() {
		return this.barrierWidget.allowsGoneWidget;
	}

	public int getMargin() {
		return this.barrierWidget.margin;
	}

	public int getType() {
		return this.type;
	}

	@Override
	public final void updateWidgetType(LayoutWidget widget, boolean type) {
		int i = this.type;
		// Types 5 and 6 swap meaning with the flag: with true, 5 becomes 1 and 6 becomes 0; with
		// false, 5 becomes 0 and 6 becomes 1; any other type passes through unchanged.
		int i2 = type ? (i == 5) ? 1
				: (i == 6) ? 0
				: i : (i == 5) ? 0
				: (i == 6) ? 1
				: i;
		if (widget instanceof BarrierWidget) {
			((BarrierWidget) widget).barrierType = i2;
		}
	}

	public void setAllowsGoneWidget(boolean z) {
		this.barrierWidget.allowsGoneWidget = z;
	}

	public void setDpMargin(int i) {
		// Converts dp to pixels and rounds half up, e.g. 5 at density 1.5 gives 7.5 + 0.5 = 8.0,
		// truncated to 8.
		this.barrierWidget.margin = (int) ((i * getResources().getDisplayMetrics().density) + 0.5f);
	}

	public void setMargin(int i) {
		this.barrierWidget.margin = i;
	}

	public void setType(int i) {
		// Only stored on the view; the widget sees it at the next updateWidgetType call.
		this.type = i;
	}


	public BarrierWidget barrierWidget;
	public int type;
}
