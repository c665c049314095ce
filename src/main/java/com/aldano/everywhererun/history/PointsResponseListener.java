/*
 * Decides from a batch's size whether the download continues.
 */
package com.aldano.everywhererun.history;

import android.util.Log;

import com.aldano.everywhererun.db.PointItem;

import java.util.List;

class PointsResponseListener implements PointItemsFetcher.PointItemsListener {

	final PointsDownloader downloader;
	
	
	PointsResponseListener(final PointsDownloader downloader) {
		this.downloader = downloader;
	}
	
	
	@Override
	public void onPointItemsReceived(List<PointItem> pointItems) {
		Log.i(DoneVsPlannedFragment.class.getSimpleName(), "points size=" + pointItems.size());
		// Exactly 3000 points means more may follow, so the offset moves ahead by 3000 (from 0 to
		// 3000 after the first page) before the batch is stored. A batch of 1 to 2999 points is
		// stored and the appender then ends the loop; an empty batch ends the loop here.
		if (pointItems.size() > 0 && pointItems.size() == 3000) {
			downloader.advanceOffset();
			downloader.addPoints(pointItems);
		}
		else if ((pointItems.size() > 0) && (pointItems.size() < 3000)) {
			downloader.addPoints(pointItems);
		}
		else {
			// all points have been downloaded. time to exit the while-loop
			downloader.setRequestInFlight(true);
			downloader.setRunning(false);
		}
	}
}
