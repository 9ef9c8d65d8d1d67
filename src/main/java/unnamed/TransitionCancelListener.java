/*
 * When a child transition is cancelled, it is removed from the set's Z collection. If u() then
 * returns false, x is called with j.n, O is set, and x is called with j.m.
 */
package unnamed;

public final class TransitionCancelListener extends androidx.transition.k {
    public final androidx.transition.q transitionSet;

    public TransitionCancelListener(androidx.transition.q transitionSet) {
        this.transitionSet = transitionSet;
    }

    @Override
    public final void onTransitionCancel(androidx.transition.i transition) {
        androidx.transition.q transitionSet = this.transitionSet;
        transitionSet.Z.remove(transition);
        if (!transitionSet.u()) {
            transitionSet.x(transitionSet, androidx.transition.j.n, false);
            // O is set between the two x calls, so the j.m call sees it true while the j.n call
            // does not see this assignment.
            transitionSet.O = true;
            transitionSet.x(transitionSet, androidx.transition.j.m, false);
        }
    }
}
