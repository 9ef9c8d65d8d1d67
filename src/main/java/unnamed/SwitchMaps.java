/*
 * Builds a lookup from layout-direction ordinal to a small case number: Ltr maps to 1 and Rtl to
 * 2, and any other slot stays 0. Each NoSuchFieldError catch lets a missing constant leave its
 * slot at 0 instead of failing class initialization.
 */
package unnamed;

public abstract class SwitchMaps {
    public static final int[] $SwitchMap$androidx$compose$ui$unit$l;

    static {
        int[] layoutDirectionMap = new int[androidx.compose.ui.unit.l.values().length];
        try {
            // Lookups go through ordinal(), so for Rtl the value is
            // layoutDirectionMap[Rtl.ordinal()], which is 2.
            layoutDirectionMap[androidx.compose.ui.unit.l.Ltr.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            layoutDirectionMap[androidx.compose.ui.unit.l.Rtl.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$compose$ui$unit$l = layoutDirectionMap;
        // This map is filled but never stored.
        int[] stateMap = new int[ActiveState.values().length];
        try {
            // The positions 0 to 3 are written directly, giving 1 to 4, rather than being looked
            // up through ordinal().
            stateMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ActiveState active = ActiveState.Active;
            stateMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ActiveState active = ActiveState.Active;
            stateMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ActiveState active = ActiveState.Active;
            stateMap[3] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
