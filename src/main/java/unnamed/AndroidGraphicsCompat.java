/*
 * Static one-line wrappers over platform graphics, window-inset, text, audio and accessibility
 * calls, so other code reaches them through one class. Each method passes its arguments unchanged
 * to one platform call or constructor, except where a value is fixed in the body. None of them
 * keeps state. The WindowInsets.Builder helpers create a builder, and the caller then sets inset
 * types on it one call at a time before building it.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Insets;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.text.TextPaint;
import android.view.Window;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class AndroidGraphicsCompat {
   public static void setSpotShadowColor(RenderNode node, int color) {
      node.setSpotShadowColor(color);
   }

   /**
    * Always passes false, so the system stops adding its own contrast scrim behind the status bar;
    * this helper cannot turn it back on.
    */
   public static void disableStatusBarContrastEnforced(Window window) {
      window.setStatusBarContrastEnforced(false);
   }

   public static BlendModeColorFilter createBlendModeColorFilter(int color, BlendMode mode) {
      return new BlendModeColorFilter(color, mode);
   }

   /**
    * The colors are packed long color values, not int ARGB. When positions is not null, it gives
    * each color's stop along the line from (x0, y0) to (x1, y1) and must match colors in length.
    */
   public static LinearGradient createLinearGradient(float x0, float y0, float x1, float y1, long[] colors, float[] positions, Shader.TileMode tileMode) {
      return new LinearGradient(x0, y0, x1, y1, colors, positions, tileMode);
   }

   /**
    * Builds a new node on every call; the string is only the node's debug name, so two calls never
    * share a node.
    */
   public static RenderNode createOverscrollRenderNode() {
      return new RenderNode("AndroidEdgeEffectOverscrollEffect");
   }

   public static void setAlpha(RenderNode node, float alpha) {
      node.setAlpha(alpha);
   }

   public static void setTextEntryKey(AccessibilityNodeInfo info) {
      info.setTextEntryKey(true);
   }

   public static WindowInsets.Builder newWindowInsetsBuilder() {
      return new WindowInsets.Builder();
   }

   public static WindowInsets.Builder newWindowInsetsBuilderFrom(WindowInsets insets) {
      // Starts from every inset value already in insets, so the setters below replace only the
      // types they are called for.
      return new WindowInsets.Builder(insets);
   }

   public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setMandatorySystemGestureInsets(insets);
   }

   public static void resetRotationX(RenderNode node) {
      // Writes a fixed zero instead of taking an angle, which clears any earlier X rotation;
      // resetRotationY does the same for Y.
      node.setRotationX(0.0F);
   }

   public static void resetRotationY(RenderNode node) {
      node.setRotationY(0.0F);
   }

   public static void setRotationZ(RenderNode node, float rotation) {
      node.setRotationZ(rotation);
   }

   public static void setUseCompositingLayer(RenderNode node, boolean forceToLayer, Paint paint) {
      // When forceToLayer is true, the node draws into an offscreen layer, and paint, which may be
      // null, controls how that layer is composited back.
      node.setUseCompositingLayer(forceToLayer, paint);
   }

   public static void setAmbientShadowColor(RenderNode node, int color) {
      node.setAmbientShadowColor(color);
   }

   public static void setPosition(RenderNode node, int left, int top, int right, int bottom) {
      node.setPosition(left, top, right, bottom);
   }

   public static void setOutline(RenderNode node, Outline outline) {
      node.setOutline(outline);
   }

   public static void setPivotX(RenderNode node, float pivotX) {
      node.setPivotX(pivotX);
   }

   public static void setPivotY(RenderNode node, float pivotY) {
      node.setPivotY(pivotY);
   }

   public static void setHasOverlappingRendering(RenderNode node, boolean overlapping) {
      node.setHasOverlappingRendering(overlapping);
   }

   public static void setTranslationX(RenderNode node, float translationX) {
      node.setTranslationX(translationX);
   }

   public static void setTranslationY(RenderNode node, float translationY) {
      node.setTranslationY(translationY);
   }

   public static void setElevation(RenderNode node, float elevation) {
      node.setElevation(elevation);
   }

   public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setStableInsets(insets);
   }

   /**
    * Both this method and doNothing have empty bodies, so calling either has no effect.
    */
   public static void noOp() {
   }

   public static void doNothing() {
   }

   public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setSystemGestureInsets(insets);
   }

   public static int getTextRunCursor(TextPaint paint, CharSequence text, int contextEnd, int offset, int cursorOpt) {
      // The context always starts at index 0 and the run is always treated as left-to-right.
      // offset must lie within 0..contextEnd, and cursorOpt chooses which cursor position relative
      // to offset comes back.
      return paint.getTextRunCursor(text, 0, contextEnd, false, offset, cursorOpt);
   }

   public static void allowCaptureByAll(AudioAttributes.Builder builder) {
      // Sets the fixed capture policy value 1 instead of taking one from the caller.
      builder.setAllowedCapturePolicy(1);
   }

   public static void setOffloadedPlayback(AudioTrack.Builder builder, boolean offload) {
      builder.setOffloadedPlayback(offload);
   }

   public static void setCameraDistance(RenderNode node, float distance) {
      node.setCameraDistance(distance);
   }

   public static void setScaleX(RenderNode node, float scaleX) {
      node.setScaleX(scaleX);
   }

   public static void setScaleY(RenderNode node, float scaleY) {
      node.setScaleY(scaleY);
   }

   public static void setClipToBounds(RenderNode node, boolean clip) {
      node.setClipToBounds(clip);
   }

   public static void setClipToOutline(RenderNode node, boolean clip) {
      node.setClipToOutline(clip);
   }

   public static void muteHapticChannels(AudioAttributes.Builder builder) {
      builder.setHapticChannelsMuted(true);
   }

   public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setSystemWindowInsets(insets);
   }

   public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setTappableElementInsets(insets);
   }
}
