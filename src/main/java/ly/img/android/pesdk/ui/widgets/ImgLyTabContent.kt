/*
 * A tab content container that reads its title from the tabTitle styled attribute, or uses
 * "[Unknown]" when the attribute is missing. The title is wrapped in a TitleDataSource item for
 * the tab bar, which writes only its name to a parcel and compares by name.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.AbstractItem

open class ImgLyTabContent @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ImgLyUIRelativeContainer(context, attrs, defStyleAttr) {

    val title: String
    val titleData: TitleDataSource

    init {
        // The title is copied out before recycle, because the styled attributes cannot be read
        // after that.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ImgLyTabContent, defStyleAttr, 0)

        title = a.getString(R.styleable.ImgLyTabContent_tabTitle) ?: "[Unknown]"

        a.recycle()

        titleData = TitleDataSource(title)
    }


    class TitleDataSource(name: String) : AbstractItem(name) {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        override fun getLayout(): Int = R.layout.imgly_widget_actionbar_tab

        /**
         * Items are equal when their names match; hashCode agrees with this and gives 0 for a null
         * name.
         */
        override fun equals(other: Any?) = name == (other as? TitleDataSource)?.name

        override fun hashCode(): Int = name?.hashCode() ?: 0

        override fun isSelectable() = true

        companion object CREATOR : Parcelable.Creator<TitleDataSource> {
            override fun createFromParcel(parcel: Parcel): TitleDataSource {
                // A null string read from the parcel becomes an empty name.
                return TitleDataSource(parcel.readString() ?: "")
            }

            override fun newArray(size: Int): Array<TitleDataSource?> {
                return arrayOfNulls(size)
            }
        }
    }
}
