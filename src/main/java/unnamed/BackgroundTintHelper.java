/*
 * Keeps a view's background drawable tinted from three sources: a tint list looked up for the
 * background resource id through the shared drawable manager, a support tint list and mode set
 * through the setters, and the view's own platform background tint. Each setter stores its value
 * and then calls applyBackgroundTint, which tints the current background against the view's
 * drawable state. If a resource tint exists and the platform tint list or mode is set, the
 * platform tint wins; otherwise the support tint is used, and the resource tint only while no
 * support tint exists.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.WeakHashMap;

public final class BackgroundTintHelper {
    public final androidx.appcompat.widget.e drawableManager;
    /**
     * Created lazily by the support setters and never cleared here, so once either setter runs it
     * overrides the resource tint in applyBackgroundTint.
     */
    public TintSpec supportBackgroundTint;
    public final View view;
    /**
     * -1 means no resource id is recorded; reset puts it back to -1.
     */
    public int backgroundResId = -1;
    /**
     * Non-null only while the resource lookup produced a tint list; set to null when it did not.
     */
    public TintSpec backgroundTint;
    /**
     * Scratch spec reused across applyBackgroundTint calls so no spec is allocated per call.
     */
    public TintSpec tmpTint;

    public BackgroundTintHelper(View view1) {
        this.view = view1;
        this.drawableManager = androidx.appcompat.widget.e.a();
    }

    public final void applyBackgroundTint() {
        Drawable background = this.view.getBackground();
        // Without a background drawable there is nothing to tint, and no spec is touched.
        if (background == null) return;

        if (this.backgroundTint != null) {
            if (this.tmpTint == null) {
                this.tmpTint = new TintSpec();
            }
            TintSpec tmpTint = this.tmpTint;
            tmpTint.tintList = null;
            tmpTint.hasTintList = false;
            tmpTint.tintMode = null;
            tmpTint.hasTintMode = false;
            WeakHashMap viewTags = androidx.core.view.j.a;
            ColorStateList bgTintList = this.view.getBackgroundTintList();
            if (bgTintList != null) {
                tmpTint.hasTintList = true;
                tmpTint.tintList = bgTintList;
            }
            PorterDuff.Mode bgTintMode = this.view.getBackgroundTintMode();
            if (bgTintMode != null) {
                tmpTint.hasTintMode = true;
                tmpTint.tintMode = bgTintMode;
            }
            // Example: a resource tint exists and the view has a platform tint list but no mode,
            // so tmpTint carries just that list and the support tint is skipped.
            if (tmpTint.hasTintList || tmpTint.hasTintMode) {
                int[] drawableState = this.view.getDrawableState();
                PorterDuff.Mode defaultMode = androidx.appcompat.widget.e.b;
                DrawableTinting.applyTint(background, tmpTint, drawableState);
                return;
            }
        }
        TintSpec supportTint = this.supportBackgroundTint;
        if (supportTint != null) {
            int[] drawableState = this.view.getDrawableState();
            PorterDuff.Mode defaultMode = androidx.appcompat.widget.e.b;
            DrawableTinting.applyTint(background, supportTint, drawableState);
        } else {
            TintSpec backgroundTint = this.backgroundTint;
            if (backgroundTint != null) {
                int[] drawableState = this.view.getDrawableState();
                PorterDuff.Mode defaultMode = androidx.appcompat.widget.e.b;
                DrawableTinting.applyTint(background, backgroundTint, drawableState);
            }
        }
    }

    public final android.content.res.ColorStateList getSupportBackgroundTintList() {
        android.content.res.ColorStateList ret = null;
        if (this.supportBackgroundTint != null) {
            ret = this.supportBackgroundTint.tintList;
        }
        return ret;
    }

    public final PorterDuff.Mode getSupportBackgroundTintMode() {
        PorterDuff.Mode ret = null;
        if (this.supportBackgroundTint != null) {
            ret = this.supportBackgroundTint.tintMode;
        }
        return ret;
    }

    /**
     * Reads the styleable entries at indices 0, 1 and 2, each only if present; the finally block
     * calls q() on the array even when a read or lookup throws.
     */
    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = this.view.getContext();
        int[] styleable = androidx.appcompat.a.c.N;
        androidx.appcompat.widget.r tintArray =
                androidx.appcompat.widget.r.p(context, attrs, styleable, defStyleAttr, 0);
        View view = this.view;
        androidx.core.view.j.s(view, view.getContext(), styleable, attrs, tintArray.b, defStyleAttr);
        try {
            if (tintArray.n(0)) {
                this.backgroundResId = tintArray.l(0, -1);
                androidx.appcompat.widget.e manager = this.drawableManager;
                Context viewContext = this.view.getContext();
                int resId = this.backgroundResId;
                ColorStateList tintList;
                // The manager is locked while the tint for the resource id is looked up; a null
                // result leaves any existing resource tint unchanged.
                synchronized (manager) {
                    tintList = manager.a.g(viewContext, resId);
                }
                if (tintList != null) {
                    this.setInternalBackgroundTint(tintList);
                }
            }
            if (tintArray.n(1)) {
                androidx.core.view.j.w(this.view, tintArray.c(1));
            }
            if (tintArray.n(2)) {
                // The integer at index 2 goes through l.d with a null second argument before it
                // becomes the view's background tint mode.
                this.view.setBackgroundTintMode(androidx.appcompat.widget.l.d(tintArray.j(2, -1), null));
            }
        } finally {
            tintArray.q();
        }
    }

    /**
     * Drops the resource id and the resource tint; the support tint is left as it was.
     */
    public final void reset() {
        this.backgroundResId = -1;
        ColorStateList tintList = null;
        this.setInternalBackgroundTint(tintList);
        this.applyBackgroundTint();
    }

    public final void setBackgroundResource(int resId) {
        this.backgroundResId = resId;
        androidx.appcompat.widget.e manager = this.drawableManager;
        ColorStateList tintList;
        // With no manager the tint is null, which removes any previous resource tint rather than
        // keeping it.
        if (manager != null) {
            Context context = this.view.getContext();
            synchronized (manager) {
                tintList = manager.a.g(context, resId);
            }
        } else {
            tintList = null;
        }
        this.setInternalBackgroundTint(tintList);
        this.applyBackgroundTint();
    }

    /**
     * A non-null list replaces only the list and keeps any mode already in the spec; null discards
     * the whole spec.
     */
    public final void setInternalBackgroundTint(ColorStateList colorStateList) {
        if (colorStateList != null) {
            if (this.backgroundTint == null) {
                this.backgroundTint = new TintSpec();
            }
            TintSpec backgroundTint = this.backgroundTint;
            backgroundTint.tintList = colorStateList;
            backgroundTint.hasTintList = true;
        } else {
            this.backgroundTint = null;
        }
        this.applyBackgroundTint();
    }

    /**
     * Even a null list marks hasTintList, so the support spec exists and applyBackgroundTint no
     * longer falls back to the resource tint.
     */
    public final void setSupportBackgroundTintList(ColorStateList tintList) {
        if (this.supportBackgroundTint == null) {
            this.supportBackgroundTint = new TintSpec();
        }
        TintSpec supportBackgroundTint = this.supportBackgroundTint;
        supportBackgroundTint.tintList = tintList;
        supportBackgroundTint.hasTintList = true;
        this.applyBackgroundTint();
    }

    /**
     * Same lazy creation as the list setter; only the mode and its flag change.
     */
    public final void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        if (this.supportBackgroundTint == null) {
            this.supportBackgroundTint = new TintSpec();
        }
        TintSpec supportBackgroundTint2 = this.supportBackgroundTint;
        supportBackgroundTint2.tintMode = mode;
        supportBackgroundTint2.hasTintMode = true;
        this.applyBackgroundTint();
    }
}
