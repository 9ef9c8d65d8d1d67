/*
 * Describes one entry of the overlay list: an id, a name given either as a string or a string
 * resource, and a thumbnail, all held by AbstractIdItem. The list asks it for the view holder
 * class, OverlayViewHolder, and for a layout. The none entry, id imgly_overlay_none, gets the
 * thumbnail layout only while OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM is true.
 * Parceling adds nothing beyond the superclass state, and CREATOR rebuilds items through the
 * protected Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.overlay.R;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

/**
 * This is a model of a single item for {@link ly.img.android.pesdk.ui.viewholder.OverlayViewHolder}.
 */
public class OverlayItem extends AbstractIdItem {


    public OverlayItem(@NonNull String id, @StringRes int name, @NonNull ImageSource thumbnailSource) {
        super(id, name, thumbnailSource);
    }

    public OverlayItem(@NonNull String id, @NonNull String name, @NonNull ImageSource thumbnailSource) {
        super(id, name, thumbnailSource);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return OverlayViewHolder.class;
    }

    @LayoutRes
    @Override
    public int getLayout() {
        // The flag is a mutable static read at call time, so changing it affects only layouts
        // resolved after the change.
        if (id.equals("imgly_overlay_none") && OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM) {
            return R.layout.imgly_list_item_overlay_thumbnail;
        }
        return R.layout.imgly_list_item_overlay;
    }


    /* Parcelable interface */


    @SuppressWarnings("SameReturnValue")
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<OverlayItem> CREATOR = new Parcelable.Creator<OverlayItem>() {
        public OverlayItem createFromParcel(Parcel source) {
            return new OverlayItem(source);
        }

        public OverlayItem[] newArray(int size) {
            return new OverlayItem[size];
        }
    };

    /**
     * Reads back only what AbstractIdItem wrote, which keeps it in step with writeToParcel, since
     * that adds no fields of its own.
     */
    protected OverlayItem(Parcel in) {
        super(in);
    }

}
