/*
 * A two-argument function that calls one of three rendering routines with the stored modifier,
 * content and flags plus the composer it receives. kind 0 calls androidx.compose.ui.window.a.b,
 * kind 1 calls ContentBox.render, and any other kind calls ContentLayout.render. The second
 * argument must be a non-null Integer, but its value is never used. Every branch returns
 * kotlin.d0.a.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ComposableWrapper implements Function2 {
   public final byte kind;
   public final androidx.compose.ui.g modifier;
   public final Function2 content;
   public final int flags;


   public ComposableWrapper(androidx.compose.ui.g modifier, Function2 content, int flags, byte kind) {
      this.kind = kind;
      this.modifier = modifier;
      this.content = content;
      this.flags = flags;
   }

   public final Object invoke(Object composerArg, Object changedArg) {
      byte kind = this.kind;
      androidx.compose.runtime.g composer;
      Integer changed;
      int updatedFlags;
      kotlin.d0 result;
      androidx.compose.ui.g modifier;
      Function2 content;
      switch(kind) {
      case 0:
         composer = (androidx.compose.runtime.g)composerArg;
         changed = (Integer)changedArg;
         modifier = this.modifier;
         content = this.content;
         updatedFlags = this.flags;
         // Dereferencing the Integer makes a null second argument throw before anything is
         // rendered.
         changed.getClass();
         // Bit 0 of the stored flags is forced on before c0.a is applied; for example, stored
         // flags of 6 go into c0.a as 7.
         updatedFlags = androidx.compose.runtime.c0.a(updatedFlags | 1);
         androidx.compose.ui.window.a.b(modifier, content, composer, updatedFlags);
         result = kotlin.d0.a;
         break;
      case 1:
         composer = (androidx.compose.runtime.g)composerArg;
         changed = (Integer)changedArg;
         // Calling intValue gives the same null check that getClass gives in the other two
         // branches.
         changed.intValue();
         modifier = this.modifier;
         content = this.content;
         updatedFlags = androidx.compose.runtime.c0.a(this.flags | 1);
         ContentBox.render(modifier, content, composer, updatedFlags);
         result = kotlin.d0.a;
         break;
      // Any kind other than 0 or 1 takes this branch.
      default:
         composer = (androidx.compose.runtime.g)composerArg;
         changed = (Integer)changedArg;
         modifier = this.modifier;
         content = this.content;
         updatedFlags = this.flags;
         changed.getClass();
         updatedFlags = androidx.compose.runtime.c0.a(updatedFlags | 1);
         ContentLayout.render(modifier, content, composer, updatedFlags);
         result = kotlin.d0.a;
      }

      return result;
   }
}
