/*
 * Binds an OverlayItem to a row with an optional label, value text and image, plus two selection
 * views, and handles the entry with id imgly_overlay_none separately. bindData records whether the
 * item is that none entry and hides both selection views for it. setSelectedState reads that flag,
 * so it shows the value text only for a selected entry that is not the none entry, and it depends
 * on bindData having run first for the same item. onValueChanged fills the value text with the
 * overlay intensity as a percentage. Thumbnails stay transparent until the two-argument bindData
 * sets a bitmap.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.overlay.R;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * View holder for overlay items
 */
public class OverlayViewHolder extends
        DataSourceListAdapter.DataSourceViewHolder<OverlayItem, Bitmap>
        implements View.OnClickListener {

    @Nullable protected final TextView labelTextView;
    @Nullable protected final TextView valueTextView;
    @Nullable protected final ImageSourceView imageView;
    protected final ImageSourceView selectedOverlay;
    protected final ImageSourceView selectedShuffle;

    /**
     * Set this to false if you don't want a icon on the none option.
     */
    public static boolean SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM = true;

    public final View contentHolder;

    /**
     * Set again on every bindData; setSelectedState sees the value from the last bound item.
     */
    private boolean isNoneOverlayItem = false;

    /**
     * {@inheritDoc}
     */
    public OverlayViewHolder(View itemView) {
        super(itemView);
        this.imageView = (ImageSourceView) itemView.findViewById(R.id.image);
        this.labelTextView = (TextView) itemView.findViewById(R.id.label);
        this.valueTextView = (TextView) itemView.findViewById(R.id.value);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        selectedOverlay = (ImageSourceView) itemView.findViewById(R.id.selected_overlay);
        selectedShuffle = (ImageSourceView) itemView.findViewById(R.id.selected_shuffle);

        contentHolder.setOnClickListener(this);
    }

    @Override
    public void setSelectedState(boolean selected) {
        if (valueTextView != null) {
            // INVISIBLE rather than GONE keeps the value text's space in the layout, so the row
            // does not shift when selection changes.
            valueTextView.setVisibility(selected && !isNoneOverlayItem ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    public void onValueChanged(@NonNull OverlaySettings settings) {
        if (valueTextView != null) {
            // Scales the intensity by 100 and rounds it, e.g. 0.756 becomes 76; that number is
            // then put into the string resource.
            int intensity = Math.round(settings.getIntensity() * 100);
            String text = PESDK.getAppResource()
                    .getString(R.string.pesdk_overlay_text_intensityValue, intensity);

            valueTextView.setText(text);
        }
    }

    @Override
    protected Bitmap createAsyncData(OverlayItem abstractItem) {
        if (!abstractItem.hasStaticThumbnail()) {
            // 64 scaled by uiDensity, e.g. 2.0 gives 128 pixels.
            return abstractItem.getThumbnailBitmap(Math.round(uiDensity * 64));
        }
        return null;
    }

    @Override
    protected void bindData(OverlayItem data) {
        if (labelTextView != null) {
            labelTextView.setText(data.getName());
        }

        // Calling equals on the constant means a null id counts as "not the none entry" and throws
        // nothing.
        isNoneOverlayItem = "imgly_overlay_none".equals(data.getId());

        if (selectedOverlay != null) {
            selectedOverlay.setVisibility(isNoneOverlayItem ? View.INVISIBLE : View.VISIBLE);
        }
        if (selectedShuffle != null) {
            selectedShuffle.setVisibility(isNoneOverlayItem ? View.INVISIBLE : View.VISIBLE);
        }

        if (imageView != null) {
            if (data.hasStaticThumbnail()) {
                imageView.setAlpha(1f);
                imageView.setImageSource(data.getThumbnailSource());
            } else {
                // Hidden with alpha until the two-argument bindData sets the decoded bitmap and
                // alpha 1.
                imageView.setAlpha(0f);
            }
        }
    }

    @Override
    protected void bindData(OverlayItem data, Bitmap holder) {
        if (imageView != null) {
            imageView.setAlpha(1f);
            imageView.setImageBitmap(holder);
        }
    }
}
