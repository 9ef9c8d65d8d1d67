/*
 * Turns a Font description into a Typeface using two caches: one keyed by family and style that
 * holds the styled result, and one keyed by family that holds the base typeface. loadTypeface
 * checks the first cache; on a miss, resolveTypeface finds a base typeface from the delegate, a
 * delegate-given asset path, the Font's own typeface, or fonts/<family><extension> in the assets,
 * and applyStyle then derives bold and italic from the style text. Asset load failures fall back
 * to Typeface.DEFAULT instead of null.
 */
package com.bytedance.adsdk.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bytedance.adsdk.anim.FontAssetDelegate;
import com.bytedance.adsdk.anim.model.Font;
import com.bytedance.adsdk.anim.model.MutablePair;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces for fonts and caches them by font and style.
 */
public class TypefaceLoader {
  private final MutablePair<String> key = new MutablePair<>();
  private final Map<MutablePair<String>, Typeface> typefaceCache = new HashMap<>();
  private final Map<String, Typeface> fileCache = new HashMap<>();
  private final AssetManager assets;
  /**
   * Appended to the family name in the fallback path, e.g. family "Roboto" gives
   * "fonts/Roboto.ttf".
   */
  private String fileExtension = ".ttf";
  private FontAssetDelegate fontProvider;

  public TypefaceLoader(Drawable.Callback callback, FontAssetDelegate fontProvider) {
    this.fontProvider = fontProvider;
    // assets stays null when the callback is not a View.
    if (!(callback instanceof View)) {
      assets = null;
      return;
    }
    Context context = ((View) callback).getContext();
    assets = context.getAssets();
  }

  public void setFontProvider(FontAssetDelegate fontProvider) {
    this.fontProvider = fontProvider;
  }

  public void setFileExtension(String extension) {
    fileExtension = extension;
  }

  public Typeface loadTypeface(Font document) {
    key.set(document.getFamily(), document.getStyle());
    Typeface typeface = typefaceCache.get(key);
    // A hit returns the already styled typeface without resolving or styling again.
    if (typeface != null) return typeface;
    typeface = resolveTypeface(document);
    typeface = applyStyle(typeface, document.getStyle());
    typefaceCache.put(key, typeface);
    return typeface;
  }

  private Typeface resolveTypeface(Font document) {
    String fontName = document.getFamily();
    Typeface typeface = fileCache.get(fontName);
    // Base typefaces are shared across styles, so "Regular" and "Bold" of one family resolve the
    // file only once.
    if (typeface != null) return typeface;
    final String path;
    String style = document.getStyle();
    String fontFamily = document.getName();
    // Ask the font delegate for a typeface first.
    if (fontProvider != null) {
      typeface = fontProvider.fetchFont(fontName, style, fontFamily);
      // The detailed lookup with style and name comes first; the family-only lookup is the
      // fallback.
      if (typeface == null) {
        typeface = fontProvider.fetchFont(fontName);
      }
    }

    // Then ask the delegate for a font asset path.
    if (fontProvider != null && typeface == null) {
      String assetPath = fontProvider.getFontPath(fontName, style, fontFamily);
      if (assetPath == null) {
        assetPath = fontProvider.getFontPath(fontName);
      }
      if (assetPath != null) {
        try {
          typeface = Typeface.createFromAsset(assets, assetPath);
        } catch (Throwable exception) {
          // A failed delegate path yields DEFAULT rather than null, so the "fonts/" fallback below
          // is skipped.
          typeface = Typeface.DEFAULT;
        }
      }
    }

    // The Font's own typeface wins over any delegate result, even though the delegate was already
    // asked, and it is returned without entering fileCache.
    if (document.getTypeface() != null) {
      return document.getTypeface();
    }
    if (typeface == null) {
      // Fall back to a font file in the "fonts" assets folder.
      path = "fonts/" + fontName + fileExtension;
      try {
        typeface = Typeface.createFromAsset(assets, path);
      } catch (Throwable exception) {
        typeface = Typeface.DEFAULT;
      }
    }
    // DEFAULT is cached too, so a family whose file failed to load is not retried.
    fileCache.put(fontName, typeface);
    return typeface;
  }

  private Typeface applyStyle(Typeface typeface, String documentStyle) {
    int style;
    // Plain substring tests, e.g. "Bold Italic" gives BOLD_ITALIC and "SemiBold" gives BOLD.
    boolean isBold = documentStyle.contains("Bold");
    boolean isItalic = documentStyle.contains("Italic");
    if (isBold && isItalic) {
      style = Typeface.BOLD_ITALIC;
    } else if (isBold) {
      style = Typeface.BOLD;
    } else if (isItalic) {
      style = Typeface.ITALIC;
    } else {
      style = Typeface.NORMAL;
    }

    // A typeface already in the wanted style is returned unchanged instead of creating a new one.
    if (typeface.getStyle() == style)
      return typeface;
    return Typeface.create(typeface, style);
  }
}
