/*
 * Runnable that calls one of three target methods, chosen by a byte fixed at construction.
 */
package unnamed;

public final class DispatchRunnable2 implements Runnable {
    public final byte action;
    public final DispatchTarget target;

    public DispatchRunnable2(DispatchTarget target, byte b) {
        this.action = b;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.target.dispatchFirst();
                return;
            case 1:
                this.target.dispatchSecond();
                return;
            // Any action other than 0 or 1, negatives included, falls through to dispatchDefault.
            default:
                this.target.dispatchDefault();
                return;
        }
    }
}
