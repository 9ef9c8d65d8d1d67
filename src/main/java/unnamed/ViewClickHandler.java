/*
 * Click listener that branches on mode. Mode 0 runs a ClickAction. Mode 1 sends the clicked dialog
 * button's message and then a message carrying the dialog. Any other mode collapses the Toolbar's
 * expanded action view, if there is one.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class ViewClickHandler implements View.OnClickListener {
    public final byte mode;
    public final Object target;

    public ViewClickHandler(Object target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        byte mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:
                ((ClickAction) target).perform();
                return;
            case 1:
                DialogController controller = (DialogController) target;
                // Finds the message for whichever of three buttons was clicked. A matched button
                // whose message is null falls through to the later checks, and a view matching
                // none of them yields null.
                Message message = (v != controller.firstButton || (message = controller.firstMessage) == null)
                        ? (v != controller.secondButton || (message = controller.secondMessage) == null)
                        ? v == controller.thirdButton ? controller.thirdMessage : null
                        : message
                        : message;
                if (message != null) {
                    // A copy is sent, so the stored message survives for later clicks.
                    Message.obtain(message).sendToTarget();
                }
                // Message 1 with the dialog is sent on every click in this mode, after any button
                // message.
                controller.handler.obtainMessage(1, controller.dialog).sendToTarget();
                return;
            default:
                androidx.appcompat.widget.t presenter = ((Toolbar) target).k0;
                // With no presenter or no item, there is nothing to collapse and the click is
                // ignored.
                androidx.appcompat.view.menu.h menuItemImpl = presenter == null ? null : presenter.w;
                if (menuItemImpl != null) {
                    menuItemImpl.collapseActionView();
                    return;
                }
                return;
        }
    }
}
