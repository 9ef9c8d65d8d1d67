/*
 * Binds a generic AbstractItem to a row with a label, an image and a clickable content holder; the
 * layout may lack the label or the image. Binding runs in two steps. bindData(data) sets the name
 * and either a static thumbnail or an empty image. The two-argument bindData then applies a
 * ThumbnailResult, the type that createAsyncData returns. Clicks on the content holder dispatch
 * selection first and then the item click, and selection shows through the content holder's
 * selected state.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * View holder for generic list items with a label and a thumbnail.
 */
public class DefaultViewHolder extends
        DataSourceListAdapter.DataSourceViewHolder<AbstractItem, DefaultViewHolder.ThumbnailResult>
        implements View.OnClickListener {

    public final View contentHolder;
    private final TextView textView;
    private final ImageSourceView imageView;
    /**
     * Kept so createAsyncData can ask which product this context belongs to.
     */
    private final Context context;

    /**
     * {@inheritDoc}
     */
    public DefaultViewHolder(View itemView) {
        super(itemView);

        textView = ((TextView) itemView.findViewById(R.id.label));
        imageView = (ImageSourceView) itemView.findViewById(R.id.image);

        contentHolder = itemView.findViewById(R.id.contentHolder);
        contentHolder.setOnClickListener(this);

        context = itemView.getContext();
    }

    @Override
    protected ThumbnailResult createAsyncData(AbstractItem abstractItem) {
        // Returns null when the layout has no image view or the item has a static thumbnail; the
        // two-argument bindData then skips the null result.
        if (imageView != null && !abstractItem.hasStaticThumbnail()) {
            final ImageSource thumbnailSource = abstractItem.getThumbnailSource();
            // A GIF source under the VESDK product is passed on as a Drawable and not decoded to a
            // bitmap. Every other case, including a null source, takes the bitmap path.
            if (thumbnailSource != null && thumbnailSource.getImageFormat() == ImageFileFormat.GIF && IMGLYProduct.getProductOfContext(context) == IMGLYProduct.VESDK) {
                return new ThumbnailResult(thumbnailSource.getDrawable());
            } else {
                // Asks for 64 scaled by uiDensity, e.g. a density of 2.5 gives round(160.0) = 160
                // pixels.
                Bitmap thumbnailBitmap = abstractItem.getThumbnailBitmap(Math.round(uiDensity * 64));
                return new ThumbnailResult(thumbnailBitmap);
            }
        }
        return null;
    }

    @Override
    protected void bindData(AbstractItem data) {
        // The name also serves as the content description, so a row without a label still has one.
        itemView.setContentDescription(data.getName());
        if (textView != null) {
            textView.setText(data.getName());
        }
        if (imageView != null) {
            if (data.hasStaticThumbnail()) {
                imageView.setImageSource(data.getThumbnailSource());
            } else {
                // Clears any image left from an earlier bind; the thumbnail arrives later through
                // the two-argument bindData.
                imageView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void bindData(AbstractItem data, ThumbnailResult holder) {
        if (imageView != null && holder != null) {
            // Each constructor sets only one field. A result with no bitmap therefore falls
            // through to its drawable.
            if (holder.bitmap != null)
                imageView.setImageBitmap(holder.bitmap);
            else
                imageView.setImageDrawable(holder.drawable);
        }
    }

    @Override
    public void setSelectedState(boolean selected) {
        contentHolder.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    /**
     * Holds either a decoded bitmap or a drawable, so one async result type covers both thumbnail
     * paths.
     */
    protected static class ThumbnailResult {
        private Bitmap bitmap;
        private Drawable drawable;

        ThumbnailResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        ThumbnailResult(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
