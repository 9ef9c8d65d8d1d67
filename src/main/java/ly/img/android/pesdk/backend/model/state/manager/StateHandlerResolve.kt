package ly.img.android.pesdk.backend.model.state.manager

import kotlin.lazy
import ly.img.android.pesdk.ui.activity.StateHandlerAware

/**
 * Returns a property delegate to access [TransformSettings] or any [StateObservable]
 * from the [StateHandler]:
 * `var transformSettings: TransformSettings by stateHandlerResolve()`
 * or
 * `var transformSettings by stateHandlerResolve<TransformSettings>()`
 */
inline fun <reified T : StateObservable<*>> StateHandlerAware.stateHandlerResolve() =
    lazy { stateHandler.getStateModel(T::class.java) }

/**
 * Optionally accepts [StateObservable] to read from.
 * If null is submitted, then it make read from the StateHandler.
 *
 *      val transformSettings: TransformSettings? = null
 *      var transformSettings by stateHandlerResolve(transformSettings)
 */
inline fun <reified T : StateObservable<*>> StateHandlerAware.stateHandlerResolve(settings: T?) =
    lazy { settings ?: stateHandler.getStateModel(T::class.java) }

/**
 * Returns a property delegate to access [TransformSettings] or any [StateObservable]
 * from the [StateHandler]:
 * `var transformSettings: TransformSettings by stateHandlerResolve()`
 * or
 * `var transformSettings by stateHandlerResolve<TransformSettings>()`
 */
inline fun <reified T : StateObservable<*>> StateObservable<*>.stateHandlerResolve() =
    lazy { getStateModel(T::class.java) }

/**
 * Optionally accepts [StateObservable] to read from.
 * If null is submitted, then it make read from the StateHandler.
 *
 *      val transformSettings: TransformSettings? = null
 *      var transformSettings by stateHandlerResolve(transformSettings)
 */
inline fun <reified T : StateObservable<*>> StateObservable<*>.stateHandlerResolve(
    settings: T?,
) =
    lazy { settings ?: this.getStateModel(T::class.java) }

/**
 * Returns a property delegate to access [TransformSettings] or any [StateObservable]
 * from the [StateHandler]:
 * `var transformSettings: TransformSettings by stateHandlerResolve()`
 * or
 * `var transformSettings by stateHandlerResolve<TransformSettings>()`
 */
inline fun <reified T : StateObservable<*>> StateHandlerContext.stateHandlerResolve() =
    lazy { stateHandler.getStateModel(T::class.java) }
