/*
 * Handles a failed points request: handleError calls removePoint for the workout and stops the
 * download loop, and the failure is then sent to CrashReporter with the error's message.
 */
package com.aldano.everywhererun.history;

import android.util.Log;

import com.android.volley.VolleyError;
import com.aldano.everywhererun.logging.CrashReporter;

class PointsErrorListener implements PointItemsFetcher.FetchErrorListener {

	final PointsDownloader downloader;
	
	
	PointsErrorListener(final PointsDownloader downloader) {
		this.downloader = downloader;
	}
	
	
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.i(LoadingPointsDialog.TAG, "errorResponse");
		downloader.handleError();
		CrashReporter.logError("Error downloading GPS points", new Exception(error.getMessage()));
	}
}
