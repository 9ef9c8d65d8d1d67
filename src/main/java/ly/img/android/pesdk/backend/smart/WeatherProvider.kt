/*
 * Defines an abstract source of temperature readings that implementations start, stop and query
 * for a value and a display unit. Temperature stores Kelvin internally, so conversion between any
 * two units passes through Kelvin. update notifies ProviderState under a fixed name through the
 * attached stateHandler.
 */
package ly.img.android.pesdk.backend.smart

import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class WeatherProvider {
  /**
   * Must be set before update, otherwise update does nothing.
   */
  var stateHandler: StateHandler? = null

  abstract fun onStart()
  abstract fun onStop()

  abstract fun provideTemperature(): Temperature

  abstract fun getShownUnit(): Unit

  class Temperature {
    private val kelvin: Float

    /**
     * Example: 212 Fahrenheit becomes 180 × 5/9 + 273.15 = 373.15 K, and getIn(Celsius) returns
     * 100.
     */
    constructor(temperature: Float, unit: Unit) {
      kelvin = unit.toKelvin(temperature)
    }

    fun getIn(unit: Unit): Float {
      return unit.fromKelvin(kelvin)
    }
  }

  enum class Unit {
    Fahrenheit {
      override fun toKelvin(value: Float): Float {
        return (value - 32) * 5f / 9f + 273.15f
      }

      override fun fromKelvin(value: Float): Float {
        return (value - 273.15f) * 9f / 5f + 32
      }
    },
    Celsius {
      override fun toKelvin(value: Float): Float {
        return value + 273.15f
      }

      override fun fromKelvin(value: Float): Float {
        return value - 273.15f
      }
    },
    Kelvin {
      override fun toKelvin(value: Float): Float {
        return value
      }

      override fun fromKelvin(value: Float): Float {
        return value
      }

    };

    abstract fun toKelvin(value: Float): Float
    abstract fun fromKelvin(value: Float): Float
  }

  fun update() {
    stateHandler?.get<ProviderState>()?.updateProvider(PROVIDER_NAME)
  }

  companion object {
    /**
     * Key under which ProviderState is told this provider changed.
     */
    const val PROVIDER_NAME = "WeatherProvider"
  }
}
