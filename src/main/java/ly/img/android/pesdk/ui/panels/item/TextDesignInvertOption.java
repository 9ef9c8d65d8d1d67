/*
 * A text-design quick option whose icon shows an on/off inversion state instead of a fixed image.
 * Callers set the state with setInvertedState. After that, every thumbnail request goes through
 * getStatusImageSource to the enabled or disabled drawable resource and decodes it.
 * hasStaticThumbnail returns false, so list code treats the thumbnail as something to fetch rather
 * than as a fixed source.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.text_design.R;

public class TextDesignInvertOption extends TextDesignQuickOption {
    private ImageSource normalThumbnail = ImageSource.create(R.drawable.imgly_icon_option_text_design_inverted_disabled);
    private ImageSource invertThumbnail = ImageSource.create(R.drawable.imgly_icon_option_text_design_inverted_enabled);
    /**
     * Starts false, so a fresh option shows the disabled icon.
     */
    private boolean isInverted = false;

    public TextDesignInvertOption(int integerProperty) {
        super(integerProperty);
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @NonNull
    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(0);
    }

    @NonNull
    @Override
    public Bitmap getThumbnailBitmap(int preferredSize) {
        // The requested size plays no part here; the bitmap comes at whatever size the chosen
        // ImageSource decodes to.
        return getStatusImageSource().getBitmap();
    }

    public ImageSource getStatusImageSource() {
        if (isInverted) {
            return invertThumbnail;
        }

        return normalThumbnail;
    }

    public void setInvertedState(boolean inverted) {
        this.isInverted = inverted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<TextDesignInvertOption> CREATOR = new Parcelable.Creator<TextDesignInvertOption>() {
        @Override
        public TextDesignInvertOption createFromParcel(Parcel source) {
            return new TextDesignInvertOption(source);
        }

        @Override
        public TextDesignInvertOption[] newArray(int size) {
            return new TextDesignInvertOption[size];
        }
    };

    /**
     * Restores only superclass state, so isInverted and both thumbnails start from their field
     * initialisers.
     */
    protected TextDesignInvertOption(Parcel in) {
        super(in);
    }
}
