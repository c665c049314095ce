/*
 * Stores one downloaded batch of points on its own thread, then tells the PointsDownloader whether
 * to fetch the next batch or stop.
 */
package com.aldano.everywhererun.history;

import java.util.List;

class PointsAppender implements Runnable {

	final List points;
	final PointsDownloader downloader;
	
	
	PointsAppender(final PointsDownloader downloader, final List points) {
		this.downloader = downloader;
		this.points = points;
	}
	
	
	@Override
	public void run() {
		try {
			downloader.dbAdapter.addReceivedPointItems(downloader.workoutItemId, points);
		} catch (Exception e) {
			e.printStackTrace();
			downloader.handleError();
			return;
		}
		
		// A batch under the 3000-point page size is the last one. Leaving requestInFlight true
		// keeps the polling loop from issuing another fetch before it sees running false.
		if (points.size() < 3000) {
			// this was the last batch of points; stop the download loop
			downloader.setRequestInFlight(true);
			downloader.setRunning(false);
		}
		else {
			downloader.setRequestInFlight(false);
		}
	}
}
