/*
 * Each page carries a dock icon, the icon shown when it is selected, and a title. Edit and Save
 * use the same drawable in both states, while Library and Settings switch to a filled variant.
 */
package com.selbelio.OVFEditor.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.selbelio.OVFEditor.R

/** The pages of the shell, in dock order. */
enum class AppPage(@DrawableRes val icon: Int, @DrawableRes val selectedDockIcon: Int, @StringRes val title: Int) {
    Edit(R.drawable.ic_sliders_horizontal, R.drawable.ic_sliders_horizontal, R.string.nav_edit),
    Save(R.drawable.ic_download, R.drawable.ic_download, R.string.nav_save),
    Library(R.drawable.ic_gallery_vertical_end, R.drawable.ic_gallery_vertical_end_filled, R.string.nav_library),
    Settings(R.drawable.ic_settings, R.drawable.ic_settings_filled, R.string.nav_settings),
}
