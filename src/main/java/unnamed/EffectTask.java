/*
 * Task that, depending on a byte fixed at construction, either flushes the effect or recycles the
 * processor's textures and resets its m and n cursors.
 */
package unnamed;

import java.util.ArrayDeque;

public final class EffectTask implements VideoTask {
    public final byte action;
    public final androidx.media3.effect.b effect;

    public EffectTask(androidx.media3.effect.b effect, byte b) {
        this.action = b;
        this.effect = effect;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.effect.flush();
                return;
            // Any action other than 0 takes this path, and it does nothing when o is null.
            default:
                androidx.media3.effect.b processor = this.effect;
                TextureQueues queues = processor.l;
                if (processor.o != null) {
                    ArrayDeque freeTextures = queues.freeTextures;
                    ArrayDeque inUseTextures = queues.inUseTextures;
                    // Return every in-use texture to the free queue
                    freeTextures.addAll(inUseTextures);
                    inUseTextures.clear();
                    // Both m and n end with size 0, index -1 and offset 0.
                    processor.m.size = 0;
                    processor.m.index = -1;
                    processor.m.offset = 0;
                    processor.n.size = 0;
                    processor.n.index = -1;
                    processor.n.offset = 0;
                    // The bound is re-evaluated on each pass: capacity() iterations while o stays
                    // non-null, and it drops to one if o becomes null.
                    for (int i = 0; i < (processor.o == null ? 1 : queues.capacity()); i++) {
                        processor.u.b();
                    }
                }
                return;
        }
    }
}
