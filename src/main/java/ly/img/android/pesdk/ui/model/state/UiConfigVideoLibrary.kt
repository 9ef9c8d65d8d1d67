/*
 * Holds the configurable list of video clip items as a settings object that can be written to a
 * Parcel and rebuilt from one. The list lives in a delegated value registered with the base
 * settings class, and both setters hand the new items to that list's set method instead of
 * reassigning the property. Lookups search the same list by id. The config is allowed only when
 * the license has the video library feature, and it reports no changes and no non-default values.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

open class UiConfigVideoLibrary(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Registered through value(...) with RevertStrategy.PRIMITIVE; the read-only videoClipLists
     * getter below is the only public access, so callers can change the contents but cannot swap
     * the list instance.
     */
    private var videoClipListsValue: DataSourceIdItemList<AbstractIdItem> by value(DataSourceIdItemList(), RevertStrategy.PRIMITIVE, true)

    val videoClipLists: DataSourceIdItemList<AbstractIdItem>
        get() = videoClipListsValue

    fun setVideoClipLists(value: List<AbstractIdItem>) {
        videoClipLists.set(value)
    }

    fun setVideoClipLists(vararg value: AbstractIdItem) {
        videoClipLists.set(listOf(*value))
    }

    /**
     * The id is passed to findById unchanged, null included; the result is null when nothing
     * matches.
     */
    fun getVideoClipList(id: String?): AbstractIdItem? {
        return videoClipLists.findById(id)
    }

    public override fun clone(): Any {
        return super.clone()
    }

    final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.VIDEO_LIBRARY)

    /**
     * Fixed to false no matter what the list holds.
     */
    override fun hasChanges(): Boolean = false

    override fun hasNonDefaults(): Boolean = false

    object Event {
        private const val CLASS = "UiConfigVideoLibrary"
        const val CONFIG_DIRTY = CLASS + ".CONFIG_DIRTY"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigVideoLibrary> = object : Parcelable.Creator<UiConfigVideoLibrary> {
            override fun createFromParcel(source: Parcel): UiConfigVideoLibrary {
                return UiConfigVideoLibrary(source)
            }

            override fun newArray(size: Int): Array<UiConfigVideoLibrary?> {
                return arrayOfNulls(size)
            }
        }
    }

}
