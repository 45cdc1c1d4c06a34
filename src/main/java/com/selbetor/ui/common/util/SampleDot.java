package com.selbetor.ui.common.util;

/**
 * Resamples a stream of samples from one rate to another, e.g. ECG at 500 Hz down to 125 Hz.
 * Going down, each output point is the average of the source points that fall into its period
 * (500 to 125 averages every 4 points); going up, a point is repeated. The position within the
 * current output period is kept between calls, so one instance serves one continuous signal.
 */
public class SampleDot {

	private final int srcRate;
	private final int dstRate;
	/** Progress in the current output period, in units of 1/(srcRate*dstRate) s. **/
	private long phase;
	private long sum;
	private int count;
	private int last;

	public SampleDot(int srcRate, int dstRate) {
		if (srcRate <= 0 || dstRate <= 0) {
			throw new IllegalArgumentException("sample rates must be positive: " + srcRate
					+ " -> " + dstRate);
		}
		this.srcRate = srcRate;
		this.dstRate = dstRate;
	}

	/**
	 * Resamples the first srcLen points of src into out.
	 * 
	 * @param src
	 *            source points at srcRate
	 * @param srcLen
	 *            how many points of src to use
	 * @param out
	 *            receives the points at dstRate
	 * @param outLen
	 *            most points to write into out; source points beyond that are dropped
	 * @return the number of points written into out
	 */
	public int SnapshotSample(int[] src, int srcLen, int[] out, int outLen) {
		int n = Math.min(srcLen, src.length);
		int max = Math.min(outLen, out.length);
		int written = 0;
		for (int i = 0; i < n && written < max; i++) {
			sum += src[i];
			count++;
			phase += dstRate;
			while (phase >= srcRate && written < max) {
				if (count > 0) {
					last = (int) Math.round((double) sum / count);
					sum = 0;
					count = 0;
				}
				out[written++] = last;
				phase -= srcRate;
			}
		}
		if (written >= max) {
			// out is full: what is left of this call is dropped, the next call starts clean
			phase = 0;
			sum = 0;
			count = 0;
		}
		return written;
	}
}
