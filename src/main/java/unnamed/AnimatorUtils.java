/*
 * Static helpers that forward to Animator: one reads the total duration, the other seeks an
 * animator set to a given play time.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;

public abstract class AnimatorUtils {

    public static long getTotalDuration(Animator animator) {
        return animator.getTotalDuration();
    }

    /**
     * The animator must be an AnimatorSet; any other Animator fails the cast with
     * ClassCastException.
     */
    public static void setCurrentPlayTime2(Animator animator,
                                           long totalDuration) {
        ((AnimatorSet) animator).setCurrentPlayTime(totalDuration);
    }

}
