/*
 * Holds the text design panel's settings as delegated properties: the quick option bar, the option
 * list, the text colors and the selectable layouts, plus an optional default text color and
 * default layout id. Setters refill the existing color and layout lists, and getDefaultTextColor
 * and getDefaultLayout read the defaults. When no explicit default is set, those getters fall back
 * to the color list or the layout list and store what they pick, so the first read fixes the
 * default until a setter changes it. onCreate trims the option list by product, and the Parcel
 * constructor with CREATOR rebuilds the settings from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.TextDesignColorItem
import ly.img.android.pesdk.ui.panels.item.TextDesignColorOptionItem
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import ly.img.android.pesdk.ui.panels.item.TextDesignOption
import ly.img.android.pesdk.ui.panels.item.TextDesignQuickOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.text_design.R
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Configuration class for the text design tool.
 */
class UiConfigTextDesign(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** List of quick options shown in the text design panel */
    var quickOptionList: DataSourceArrayList<OptionItem> by ValueImp(
        DataSourceArrayList<OptionItem>()
            .apply {
                // Items stay in the order they are added. The value 1 is passed to both
                // SpaceFillItem entries and to the ToggleOption, so code that looks items up by
                // that number can match more than one.
                add(TextDesignQuickOption(5))
                add(TextDesignQuickOption(2))
                add(SpaceFillItem(1))
                add(TextDesignInvertOption(0))
                add(ToggleOption(
                    1,
                    R.string.pesdk_textDesign_button_bringToFront,
                    ly.img.android.pesdk.ui.R.drawable.imgly_icon_to_front))
                add(SpaceFillItem(1))
                add(HistoryOption(
                    3, ly.img.android.pesdk.ui.R.drawable.imgly_icon_undo, false))
                add(HistoryOption(
                    4, ly.img.android.pesdk.ui.R.drawable.imgly_icon_redo, false))
            },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Stores an explicit color that getDefaultTextColor returns before it looks at the color list.
     * Returns this so calls can be chained, for example
     * setDefaultTextColor(c).setDefaultLayoutId(id).
     */
    fun setDefaultTextColor(defaultColor: Int): UiConfigTextDesign {
        defaultTextColorValue = defaultColor

        return this
    }

    /** Removes options that are only available in VESDK */
    override fun onCreate() {
        super.onCreate()
        // For every product except VESDK, the entry with id 8 is removed, so the list keeps only
        // ids 6 and 7. removeAll drops every match, so any extra item that also has id 8 is
        // removed as well.
        if (product != IMGLYProduct.VESDK) {
            // Duration option
            optionList.removeAll { it.id == 8 }
        }
    }

    /** Here you can find the list of the option for text design */
    val optionList: DataSourceArrayList<OptionItem> by ValueImp(
        DataSourceArrayList<OptionItem>().apply {
            // Id 8 is the value onCreate matches. If this id changes, that check must change with
            // it, or the entry stays for every product.
            add(TextDesignOption(8, R.string.pesdk_textDesign_button_duration,
                ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_option_sprite_duration)))

            // The literal 0xFFFFFFFF is outside Int's range, so Kotlin types it as Long. toInt()
            // keeps the bit pattern and gives -1, which is opaque white in ARGB.
            add(TextDesignColorOptionItem(6, 0xFFFFFFFF.toInt()))

            add(TextDesignOption(7, R.string.pesdk_textDesign_button_layout,
                ImageSource.create(R.drawable.imgly_icon_option_text_design_layout)))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /** Explicit default text color; if null, a color of the color list is used */
    private var defaultTextColorValue: Int? by ValueImp<Int?>(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Returns the explicit color if one is set. Otherwise it derives a color from colorListValue
     * and writes it back to defaultTextColorValue, so later reads skip the scan even if the color
     * list changes afterwards.
     */
    fun getDefaultTextColor(): Int {
        return defaultTextColorValue ?: run {
            // This is only reached when no explicit color is set. An empty list leaves nothing to
            // choose, so the call throws rather than return a made-up color.
            if (colorListValue.size <= 0) {
                throw RuntimeException("The UiConfigTextDesign.textColorList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultTextColor(int color)")
            }
            // First item that is not a pipette, or the last item if all are pipettes
            var item: ColorItem? = null
            // Each pass records the item and stops at the first one that is not a
            // ColorPipetteItem. For [pipette, white, gray] the loop stops at white. For [pipette,
            // pipette] it runs out and leaves the last pipette.
            for (colorItem in colorListValue) {
                item = colorItem
                if (colorItem !is ColorPipetteItem) {
                    break
                }
            }
            // item is non-null because the size check guarantees at least one loop pass. The also
            // block caches the color for later calls.
            item!!.data.color.also {
                defaultTextColorValue = it
            }
        }
    }

    /** Explicit default layout id; if null, the first text design item is used */
    private var defaultLayoutIdValue: String? by ValueImp<String?>(
        null,
        String::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Passing null clears the explicit id, so the next getDefaultLayout call takes the first entry
     * of textDesignList again and caches it.
     */
    fun setDefaultLayoutId(layoutId: String?): UiConfigTextDesign {
        defaultLayoutIdValue = layoutId

        return this
    }

    /**
     * Same pattern as getDefaultTextColor: an explicit id wins. Otherwise the id of the first text
     * design item is taken and stored in defaultLayoutIdValue.
     */
    fun getDefaultLayout(): String {
        return defaultLayoutIdValue.let {
            it ?: run {
                // An empty layout list with no explicit id throws, because there is no item whose
                // id could serve as the default.
                if (textDesignList.size <= 0) {
                    throw RuntimeException(
                        "The UiConfigTextDesign.textDesignList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultLayoutId((String id)")
                }
                // Uses index 0, so reordering textDesignList before the first call changes which
                // layout becomes the default. With the list below, that is TextDesignBlocks.ID.
                textDesignList[0].id.also {
                    defaultLayoutIdValue = it
                }
            }
        }
    }

    /** List of all text colors which should be shown in the text design panel */
    private val colorListValue: DataSourceArrayList<ColorItem> by ValueImp(
        DataSourceArrayList<ColorItem>().apply {
            // Fifteen colors follow. White comes first and is not a pipette, so it becomes the
            // default text color when no explicit color is set.
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_whiteColor, ColorAsset(Color.WHITE)))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_grayColor, ColorAsset(0xff7d7d7d.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_blackColor, ColorAsset(0xff000000.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_lightBlueColor, ColorAsset(0xff66ccff.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_blueColor, ColorAsset(0xff6686ff.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_purpleColor, ColorAsset(0xff8666ff.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_orchidColor, ColorAsset(0xffbd67e3.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_pinkColor, ColorAsset(0xffff65cb.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_redColor, ColorAsset(0xffe75050.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_orangeColor, ColorAsset(0xfff28855.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_goldColor, ColorAsset(0xFFFECC66.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_yellowColor, ColorAsset(0xfffff763.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_oliveColor, ColorAsset(0xFFCBFF65.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_greenColor, ColorAsset(0xFF9CEF96.toInt())))
            add(TextDesignColorItem(ly.img.android.pesdk.ui.R.string.pesdk_common_title_aquamarinColor, ColorAsset(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Returns the stored list object itself, not a copy, so changes made through the returned list
     * act on this configuration's colors.
     */
    fun getTextColorList(): ArrayList<ColorItem> {
        return colorListValue
    }

    /**
     * Passes the new items to set on the existing list instead of replacing the property. A
     * default color already cached by getDefaultTextColor is not reset here.
     */
    fun setTextColorList(textColorList: ArrayList<ColorItem>) {
        colorListValue.set(textColorList)
    }

    /**
     * The vararg array is spread into a List so it can go through the same set call as the
     * ArrayList overload.
     */
    fun setTextColorList(vararg textColorList: ColorItem) {
        colorListValue.set(listOf(*textColorList))
    }

    /** List of all text design layouts which should be shown in the text design panel */
    val textDesignList: DataSourceIdItemList<TextDesignItem> by ValueImp(
        DataSourceIdItemList<TextDesignItem>().apply {
            // Sixteen layouts follow, each keyed by its layout class's ID. The first one,
            // TextDesignBlocks, is the fallback default layout.
            add(TextDesignItem(TextDesignBlocks.ID, R.string.pesdk_textDesign_asset_blocks,
                ImageSource.create(R.drawable.imgly_icon_text_design_blocks)))
            add(TextDesignItem(TextDesignRotated.ID, R.string.pesdk_textDesign_asset_rotated,
                ImageSource.create(R.drawable.imgly_icon_text_design_rotated)))
            add(TextDesignItem(TextDesignBlocksLight.ID, R.string.pesdk_textDesign_asset_blocksLight,
                ImageSource.create(R.drawable.imgly_icon_text_design_blocks_light)))
            add(TextDesignItem(TextDesignEqualWidth.ID, R.string.pesdk_textDesign_asset_equalWidth,
                ImageSource.create(R.drawable.imgly_icon_text_design_equal_width)))
            add(TextDesignItem(TextDesignMasked.ID, R.string.pesdk_textDesign_asset_masked,
                ImageSource.create(R.drawable.imgly_icon_text_design_masked)))
            add(TextDesignItem(TextDesignCelebrate.ID, R.string.pesdk_textDesign_asset_celebrate,
                ImageSource.create(R.drawable.imgly_icon_text_design_celebrate)))
            add(TextDesignItem(TextDesignSunshine.ID, R.string.pesdk_textDesign_asset_sunshine,
                ImageSource.create(R.drawable.imgly_icon_text_design_sunshine)))
            add(TextDesignItem(TextDesignMaskedBadge.ID, R.string.pesdk_textDesign_asset_maskedBadge,
                ImageSource.create(R.drawable.imgly_icon_text_design_masked_badge)))
            add(TextDesignItem(TextDesignBlocksCondensed.ID, R.string.pesdk_textDesign_asset_blocksCondensed,
                ImageSource.create(R.drawable.imgly_icon_text_design_blocks_condensed)))
            add(TextDesignItem(TextDesignCelebrateSimple.ID, R.string.pesdk_textDesign_asset_celebrateSimple,
                ImageSource.create(R.drawable.imgly_icon_text_design_celebrate_simple)))
            add(TextDesignItem(TextDesignEqualWidthFat.ID, R.string.pesdk_textDesign_asset_equalWidthFat,
                ImageSource.create(R.drawable.imgly_icon_text_design_equal_width_fat)))
            add(TextDesignItem(TextDesignWatercolor.ID, R.string.pesdk_textDesign_asset_watercolor,
                ImageSource.create(R.drawable.imgly_icon_text_design_watercolor)))
            add(TextDesignItem(TextDesignParticles.ID, R.string.pesdk_textDesign_asset_particles,
                ImageSource.create(R.drawable.imgly_icon_text_design_particles)))
            add(TextDesignItem(TextDesignMaskedSpeechBubble.ID, R.string.pesdk_textDesign_asset_maskedSpeechBubble,
                ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble)))
            add(TextDesignItem(TextDesignMaskedSpeechBubbleComic.ID, R.string.pesdk_textDesign_asset_maskedSpeechBubbleComic,
                ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble_comic)))
            add(TextDesignItem(TextDesignMultiline.ID, R.string.pesdk_textDesign_asset_multiline,
                ImageSource.create(R.drawable.imgly_icon_text_design_multiline)))
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Refills the existing list through set. A layout id already cached by getDefaultLayout stays
     * as it is until setDefaultLayoutId is called.
     */
    fun setTextDesignList(textDesignList: List<TextDesignItem>) {
        this.textDesignList.set(textDesignList)
    }

    fun setTextDesignList(vararg textDesignList: TextDesignItem) {
        this.textDesignList.set(listOf(*textDesignList))
    }

    /**
     * Returns false whatever values the lists or defaults hold.
     */
    override fun hasNonDefaults(): Boolean {
        return false
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTextDesign> =
            object : Parcelable.Creator<UiConfigTextDesign> {
                // Returns an array of the requested size with every slot null, as
                // Parcelable.Creator.newArray expects.
                override fun newArray(size: Int): Array<UiConfigTextDesign?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(source: Parcel): UiConfigTextDesign? {
                    // Passes the Parcel to the constructor, which hands it to ImglySettings.
                    return UiConfigTextDesign(source)
                }
            }
    }
}
