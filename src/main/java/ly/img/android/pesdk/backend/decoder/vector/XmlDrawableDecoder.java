/*
 * Turns Android XML drawables, whether vector or state-list, from a resource id or a URI into
 * sizes, state lists and bitmaps. getDrawable loads the drawable once and caches it, reloading
 * when there is none or the night-mode setting has changed; decodeSize, isStateful, getStateList
 * and decodeAsBitmap all work through it. One fair ReentrantLock guards the cached drawable and
 * state list and serializes setState, setBounds and draw on the shared Drawable instance.
 * Reflection reaches into VectorDrawableCompat to drop its bitmap cache after large renders, and
 * into Resources to register linked drawables in its preloaded cache when compatGetDrawable first
 * fails.
 */
package ly.img.android.pesdk.backend.decoder.vector;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.util.Xml;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.PESDK;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.VectorDecoder;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.constant.DrawableState;
import ly.img.android.pesdk.utils.Trace;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlDrawableDecoder extends VectorDecoder {

    /**
     * Read once when the class loads, from the app resources, so later density changes are not
     * picked up.
     */
    private static float density = PESDK.getAppResource().getDisplayMetrics().density;
    /**
     * Pixel-area threshold, 16384 dp² in pixels: at density 2 it is ceil(16384*2*2) = 65536, which
     * is 256x256 px; renders larger than this free the vector's bitmap cache.
     */
    private static int maxCacheSize = (int) Math.ceil(16384 * density * density);
    /**
     * Reflected field handles shared by all instances and looked up lazily on the first
     * freeUpDrawableCache call that reaches them.
     */
    private static Field stateField = null;
    private static Field bitmapCacheField = null;
    /**
     * Night-mode flag in effect when the resource drawable was last loaded; getDrawable compares
     * it with the current one to decide whether to reload.
     */
    private boolean isDrawableDarkMode;
    /**
     * Fair lock, so waiting threads get it in arrival order; being reentrant, methods holding it
     * can still call getDrawable, which locks again.
     */
    private Lock lock = new ReentrantLock(true);
    /**
     * Volatile so the unlocked fast-path read in getStateList sees a fully published array.
     */
    private volatile DrawableState[] stateList = null;
    private Drawable cachedDrawable;

    public XmlDrawableDecoder(Resources resources, int id) {
        super(resources, id);
    }

    public XmlDrawableDecoder(Resources resources, Uri uri) {
        super(resources, uri);
    }

    /**
     * VectorDrawableCompat keeps a bitmap cache of its rendering. This method will
     * find it and delete it.
     *
     * @param drawable VectorDrawableCompat to free up
     */
    protected static void freeUpDrawableCache(Drawable drawable) {
        // Other drawable types are left untouched.
        if (drawable instanceof VectorDrawableCompat) {
            VectorDrawableCompat vectorDrawableCompat = (VectorDrawableCompat) drawable;

            try {
                if (stateField == null) {
                    // Looked up by private field name on the runtime class; if the field is
                    // absent, NoSuchFieldException is caught below and nothing is freed.
                    stateField = vectorDrawableCompat.getClass().getDeclaredField("mVectorState");
                    stateField.setAccessible(true);
                }
                Object vectorDrawableCompatState = stateField.get(drawable);

                if (vectorDrawableCompatState != null) {

                    if (bitmapCacheField == null) {
                        bitmapCacheField = vectorDrawableCompatState.getClass().getDeclaredField("mCachedBitmap");
                        bitmapCacheField.setAccessible(true);
                    }

                    final Bitmap bitmap = (Bitmap) bitmapCacheField.get(vectorDrawableCompatState);
                    if (bitmap != null) {
                        // The reference is cleared before recycling, so the drawable no longer
                        // holds a recycled bitmap and will create a fresh one on its next draw.
                        bitmapCacheField.set(vectorDrawableCompatState, null);
                        bitmap.recycle();
                    }

                }
            } catch (NoSuchFieldException e) {
                // Reflection failures are only printed; the cache simply stays in place.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ImageSize decodeSize() {
        lock.lock();
        try {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return ImageSize.ZERO;
            }
            // Puts the drawable in the enabled state before reading its size, because a state-list
            // drawable can report the size of its currently selected child.
            drawable.setState(new int[]{android.R.attr.state_enabled});
            return new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void recycle() {
        lock.lock();
        try {
            // Only drops the reference; the next getDrawable call loads a new instance.
            cachedDrawable = null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isStateful() {
        lock.lock();
        try {
            Drawable drawable = getDrawable();
            return drawable != null && drawable.isStateful();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public DrawableState[] getStateList() {
        // Double-checked locking: the fast path reads without the lock, and the value is read
        // again under the lock so only one thread parses the XML.
        if (stateList == null) {
            DrawableState[] tmpStateList;
            lock.lock();
            try {
                tmpStateList = stateList;
                if (tmpStateList == null) {
                    if (getDrawable().isStateful()) {
                        // Parses the resource by resourceId, so this path relies on a resource
                        // source for stateful drawables.
                        XmlResourceParser xmlParser = getResources().getXml(resourceId);
                        try {
                            stateList = tmpStateList = parseStatesFromXml(xmlParser);
                        } finally {
                            xmlParser.close();
                        }
                    } else {
                        // An empty array is cached too, so non-stateful drawables are not checked
                        // again.
                        stateList = tmpStateList = new DrawableState[0];
                    }
                }
            } finally {
                lock.unlock();
            }
            return tmpStateList;
        } else {
            return stateList;
        }
    }

    @Override
    protected Bitmap decodeAsBitmap(int width, int height, RectF cropRect, DrawableState drawableState) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        Canvas canvas;

        // With a crop, the bitmap has only the crop's size, rounded up, while the drawable is
        // still laid out at full width x height. For example, width 400, height 300 and crop (100,
        // 50, 250.5, 150) give a 151x100 bitmap, with drawing shifted by (-100, -50).
        if (cropRect != null) {
            bitmap = Bitmap.createBitmap(
                    (int) Math.ceil(cropRect.width()),
                    (int) Math.ceil(cropRect.height()),
                    Bitmap.Config.ARGB_8888
            );
            canvas = new Canvas(bitmap);
            canvas.translate(-cropRect.left, -cropRect.top);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        // The bitmap is allocated outside the lock; only state, bounds and draw on the shared
        // drawable need serializing.
        lock.lock();
        try {
        if (drawableState != null) {
            try {
                // A malformed vector XML can throw here; the error is logged and drawing goes on
                // with the previous state.
                drawable.setState(drawableState.getStateList());
            } catch (NullPointerException e) {
                // This happens if vector.xml is broken
                Log.e("PESDK", "Vector drawable xml is not well formed", e);
            }
        }
        drawable.setBounds(0, 0, width, height);
        drawable.setFilterBitmap(true);
        drawable.draw(canvas);

        // Compares the requested pixel area, not the crop's. At density 2, 300x300 = 90000 >
        // 65536, so the cache is freed; 200x200 = 40000 keeps it.
        if (width * height > maxCacheSize) {
            freeUpDrawableCache(drawable);
        }
        } finally {
            lock.unlock();
        }

        // Detaches the bitmap from the canvas before returning it to the caller.
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Simple load drawable wrapper with error cases.
     *
     * @param resId which id should be loaded from the app context
     * @return Drawable drawable from app resources
     */
    protected Drawable compatGetDrawable(int resId) {
        try {

            // Loads through defaultThemeContext so theme attributes in the XML resolve against
            // that context.
            return ContextCompat.getDrawable(ImageSource.defaultThemeContext, resId);
        } catch (Exception e) {
            // Any failure triggers a pass over the XML that registers each item's linked drawable
            // in the preloaded cache before retrying.
            XmlResourceParser xmlPullParser = getResources().getXml(resId);
            try {
                tryToFixVectorDrawableResourceLink(xmlPullParser);
            } finally {
                xmlPullParser.close();
            }

            Drawable drawable;
            try {
                // Try one more time
                drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, resId);
            } catch (Resources.NotFoundException ne) {
                // Only a NotFoundException on the retry falls back to the broken-file drawable;
                // other exceptions from the retry propagate to the caller.
                ne.printStackTrace();

                // Return broken img instead!
                drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, R.drawable.imgly_broken_or_missing_file);
            }
            return drawable;
        }
    }

    @Override
    public Drawable getDrawable() {
        Drawable usingDrawable;

        // Snapshot taken before locking; the reload decision below is based on this snapshot.
        usingDrawable = cachedDrawable;

        lock.lock();
        try {
        // True when the night bits of uiMode equal UI_MODE_NIGHT_YES; the undefined and "no"
        // values both count as light mode.
        boolean isDarkMode = (ImageSource.defaultThemeContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        // Reloads when nothing is cached or the theme's night mode differs from the one used at
        // the last resource load.
        if (usingDrawable == null || (isDarkMode != isDrawableDarkMode)) {
            switch (sourceType) {
                case RESOURCE:
                    isDrawableDarkMode = isDarkMode;
                    // AppCompatResources can inflate vector drawables on API levels without native
                    // vector support.
                    usingDrawable = AppCompatResources.getDrawable(ImageSource.defaultThemeContext, resourceId);
                    break;

                case URI:
                    try {
                        XmlPullParserFactory parserFactory;
                        parserFactory = XmlPullParserFactory.newInstance();
                        // VectorDrawableCompat reads android-namespaced attributes, so namespace
                        // awareness is needed.
                        parserFactory.setNamespaceAware(true);
                        XmlPullParser parser = parserFactory.newPullParser();

                        InputStream stream = getInputStream();
                        try {
                            parser.setInput(stream, null);
                            // A URI source is always inflated as a vector drawable; other XML
                            // drawable types from a URI fail and fall through to the empty
                            // drawable.
                            usingDrawable = VectorDrawableCompat.createFromXmlInner(getResources(), parser, Xml.asAttributeSet(parser));
                        } finally {
                            stream.close();
                        }
                    } catch (FileNotFoundException e) {
                        // Every failure is only printed, leaving usingDrawable null so the empty
                        // placeholder below is used.
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    // nothing to do
            }

            if (usingDrawable == null) {
                // Transparent no-op drawable, so callers get a non-null object that draws nothing
                // and reports intrinsic size -1.
                usingDrawable = new Drawable() {
                    @Override
                    public void draw(final Canvas canvas) {
                    }

                    @Override
                    public void setAlpha(final int alpha) {
                    }

                    @Override
                    public void setColorFilter(final ColorFilter cf) {
                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.TRANSPARENT;
                    }
                };
            }
            cachedDrawable = usingDrawable;
        }
        } finally {
            lock.unlock();
        }

        return usingDrawable;
    }

    private void inflateDrawable(int resourceId) {
        // Get drawable key
        final TypedValue value = new TypedValue();
        getResources().getValue(resourceId, value, true);
        // Builds the key the way Resources keys its drawable cache: color values use their data
        // directly, anything else puts the asset cookie in the high 32 bits and the data in the
        // low 32. For example, cookie 2 and data 0x10 give 0x0000000200000010.
        final long drawableKey = (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value
                .type <= TypedValue.TYPE_LAST_COLOR_INT)
                ? value.data : (((long) value.assetCookie) << 32) | value.data;
        // Get drawable
        final Drawable temp = compatGetDrawable(resourceId);
        final Drawable.ConstantState tempConstantState = temp.getConstantState();

        // Set drawable in cache
        try {
            // Private static field of the framework Resources class, reached by reflection; its
            // type differs across platform levels, hence the two shapes checked below.
            final Field sPreloadedDrawablesField = Resources.class.getDeclaredField("sPreloadedDrawables");
            sPreloadedDrawablesField.setAccessible(true);
            final Object sPreloadedDrawables = sPreloadedDrawablesField.get(null);
            if (sPreloadedDrawables instanceof LongSparseArray<?>[]) {
                @SuppressWarnings("unchecked")
                final LongSparseArray<Drawable.ConstantState>[] sPreloaded = (LongSparseArray<Drawable.ConstantState>[]) sPreloadedDrawables;
                for (LongSparseArray<Drawable.ConstantState> sPrecache : sPreloaded) {
                    // In the array form, the same constant state is added to every cache in the
                    // array.
                    sPrecache.append(drawableKey, tempConstantState);
                }
            } else if (sPreloadedDrawables instanceof LongSparseArray<?>) {
                @SuppressWarnings("unchecked")
                final LongSparseArray<Drawable.ConstantState> sPrecache = (LongSparseArray<Drawable.ConstantState>) sPreloadedDrawables;
                sPrecache.append(drawableKey, tempConstantState);
            } else {
                // Thrown only to reach the shared catch, which logs and gives up without
                // registering anything.
                throw new Exception(
                        "Unknown type of the field: " + ((sPreloadedDrawables != null) ? sPreloadedDrawables.getClass() : "null"));
            }
        } catch (Exception e) {
            Trace.out("ImageSource", "Unable to intercept VectorDrawable...");
            e.printStackTrace();
        }
    }

    private DrawableState[] parseStatesFromXml(XmlPullParser xmlParser) {
        List<DrawableState> drawableStateList = new ArrayList<DrawableState>();
        if (xmlParser != null) {
            try {
                int eventType = xmlParser.getEventType();
                // Walks every parser event; each item start tag yields exactly one DrawableState,
                // in document order.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = xmlParser.getName();
                        List<Integer> stateList = new ArrayList<Integer>();
                        if (name.equals("item")) {
                            for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                                String key = xmlParser.getAttributeName(i);
                                // Attribute names not found in DrawableState.androidStates, such
                                // as drawable, are skipped.
                                Integer stateResId = DrawableState.androidStates.get(key);
                                if (stateResId != null) {
                                    // Boolean.parseBoolean is true only for "true", ignoring case;
                                    // a true state is stored as its positive attribute id and any
                                    // other value as the negated id.
                                    boolean stateVale = Boolean.parseBoolean(xmlParser.getAttributeValue(i));
                                    if (stateVale) {
                                        stateList.add(stateResId);
                                    } else {
                                        stateList.add(-stateResId);
                                    }
                                }
                            }
                            if (stateList.size() > 0) {
                                drawableStateList.add(new DrawableState(stateList.toArray(new Integer[]{})));
                            } else {
                                // An item with no recognized state attributes is the catch-all
                                // entry, recorded as state_empty.
                                drawableStateList.add(new DrawableState(new int[]{android.R.attr.state_empty}));
                            }
                        }
                    }
                    eventType = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                // On a parse error the walk stops and the states collected so far are returned.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return drawableStateList.toArray(new DrawableState[]{});
    }

    private void tryToFixVectorDrawableResourceLink(XmlPullParser xmlPullParser) {
        if (xmlPullParser != null) {
            try {
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = xmlPullParser.getName();
                        if (name.equals("item")) {
                            // This item is a state item
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                String key = xmlPullParser.getAttributeName(i);
                                // Only the drawable attribute of each item carries the link to
                                // resolve.
                                if (key.equals("drawable")) {
                                    // The drawable node will have the link in the corrupted resource files
                                    String stateResId = xmlPullParser.getAttributeValue(i);
                                    // Drops the first character and resolves the rest as a
                                    // type/name reference in the app package; for example,
                                    // "@drawable/icon" is looked up as "drawable/icon".
                                    int newStateResId = PESDK.getAppResource().getIdentifier(stateResId.substring(1), null, PESDK.getAppContext().getPackageName());
                                    if (newStateResId == ResourcesCompat.ID_NULL) {
                                        // If the shortened name is not found, the full attribute
                                        // value is tried as it stands.
                                        newStateResId = PESDK.getAppResource().getIdentifier(stateResId, null, PESDK.getAppContext().getPackageName());
                                    }

                                    // Register the linked drawable in the preloaded drawable cache
                                    inflateDrawable(newStateResId);
                                }
                            }
                        }
                    }
                    // Continues to the end of the document, so every item's drawable link is
                    // processed.
                    eventType = xmlPullParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
