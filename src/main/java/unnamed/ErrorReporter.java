/*
 * One class that implements several callback interfaces, where the byte kind picks the behaviour
 * inside each method. Depending on kind it passes errors on, applies a color transfer curve,
 * creates media extractors or reacts to audio sink callbacks. DEFAULT has kind 0, which reaches
 * the default branch of every switch. align and cancel do not look at kind.
 */
package unnamed;

import android.app.PictureInPictureUiState;
import android.os.Handler;
import android.os.SystemClock;

import com.google.common.base.Preconditions;

public final class ErrorReporter implements ExtractorSource, HorizontalAligner, ErrorListener, EventInvoker, Cancellable, ValueTransform {
   public static final ErrorReporter DEFAULT = new ErrorReporter((byte)0);
   public final byte kind;


   public ErrorReporter(byte kind) {
      this.kind = kind;
   }

   /**
    * Neither argument is used; the instance always gets kind 29, which matches no case and so
    * takes every default branch.
    */
   public ErrorReporter(SourceConfig source, int index) {
      this.kind = (byte)29;
   }

   /**
    * Always throws, so callers can use it where execution must not continue.
    */
   public static void fail(String message) {
      throw new IllegalStateException(message);
   }

   public static void failWithDetails(String message, Object first, Object second, Object third) {
      // Each object is appended through StringBuilder, so null shows as "null". For example, ("bad
      // ", 1, "/", 2) gives "bad 1/2".
      String text = (new StringBuilder(message)).append(first).append(second).append(third).toString();
      throw new IllegalStateException(text);
   }

   public static boolean isStashed(PictureInPictureUiState state) {
      return state.isStashed();
   }

   /**
    * Passes the error to nc0.O with a tag and message chosen by kind: kind 11 uses the
    * BaseGlShaderProgram strings, and every other kind uses the DebugViewShaderProgram strings.
    */
   public final void onError(androidx.media3.common.k error) {
      switch(this.kind) {
      case 11:
         nc0.O("BaseGlShaderProgram", "Exception caught by default BaseGlShaderProgram errorListener.", error);
         break;
      default:
         nc0.O("DebugViewShaderProgram", "Exception caught by errorListener.", error);
      }

   }

   /**
    * The result comes entirely from androidx.compose.ui.b.a_3.h().a, called with 0, the given size
    * and the layout direction.
    */
   public final int align(int size, androidx.compose.ui.unit.l layoutDirection) {
      androidx.compose.foundation.layout.g arrangement = androidx.compose.foundation.layout.g.a;
      return androidx.compose.ui.b.a_3.h().a(0, size, layoutDirection);
   }

   public final void cancel() {}

   /**
    * Works on the magnitude and then restores the input's sign with copySign, so the curves are
    * mirrored around zero; for example, -0.5 under kind 14 gives about -0.214. Kinds 13 and 14 are
    * exact inverses, and their breakpoints line up because 0.04045 × 0.0773993 ≈ 0.0031308.
    */
   public final double transform(double value) {
      double magnitude;
      double curved;
      float[] coefficients;
      switch(this.kind) {
      case 13:
         if(value >= 0.0D) {
            magnitude = value;
         } else {
            magnitude = -value;
         }

         // At or above the breakpoint: (m^(1/2.4) − 0.0521) / 0.9479, so 0.214 maps back to about
         // 0.5. Below it the linear segment divides by 0.0774, which multiplies by 12.92.
         if(magnitude >= 0.0031308049535603718D) {
            curved = (Math.pow(magnitude, 0.4166666666666667D) - 0.05213270142180095D) / 0.9478672985781991D;
         } else {
            curved = magnitude / 0.07739938080495357D;
         }

         return Math.copySign(curved, value);
      case 14:
         if(value >= 0.0D) {
            magnitude = value;
         } else {
            magnitude = -value;
         }

         // At or above 0.04045: (0.9479·m + 0.0521)^2.4, so 0.5 gives (0.5261)^2.4 ≈ 0.214. Below
         // it, 0.02 maps linearly to 0.02 × 0.0774 ≈ 0.00155.
         if(magnitude >= 0.04045D) {
            curved = Math.pow(0.9478672985781991D * magnitude + 0.05213270142180095D, 2.4D);
         } else {
            curved = magnitude * 0.07739938080495357D;
         }

         return Math.copySign(curved, value);
      // Kinds 15 and 16 use TransferCurves encode and decode with CURVE_PARAMS; kind 17 and every
      // other kind use the Alt pair with ALT_CURVE_PARAMS.
      case 15:
         coefficients = TransferCurves.COEFFICIENTS;
         return TransferCurves.encode(TransferCurves.CURVE_PARAMS, value);
      case 16:
         coefficients = TransferCurves.COEFFICIENTS;
         return TransferCurves.decode(TransferCurves.CURVE_PARAMS, value);
      case 17:
         coefficients = TransferCurves.COEFFICIENTS;
         return TransferCurves.encodeAlt(TransferCurves.ALT_CURVE_PARAMS, value);
      default:
         coefficients = TransferCurves.COEFFICIENTS;
         return TransferCurves.decodeAlt(TransferCurves.ALT_CURVE_PARAMS, value);
      }
   }

