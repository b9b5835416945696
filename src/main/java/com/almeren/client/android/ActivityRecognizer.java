/*
 * Decides whether a batch of sensor readings shows walking, stillness or neither.
 * recognizeActivity keeps the accelerometer readings, checks there are enough for their time span,
 * and turns each into a vector length for computeMagnitudeSpectrum. The strongest non-zero
 * frequency bin and its magnitude go to classifyActivity, whose code is logged as a named event
 * and returned.
 */
package com.almeren.client.android;

import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.List;

import org.jtransforms.fft.FloatFFT_1D;

class ActivityRecognizer {
	
	/**
	 * Classifies the activity: 0 walking, 1 stationary, 2 unknown.
	 */
	private static int classifyActivity(float frequency, float magnitude) {
		
		AgentLog.info("ActivityRecognizer", "fundamental freq: ", frequency);
		AgentLog.info("ActivityRecognizer", "magnitude: ", magnitude);
		
		// A strong peak strictly between 0.8 and 2.0 means walking; this test runs first, so it
		// wins over the stationary check.
		if(magnitude > 5.0 
				&& frequency < 2.0 
				&& frequency > 0.8) {
			return 0;
		}
		
		if(magnitude < ClientConfig.stationaryMagnitude) {
			return 1;
		}
		
		return 2;
	}
	
	public static int recognizeActivity(List<SensorReading> data){
		
		List<SensorReading> accelerometerData = new ArrayList<SensorReading>();
		
		if(data != null && !data.isEmpty()) {
			for (SensorReading s : data) {
				// Only accelerometer readings are used.
				if (s.getType() == Sensor.TYPE_ACCELEROMETER)
					accelerometerData.add(s);
			}
		}
		
		if(accelerometerData.size() < 2) {
			AgentLog.info("ActivityRecognizer", "Activity: unknown less than 2 data points");
		}
		else {
			// The span from first to last reading divided by 1000; it also converts bin indexes to
			// frequencies below.
			float duration = (accelerometerData.get(accelerometerData.size()-1).getTimestamp() - accelerometerData.get(0).getTimestamp())/1000;
			AgentLog.info("ActivityRecognizer", "# total accelerometer readings: ",accelerometerData.size());
			
			// Requires at least ClientConfig.minReadingsPerSecond readings per second of span, or the
			// result is unknown.
			if(accelerometerData.size() < (ClientConfig.minReadingsPerSecond * (duration))) {				
				AgentLog.info("ActivityRecognizer", "Activity: unknown, frequency less than ", ClientConfig.minReadingsPerSecond + "Hz in " + accelerometerData.size() + " readings");
			}
			else {

				AgentLog.info("ActivityRecognizer", "duration (sec): ", duration);	
				float[] readings = new float[accelerometerData.size()];

				// magnitude of each acceleration vector
				for (int i = 0; i < readings.length; ++i) {
					readings[i] = (float) Math.sqrt(
							accelerometerData.get(i).getValues()[0]*accelerometerData.get(i).getValues()[0]+
							accelerometerData.get(i).getValues()[1]*accelerometerData.get(i).getValues()[1]+
							accelerometerData.get(i).getValues()[2]*accelerometerData.get(i).getValues()[2]);
				}

				float[] spec = computeMagnitudeSpectrum(readings);

				float maxMagnitude = 0.0F; int maxIndex = 0;

				// strongest non-DC frequency bin
				for(int i=0;i<spec.length;i++) {
					// Bin 0 holds the sum of all lengths, an offset rather than a rhythm, so it is
					// skipped; if no later bin exceeds 0, maxIndex stays 0 and the frequency is 0.
					if(spec[i] > maxMagnitude && i > 0) {
						maxMagnitude = spec[i];
						maxIndex = i;
					}
				}

				// Bin i means i cycles over the window: over 10 seconds, a peak in bin 15 gives
				// 1.5, inside the walking band.
				float fundamental = maxIndex/duration;      
				
				int activityCode = classifyActivity(fundamental, maxMagnitude);
				AgentLog.info("ActivityRecognizer", "Activity: ", activityCode);
				EventLogger.logEvent("activity", activityName(activityCode));
				return activityCode;
			}
		}						
		// Reached with fewer than 2 accelerometer readings or too few per second.
		EventLogger.logEvent("activity", "unknown");
		return 2;
	}
	
	private static String activityName(int code) {
		switch(code) {
		case 0 :
			return "walking";
		case 1 :
			return "stationary";
		case 2 :
			return "unknown";
		}
		return null;
	}
	
	/**
	 * Returns the magnitude of each frequency bin of the transformed readings.
	 */
	private static float[] computeMagnitudeSpectrum(float[] readings) {

		FloatFFT_1D transform = new FloatFFT_1D(readings.length);
		// realForward works in place, so a copy is transformed.
		float[] fft = readings.clone();
		transform.realForward(fft);

		float[] spec = new float[readings.length / 2];
		int k = 0;
		for (int i = 0; i < spec.length; ++i,k+=2){
			// realForward stores the real part of bin n/2 in fft[1], so bin 0 uses fft[0] alone
			// and later bins pair fft[2i] with fft[2i+1].
			spec[i] = (i == 0) ? fft[0]:(float) Math.sqrt(fft[k] * fft[k] + fft[k + 1] * fft[k + 1]);
		}
		return spec;
	}
}
