/*
 * Decoder buffer carrying a bitmap that hands itself back to its pool on recycle; reset clears the
 * bitmap and the base fields for reuse.
 */
package unnamed;

import android.graphics.Bitmap;

public final class ReusableBitmapBuffer extends DecoderBuffer {

	public ReusableBitmapBuffer(BitmapBufferPool pool) {
		this.pool = pool;
	}

	public final void recycle() {
		this.pool.release(this);
	}

	public final void reset() {
		this.bitmap = null;
		this.flags = 0;
		this.timeUs = 0L;
		this.skipped = false;
	}

	public Bitmap bitmap;

	public final BitmapBufferPool pool;
}
