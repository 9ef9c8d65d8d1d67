/*
 * A Compose restart lambda that draws one of two Material 3 icon buttons again with the arguments
 * it captured. The first constructor, which takes shape before colors, sets variant 0, and invoke
 * then calls FilledIconButton. The second constructor, which takes colors before shape, sets
 * variant 1, and invoke then calls IconButton. invoke takes the composer as its first argument,
 * does not read the second, and returns Unit.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ButtonLambda implements Function2 {
   /**
    * Set only by a constructor; invoke treats any value other than 0 as the IconButton case.
    */
   public final byte variant;
   public final Function0 onClick;
   public final androidx.compose.ui.Modifier modifier;
   public final boolean enabled;
   public final androidx.compose.ui.graphics.Shape shape;
   public final androidx.compose.material3.IconButtonColors colors;
   public final androidx.compose.foundation.interaction.MutableInteractionSource interactionSource;
   public final Function2 content;
   /**
    * The changed and default bit flags of the call being restarted, passed again on every invoke.
    */
   public final int changed;
   public final int defaultFlags;

   public ButtonLambda(final Function0 onClick, final androidx.compose.ui.Modifier modifier, final boolean enabled, final androidx.compose.ui.graphics.Shape shape, final androidx.compose.material3.IconButtonColors colors, final androidx.compose.foundation.interaction.MutableInteractionSource interactionSource, final Function2 content, final int changed, final int defaultFlags) {
      super();
      this.variant = 0;
      this.onClick = onClick;
      this.modifier = modifier;
      this.enabled = enabled;
      this.shape = shape;
      this.colors = colors;
      this.interactionSource = interactionSource;
      this.content = content;
      this.changed = changed;
      this.defaultFlags = defaultFlags;
   }

   /**
    * The parameter order differs from the first constructor so that it matches the argument order
    * of IconButton.
    */
   public ButtonLambda(final Function0 onClick, final androidx.compose.ui.Modifier modifier, final boolean enabled, final androidx.compose.material3.IconButtonColors colors, final androidx.compose.foundation.interaction.MutableInteractionSource interactionSource, final androidx.compose.ui.graphics.Shape shape, final Function2 content, final int changed, final int defaultFlags) {
      super();
      this.variant = 1;
      this.onClick = onClick;
      this.modifier = modifier;
      this.enabled = enabled;
      this.shape = shape;
      this.colors = colors;
      this.interactionSource = interactionSource;
      this.content = content;
      this.changed = changed;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composer, Object changedArgument) {
      switch (this.variant) {
         case 0: {
            // Sets the low bit of changed and then passes it through updateChangedFlags; both
            // branches do the same step.
            int updatedChanged = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
            int flags = this.defaultFlags;
            // The composer arrives as Object and is cast here, so an argument that is not a
            // Composer throws ClassCastException.
            androidx.compose.material3.IconButtonKt.FilledIconButton(this.onClick, this.modifier, this.enabled, this.shape, this.colors, this.interactionSource, this.content, (androidx.compose.runtime.Composer)composer, updatedChanged, flags);
            return kotlin.Unit.INSTANCE;
         }
         default: {
            int updatedChanged = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
            int flags = this.defaultFlags;
            androidx.compose.material3.IconButtonKt.IconButton(this.onClick, this.modifier, this.enabled, this.colors, this.interactionSource, this.shape, this.content, (androidx.compose.runtime.Composer)composer, updatedChanged, flags);
            return kotlin.Unit.INSTANCE;
         }
      }
   }
}
