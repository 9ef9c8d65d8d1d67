/*
 * A character span whose updateDrawState leaves the paint untouched, so applying it changes
 * nothing.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public final class NoOpCharacterStyle extends CharacterStyle {
   public NoOpCharacterStyle() {
      super();
   }

   @Override
   public final void updateDrawState(final TextPaint paint) {
   }
}
