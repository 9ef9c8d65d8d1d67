/*
 * A measure scope that can compose content for a slot id into a list.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function2;

public interface SubcomposeLayoutScope extends androidx.compose.ui.layout.MeasureScope {
   List subcompose(Object slotId, Function2 content);
}
