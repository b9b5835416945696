package com.almeren.client.android.persistent;

/**
 * Told whether the panelist has a survey open, on the main thread.
 */
public interface SurveyStatusCallback {
	void onSurveyStatusUpdate(boolean hasSurvey);
}
