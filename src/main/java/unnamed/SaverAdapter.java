package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Saver implementation that delegates saving and restoring to the given functions.
 */
public
final class SaverAdapter implements androidx.compose.runtime.saveable.Saver
{
    /**
     * The callback to convert the original value into the saved one. Receives the scope and the
     * original value.
     */
    public final Function2 saveFunction;

    /** The callback to convert the saved value to the original one. */
    public final Function1 restoreFunction;

    public SaverAdapter(Function2 saveFunction, Function1 restoreFunction)
    {
        this.saveFunction = saveFunction;
        this.restoreFunction = restoreFunction;
    }

    /** Saves the value through the save function. */
    @Override
    public Object save(androidx.compose.runtime.saveable.SaverScope scope, Object value)
    {
        return saveFunction.invoke(scope, value);
    }

    /** Restores the value through the restore function. */
    @Override
    public Object restore(Object value)
    {
        return restoreFunction.invoke(value);
    }
}
