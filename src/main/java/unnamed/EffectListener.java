package unnamed;

/** Extends {@link androidx.media3.effect.d}. */
public interface EffectListener extends androidx.media3.effect.d
{}
