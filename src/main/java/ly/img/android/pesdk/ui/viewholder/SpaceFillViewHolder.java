/*
 * Sizes an empty row to the SpaceItem's size along the list's direction, and ignores touches and
 * selection.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.RelativeLayout;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.SpaceItem;

/**
 * View holder that fills empty space in a list with the size of its item.
 */
public class SpaceFillViewHolder extends
        DataSourceListAdapter.DataSourceViewHolder<SpaceItem, Void> {
    /**
     * {@inheritDoc}
     */
    public SpaceFillViewHolder(View itemView) {
        super(itemView);
        // Turned off because the row is only spacing.
        receiveTouches = false;
    }

    @Override
    public void setSelectedState(boolean selected) {

    }

    @Override
    protected void bindData(SpaceItem data) {
        int size = data.getSize();
        if (isInVerticalLayout) {
            // In a vertical list the size becomes the height and the width fills the parent, e.g.
            // size 48 gives MATCH_PARENT by 48; otherwise the size is the width.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size));
        } else {
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(size, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
