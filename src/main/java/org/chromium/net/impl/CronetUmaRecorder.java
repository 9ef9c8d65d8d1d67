/*
 * Keeps one process-wide recorder, created by the first initialize call, that forwards histogram
 * samples to a logger built from the given context and source. initialize must run before
 * logCronetUmaHistogram, which otherwise throws IllegalStateException.
 */
package org.chromium.net.impl;

import android.content.Context;

import internal.J.N;

/**
 * Singleton class for recording Cronet client side histograms
 */
public final class CronetUmaRecorder {
  /**
   * Volatile, so logging threads see the instance that initialize publishes.
   */
  private static volatile CronetUmaRecorder instance;

  private final CronetLogger logger;
  private final CronetLogger.CronetSource source;

  private CronetUmaRecorder(Context context, CronetLogger.CronetSource source) {
    this.source = source;
    this.logger = CronetLoggerFactory.createLogger(context, source);
  }

  public static void initialize(Context context, String useCase, CronetLogger.CronetSource source) {
    // Later calls return here, so their context, use case and source are ignored.
    if (instance != null) {
      return;
    }
    instance = new CronetUmaRecorder(context, source);

    N.M859bvA1(useCase);
  }

  public static void logCronetUmaHistogram(long millisSinceBoot, int sampleSize) {
    // The field is read once, so the null check and the logging call use the same instance.
    CronetUmaRecorder recorder = instance;
    if (recorder == null) {
      throw new IllegalStateException("CronetUmaRecorder is not initialized!");
    }
    recorder.logger.logCronetUmaHistogram(millisSinceBoot, sampleSize, recorder.source);
  }
}
