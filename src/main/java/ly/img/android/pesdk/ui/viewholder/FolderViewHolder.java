/*
 * Binds a FolderItem to a row with a label and an image, and marks the whole row selected while
 * the folder is open. createAsyncData decodes a non-static thumbnail at 64 density-scaled pixels,
 * and the two-argument bindData applies it. Until then the image stays fully transparent. Clicks
 * only dispatch an item click and no selection, and setSelectedState does nothing because the open
 * state drives the row's selected look.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * View holder for folder elements of a DataSourceListAdapter
 */
public class FolderViewHolder extends
        DataSourceListAdapter.DataSourceViewHolder<FolderItem, Bitmap>
        implements View.OnClickListener {

    public final View contentHolder;
    private final TextView textView;
    @Nullable private final ImageSourceView imageView;

    public FolderViewHolder(View view) {
        super(view);

        textView = ((TextView) view.findViewById(R.id.label));
        imageView = (ImageSourceView) view.findViewById(R.id.image);

        contentHolder = view.findViewById(R.id.contentHolder);
        contentHolder.setOnClickListener(this);

        // Set true here, whereas SpaceFillViewHolder sets it false.
        receiveTouches = true;
    }

    @Override
    protected Bitmap createAsyncData(FolderItem abstractItem) {
        if (!abstractItem.hasStaticThumbnail()) {
            // 64 scaled by uiDensity, e.g. 3.0 gives 192 pixels.
            return abstractItem.getThumbnailBitmap(Math.round(uiDensity * 64));
        }
        return null;
    }

    @Override
    protected void bindData(FolderItem data) {
        itemView.setContentDescription(data.getName());
        // Selection here follows the folder's open state, not the adapter's selection.
        itemView.setSelected(data.isOpen());
        if (textView != null) {
            textView.setText(data.getName());
        }
        if (imageView != null) {
            if (data.hasStaticThumbnail()) {
                imageView.setAlpha(1f);
                imageView.setImageSource(data.getThumbnailSource());
            } else {
                // Alpha 0 hides whatever an earlier bind left until the async bitmap sets alpha
                // back to 1.
                imageView.setAlpha(0f);
            }
        }
    }

    @Override
    public void setSelectedState(boolean selected) {

    }

    @Override
    protected void bindData(FolderItem data, Bitmap holder) {
        if (imageView != null) {
            // Alpha goes back to 1 whatever holder is, including null.
            imageView.setAlpha(1f);
            imageView.setImageBitmap(holder);
        }
    }

    @Override
    public void onClick(View v) {
        dispatchOnItemClick();
    }
}
