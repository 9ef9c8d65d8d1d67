/*
 * Resolves bitmaps for image assets held in a shared id-to-asset map, and stores each decoded
 * bitmap back on its asset so later lookups return it directly. loadBitmap tries, in order, the
 * asset's stored bitmap, then the optional delegate, then decoding either a base64 data URI held
 * in the file name or a file under the images folder in the app's assets. updateBitmap swaps or
 * clears an asset's bitmap and returns the previous one. putBitmap writes under a static lock
 * shared by all instances.
 */
package com.bytedance.adsdk.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.bytedance.adsdk.anim.ImageAsset;
import com.bytedance.adsdk.anim.ImageAssetDelegate;
import com.bytedance.adsdk.anim.util.LoadThrottle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Loads image assets and caches the decoded bitmaps on their asset entries.
 */
public class BitmapLoader {
  private static final Object lock = new Object();

  private final Context context;
  private final String imagesFolder;
  private final Map<String, ImageAsset> images;
  private ImageAssetDelegate fetcher;

  public BitmapLoader(Drawable.Callback callback, String imagesFolder, ImageAssetDelegate bitmapFetcher, Map<String, ImageAsset> images) {
    // Appends a trailing slash so imagesFolder + filename forms a path, e.g. "images" becomes
    // "images/"; a null or empty folder is left as it is.
    if (!TextUtils.isEmpty(imagesFolder) && imagesFolder.charAt(imagesFolder.length() - 1) != '/') {
      imagesFolder += '/';
    }
    this.imagesFolder = imagesFolder;
    this.images = images;
    setFetcher(bitmapFetcher);
    // Only a View callback yields a context; otherwise context stays null and loadBitmap can
    // return only a stored bitmap or the delegate's result.
    if (!(callback instanceof View)) {
      this.context = null;
      return;
    }
    // The application context is stored rather than the view's own context, and matchesContext
    // compares against this value.
    Context context = ((View) callback).getContext().getApplicationContext();
    this.context = context;
  }

  public void setFetcher(ImageAssetDelegate bitmapFetcher) {
    this.fetcher = bitmapFetcher;
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public Bitmap updateBitmap(String id, Bitmap bitmap) {
    // Precondition for both paths: id must be a key in images, since the asset is dereferenced
    // without a null check. A null bitmap clears the asset's bitmap; a non-null one replaces it.
    // Either way the previous bitmap is returned.
    if (bitmap == null) {
      ImageAsset bitmapAsset = images.get(id);
      Bitmap ret = bitmapAsset.getBitmap();
      bitmapAsset.setBitmap(null);
      return ret;
    }
    Bitmap ret = images.get(id).getBitmap();
    putBitmap(id, bitmap);
    return ret;
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public Bitmap loadBitmap(String id) {
    ImageAsset lottieImageAsset = images.get(id);
    if (lottieImageAsset == null) {
      // The asset wasn't a part of the loaded images.
      return null;
    }
    Bitmap bitmap = lottieImageAsset.getBitmap();
    if (bitmap != null) {
      return bitmap;
    }

    // The delegate's bitmap is returned without being stored on the asset, so the delegate is
    // asked again on every load until a bitmap is set some other way.
    if (fetcher != null) {
      Bitmap bm = fetcher.fetchBitmap(lottieImageAsset);
      return bm;
    }
    if (context == null) {
      // Without a context, we can't get assets, so the bitmap can't be loaded.
      return null;
    }
    String filename = lottieImageAsset.getFileName();

    BitmapFactory.Options opts = new BitmapFactory.Options();
    // Tells the decoder that the source is 160 dpi, the baseline density.
    opts.inScaled = true;
    opts.inDensity = 160;

    // Needs "base64," after position 0, and decodes everything after the first comma, e.g.
    // "data:image/png;base64,<payload>" decodes just "<payload>".
    if (filename.startsWith("data:") && filename.indexOf("base64,") > 0) {
      // Contents look like a base64 data URI, with the format data:image/png;base64,<data>.
      byte[] data;
      try {
        data = Base64.decode(filename.substring(filename.indexOf(',') + 1), Base64.DEFAULT);
      } catch (IllegalArgumentException e) {
        return null;
      }
      // If the bytes are not an image the decoder yields null, which putBitmap stores and returns,
      // leaving the asset without a bitmap.
      bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
      return putBitmap(id, bitmap);
    } else {
      InputStream is;
      try {
        // This IllegalStateException is not caught by the IOException handler below, so it reaches
        // the caller of loadBitmap.
        if (TextUtils.isEmpty(imagesFolder)) {
          throw new IllegalStateException(
              "You must set an images folder before loading an image."
                  + " Set it with LottieComposition#setImagesFolder or LottieDrawable#setImagesFolder");
        }
        is = context.getAssets().open(imagesFolder + filename);
      } catch (IOException e) {
        return null;
      }

      try {
        bitmap = BitmapFactory.decodeStream(is, null, opts);
      } catch (IllegalArgumentException e) {
        return null;
      } finally {
        // The stream is closed whether decoding succeeds, returns null or throws.
        LoadThrottle.closeQuietly(is);
      }
      if (bitmap == null) {
        return null;
      }
      // What gets cached is the result of resizeBitmapIfNeeded called with the asset's declared
      // width and height.
      bitmap = LoadThrottle.resizeBitmapIfNeeded(bitmap, lottieImageAsset.getWidth(), lottieImageAsset.getHeight());
      return putBitmap(id, bitmap);
    }
  }

  public boolean matchesContext(Context context) {
    // True when both contexts are null or both are equal; a null argument with a stored context
    // gives false.
    return (context == null && this.context == null) || (this.context != null && this.context.equals(context));
  }

  /**
   * Returns the same bitmap so callers can store and return it in one step.
   */
  private Bitmap putBitmap(String key, Bitmap bitmap) {
    synchronized (lock) {
      images.get(key).setBitmap(bitmap);
    }
    return bitmap;
  }
}
