/*
 * Smooths the observed ratio of position advance to elapsed time into rate with an exponential
 * moving average, each sample clamped to rateRange; reset and setMaxSpeed put rate back at the
 * range's upper bound.
 */
package unnamed;

import android.util.Range;

import com.google.common.base.Preconditions;

public final class PlaybackRateEstimator {

	public PlaybackRateEstimator() {

		Preconditions.checkArgument(true);
		this.rateRange = new Range(0.0, 1.0);
		this.rate = ((Double) this.rateRange.getUpper()).doubleValue();
		// This value marks that no sample has been seen yet.
		this.lastTimeUs = -9223372036854775807L;
		this.lastPositionUs = -9223372036854775807L;
	}

	public final void reset() {
		this.rate = ((Double) this.rateRange.getUpper()).doubleValue();
		this.lastTimeUs = -9223372036854775807L;
		this.lastPositionUs = -9223372036854775807L;
	}

	public final void setMaxSpeed(float f) {
		Preconditions.checkArgument(f > 0.0f);
		// The upper bound is the reciprocal of the speed: speed 2 gives a range of 0 to 0.5.
		this.rateRange = new Range(0.0, 1.0d / ((double) f));
		reset();
	}

	public final void update(long timeUs, long positionWithinPeriodUs) {
		Preconditions.checkArgument(timeUs != -9223372036854775807L);
		Preconditions.checkArgument(positionWithinPeriodUs != -9223372036854775807L);
		double instantaneousRate;
		if (this.lastTimeUs != -9223372036854775807L
				&& this.lastPositionUs != -9223372036854775807L) {
			// Equal timestamps would divide by zero, so the upper bound is used instead, as it is
			// for the first sample.
			instantaneousRate =
					timeUs != this.lastTimeUs
							? ((double) (positionWithinPeriodUs - this.lastPositionUs))
							/ (timeUs - this.lastTimeUs)
							: (Double) this.rateRange.getUpper();
		} else {
			instantaneousRate = (Double) this.rateRange.getUpper();
		}
		// New rate is 0.2 of the clamped sample plus 0.8 of the old rate, both factors widened
		// from float so slightly inexact: starting at 1.0, a sample of 0.5 gives about 0.9.
		this.rate =
				(((Double) this.rateRange.clamp(instantaneousRate)) * ((double) 0.2f))
						+ (this.rate * ((double) 0.8f));
		this.lastTimeUs = timeUs;
		this.lastPositionUs = positionWithinPeriodUs;
	}

	public double rate;
	public Range rateRange;
	public long lastPositionUs;
	public long lastTimeUs;
}
