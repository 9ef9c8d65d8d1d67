/*
 * Shows one crop-aspect choice as a list row: a label, plus either a static thumbnail image or a
 * drawn aspect shape, with a bitmap that can be built off the main thread. Clicking an already
 * selected row that holds a ToggleAspectItem switches it to its next aspect before the row reports
 * selection and the click. bindData(rawItem) stores the item that onClick later reads. The
 * two-argument bindData applies the bitmap from createAsyncData.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.CropAspectItem
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import ly.img.android.pesdk.ui.transform.R
import ly.img.android.pesdk.ui.view.CropAspectView
import ly.img.android.pesdk.ui.widgets.ImageSourceView

/**
 * This ViewHolder binds only the [Bitmap] which is given by *createAsyncData(Item)*.
 */
open class CropViewHolder(v: View) :
        DataSourceListAdapter.DataSourceViewHolder<CropAspectItem, Bitmap>(v),
        View.OnClickListener {

    override fun onClick(v: View) {
        // Only a click on an already selected row cycles the toggle; a first click just selects
        // the row.
        if (contentHolder.isSelected && currentItemData is ToggleAspectItem) {
            (currentItemData as ToggleAspectItem).next()
            dispatchInvalidate()
        }
        dispatchSelection()
        dispatchOnItemClick()
    }

    /**
     * Set by bindData; while null, onClick skips the toggle step and only dispatches selection and
     * the click.
     */
    private var currentItemData: CropAspectItem? = null

    override fun setSelectedState(selected: Boolean) {
        contentHolder.isSelected = selected
    }

    val contentHolder: View
    private val textView: TextView?
    private val iconView: ImageSourceView?
    private val aspectImage: CropAspectView?

    private val assetConfig: AssetConfig
    private val cropAspectAssets: ConfigMap<CropAspectAsset>

    init {
        contentHolder = v.findViewById(R.id.contentHolder)
        contentHolder.setOnClickListener(this)
        textView = v.findViewById(R.id.label)
        iconView = v.findViewById(R.id.icon)
        aspectImage = v.findViewById(R.id.aspectImage)

        // The asset map is read once per holder and used to look up each item's name and aspect
        // data.
        assetConfig = stateHandler.getSettingsModel(AssetConfig::class.java)
        cropAspectAssets = assetConfig.getAssetMap(CropAspectAsset::class.java)
    }

    override fun createAsyncData(item: CropAspectItem): Bitmap? {
        if (!item.hasStaticThumbnail()) {
            // The thumbnail edge is 64 scaled by uiDensity, e.g. 128 px at a density of 2.0; items
            // with a static thumbnail get null instead.
            return item.getThumbnailBitmap((64 * uiDensity).roundToInt())
        }
        return null
    }

    override fun bindData(rawItem: CropAspectItem) {
        currentItemData = rawItem

        // A toggle item is shown through its currently active variant, not through the wrapper
        // itself.
        val itemData: CropAspectItem = if (rawItem is ToggleAspectItem) rawItem.currentItem else rawItem

        textView?.text = itemData.getName(cropAspectAssets)
        if (itemData.hasStaticThumbnail()) {
            //the item provides a static preview image so we have to use that
            iconView?.let {
                it.visibility = View.VISIBLE
                it.imageSource = itemData.thumbnailSource
            }
            aspectImage?.visibility = View.INVISIBLE
        } else {
            iconView?.visibility = View.INVISIBLE

            aspectImage?.let {
                val data: CropAspectAsset? = itemData.getData(cropAspectAssets)
                // A missing asset falls back to free crop, which hides the aspect shape.
                val aspectAsset = data ?: CropAspectAsset.FREE_CROP
                if (aspectAsset.isFreeCrop) {
                    it.visibility = View.INVISIBLE
                } else {
                    it.setAspect(aspectAsset.aspect.toFloat())
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Puts the bitmap produced by createAsyncData into the icon view.
     */
    override fun bindData(item: CropAspectItem, bitmap: Bitmap) {
        iconView?.setImageBitmap(bitmap)
    }
}
