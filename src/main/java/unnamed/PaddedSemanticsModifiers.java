/*
 * Builds two shared modifiers once at class load. Each starts from the same base modifier, adds a
 * ModifierLambda of its own kind, then attaches semantics through SemanticsLambda with the flag
 * set to true. Finally each wraps the result in 10dp padding along one axis: horizontal for the
 * first and vertical for the second.
 */
package unnamed;

public abstract class PaddedSemanticsModifiers {
    public static final androidx.compose.ui.g HorizontalPaddingModifier;
    public static final androidx.compose.ui.g VerticalPaddingModifier;

    static {
        ModifierLambda horizontalLambda;
        androidx.compose.ui.g.a modifier;
        horizontalLambda = new ModifierLambda((byte) 0);
        modifier = androidx.compose.ui.g.a_3;
        // 10dp horizontal padding only (vertical left at its default)
        HorizontalPaddingModifier = androidx.compose.foundation.layout.j0.j(androidx.compose.ui.semantics.e.b(ModifierFactory.combine(modifier, horizontalLambda), true, new SemanticsLambda((byte) 1)), androidx.compose.ui.unit.e.f(10.0F), 0.0F, 2, null);
        // 10dp vertical padding only (horizontal left at its default)
        VerticalPaddingModifier = androidx.compose.foundation.layout.j0.j(androidx.compose.ui.semantics.e.b(ModifierFactory.combine(modifier, new ModifierLambda((byte) 1)), true, new SemanticsLambda((byte) 2)), 0.0F, androidx.compose.ui.unit.e.f(10.0F), 1, null);
    }
}
