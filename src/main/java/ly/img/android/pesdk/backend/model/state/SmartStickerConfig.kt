package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.smart.WeatherProvider
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils

open class SmartStickerConfig(parcel: Parcel? = null) : ImglySettings(parcel) {
    private var weatherProviderClassValue: Class<out WeatherProvider>? by ValueImp(
            WeatherProvider::class.java,
            Class::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null
    )

    /**
     * Sets the class of the weather provider.
     * If the weather provider is somehow already running it will be shutdown before
     * proceeding with the new one
     */
    var weatherProviderClass: Class<out WeatherProvider>?
        get() = weatherProviderClassValue
        set(value) {
            if (value != null) weatherProviderClassValue = value
            weatherProviderSingletonReference.forceDestroy()
        }

    /**
     * The WeatherProvider singleton reference with the given weatherProvider class
     */
    private val weatherProviderSingletonReference: SingletonReference<WeatherProvider> = SingletonReference {
        val weatherProvider = weatherProviderClassValue?.newInstance()
        weatherProvider?.setStateHandler(settingsHandler)
        weatherProvider
    }

    /**
     * Gets the [WeatherProvider]
     */
    val weatherProvider: WeatherProvider?
        get() = weatherProviderSingletonReference.value

    /**
     * Start the weather provider (if it exist)
     */
    fun startProvider() {
        weatherProvider?.onStart()
    }

    /**
     * Stop the weather provider (if it exist)
     */
    fun stopProvider() {
        weatherProvider?.onStop()
    }

    /**
     * Updates all image stickers whose source uses the weather provider on the main thread.
     */
    protected fun onWeatherProviderUpdate() {
        val settings = getStateModel(LayerListSettings::class.java)
        settings.acquireLayerReadLock()
        try {
            for (item in settings.layerSettingsList) {
                if (item is ImageStickerLayerSettings) {
                    if (!item.stickerConfig.stickerSource.hasProvider("WeatherProvider")) continue
                    ThreadUtils.syncWithMainThread(SmartStickerConfigOnWeatherProviderUpdateClosure1x1(item))
                }
            }
        } finally {
            settings.releaseLayerReadLock()
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartStickerConfig> = object : Parcelable.Creator<SmartStickerConfig> {
            override fun createFromParcel(source: Parcel): SmartStickerConfig = SmartStickerConfig(source)
            override fun newArray(size: Int): Array<SmartStickerConfig?> = arrayOfNulls(size)
        }
    }
}