   /**
    * Each call returns a new one-element array holding a fresh extractor, so callers never share
    * extractor instances.
    */
   public final MediaExtractor[] createExtractors() {
      switch(this.kind) {
      case 1:
         return new MediaExtractor[]{new StreamExtractor()};
      case 2:
         return new MediaExtractor[]{new PacketExtractor()};
      default:
         return new MediaExtractor[]{new FrameExtractor(0)};
      }
   }

   public final void invoke(Object event) {
      switch(this.kind) {
      case 6:
         StreamCallback positionCallback = (StreamCallback)event;
         androidx.media3.exoplayer.audio.b positionSink = positionCallback.sink;
         // Acts only when the event's callback is still the sink's current one and a listener is
         // attached, so reports from a replaced callback are dropped.
         if(positionCallback == positionSink.l && positionSink.p != null) {
            SinkConfig config = positionSink.r;
            int frameSize = config.frameSize;
            long duration;
            // A frame size of -1 gives the marker Long.MIN_VALUE + 1 instead of a computed
            // duration. Otherwise the buffer is converted to frames, e.g. 17640 bytes at frame
            // size 4 is 4410 frames, and those frames are passed with the track's sample rate.
            // checkNotNull throws if the track holder v is null.
            if(frameSize == -1) {
               duration = -9223372036854775807L;
            } else {
               long frames = config.format.bufferSize / frameSize;
               duration = TimeUtil.framesToDurationUs(Preconditions.checkNotNull(positionSink.v).audioTrack.getSampleRate(), frames);
            }

            long elapsed = SystemClock.elapsedRealtime() - positionSink.b0;
            SinkListener listener = positionSink.p;
            int bufferSize = positionSink.r.format.bufferSize;
            long durationMs = TimeUtil.usToMs(duration);
            HandlerDispatcher dispatcher = ((androidx.media3.exoplayer.audio.c)listener.renderer).f1;
            Handler handler = (Handler)dispatcher.handler;
            // With no handler the report is silently skipped, not queued.
            if(handler != null) {
               handler.post(new PlayerCommandTask(dispatcher, bufferSize, durationMs, elapsed));
            }
         }
         break;
      case 7:
         // Unlike the neighbouring cases, this does not check that the callback is the current
         // one. It posts a task with a kind-18 SimpleEvent whenever a listener and a handler
         // exist.
         SinkListener errorListener = ((StreamCallback)event).sink.p;
         if(errorListener != null) {
            SimpleEvent marker = new SimpleEvent((byte)18);
            HandlerDispatcher errorDispatcher = ((androidx.media3.exoplayer.audio.c)errorListener.renderer).f1;
            Handler errorHandler = (Handler)errorDispatcher.handler;
            if(errorHandler != null) {
               errorHandler.post(new PlayerCommandTask(errorDispatcher, marker, (byte)4));
            }
         }
         break;
      case 8:
         StreamCallback wakeCallback = (StreamCallback)event;
         androidx.media3.exoplayer.audio.b wakeSink = wakeCallback.sink;
         // A render request is made only for the current callback, when a listener exists, when
         // the sink's T flag is set and when the renderer has a requester.
         if(wakeCallback == wakeSink.l) {
            SinkListener wakeListener = wakeSink.p;
            if(wakeListener != null && wakeSink.T) {
               RenderRequester requester = ((androidx.media3.exoplayer.audio.c)wakeListener.renderer).e0;
               if(requester != null) {
                  requester.requestRender();
               }
            }
         }
         break;
      case 9:
         StreamCallback drainCallback = (StreamCallback)event;
         androidx.media3.exoplayer.audio.b drainSink = drainCallback.sink;
         // Sets S only for the current callback and only while R is set.
         if(drainCallback == drainSink.l && drainSink.R) {
            drainSink.S = true;
         }
         break;
      case 10:
         SinkListener trackListener = ((TrackCallback)event).sink.p;
         if(trackListener != null) {
            androidx.media3.exoplayer.a renderer = (androidx.media3.exoplayer.audio.c)trackListener.renderer;
            LayoutListener layoutListener;
            // N is read under the renderer's v lock, and the null check of its callback runs after
            // the lock is released.
            synchronized(renderer.v) {
               layoutListener = renderer.N;
            }

            if(layoutListener != null) {
               layoutListener.callback.getClass();
            }
         }
         break;
      // Kinds 22 to 28 and the default only cast the event to EventRecord and null-check it; a
      // wrong type throws ClassCastException.
      case 22:
         ((EventRecord)event).getClass();
         break;
      case 23:
         ((EventRecord)event).getClass();
         break;
      case 24:
         ((EventRecord)event).getClass();
         break;
      case 25:
         ((EventRecord)event).getClass();
         break;
      case 26:
         ((EventRecord)event).getClass();
         break;
      case 27:
         ((EventRecord)event).getClass();
         break;
      case 28:
         ((EventRecord)event).getClass();
         break;
      default:
         ((EventRecord)event).getClass();
      }

   }
}
