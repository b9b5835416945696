package com.almeren.client.android.math.signal.fft;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Real forward FFT of n samples, in place. The result is packed as JTransforms packs it:
 * a[0] = Re[0], a[1] = Re[n/2], and a[2k] = Re[k], a[2k+1] = Im[k] for 0 < k < n/2.
 */
public class FastFourierTransform {
	private final FloatFFT_1D fft;

	public FastFourierTransform(int n) {
		fft = new FloatFFT_1D(n);
	}

	public void transform(float[] data) {
		fft.realForward(data);
	}
}
