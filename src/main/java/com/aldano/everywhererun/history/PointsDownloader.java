/*
 * Pages through a workout's GPS points from the server in batches of 3000 on a background thread,
 * and ends by notifying the LoadingPointsDialog. run polls every 300 ms and issues a fetch
 * whenever no request is in flight. PointsResponseListener advances the offset and hands the batch
 * to a PointsAppender thread, which stores it and either clears the in-flight flag for the next
 * page or stops the loop. Errors go through handleError. The offset and both flags are shared by
 * these threads and are read and written only through synchronized methods.
 */
package com.aldano.everywhererun.history;

import com.aldano.everywhererun.db.PointItem;
import com.aldano.everywhererun.db.TracksDbAdapter;

import java.util.List;

class PointsDownloader implements Runnable {

	final LoadingPointsDialog dialog;
	/**
	 * Set in run before the first fetch, so handleError and the appender, which act only after a
	 * fetch, find it already opened.
	 */
	TracksDbAdapter dbAdapter;
	final long workoutItemId;
	final String sessionId;
	final long externalId;
	private int offset;
	private boolean requestInFlight;
	private boolean running;
	private PointItemsFetcher.PointItemsListener pointsListener;
	private PointItemsFetcher.FetchErrorListener errorListener;

	PointsDownloader(final LoadingPointsDialog dialog, final long workoutItemId, final String sessionId, final long externalId) {
		this.dialog = dialog;
		this.workoutItemId = workoutItemId;
		this.sessionId = sessionId;
		this.externalId = externalId;
		offset = 0;
		requestInFlight = false;
		running = true;
		pointsListener = new PointsResponseListener(this);
		errorListener = new PointsErrorListener(this);
	}
	
	
	private synchronized boolean isRequestInFlight() {
		return requestInFlight;
	}
	
	private synchronized boolean isRunning() {
		return running;
	}
	
	
	@Override
	public void run() {
		PointItemsFetcher pointFetcher = new PointItemsFetcher(dialog.activity);
		pointFetcher.setPointItemsListener(pointsListener);
		pointFetcher.setErrorListener(errorListener);

		dbAdapter = new TracksDbAdapter();

		try {
			dbAdapter.open();
			
			while (isRunning()) {
			
				if (!isRequestInFlight()) {
					pointFetcher.fetchPoints(
							sessionId,
							externalId,
							getOffset(),
							3000);
					// Set right after the call so the next 300 ms tick does not send a second
					// request for the same offset.
					setRequestInFlight(true);
				}

				Thread.sleep(300);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached both on a normal stop and after any exception, including a failed open, so the
		// dialog is closed either way.
		dialog.notifyAndDismiss();
	}

	
	final synchronized void advanceOffset() {
		offset += 3000;
	}
	
	
	private synchronized int getOffset() {
		return offset;
	}

	
	synchronized void setRunning(final boolean running) {
		this.running = running;
	}
	
	
	final synchronized void setRequestInFlight(final boolean requestInFlight) {
		this.requestInFlight = requestInFlight;
	}
	
	
	void addPoints(final List<PointItem> pointItems) {
		Thread t = new Thread(new PointsAppender(this, pointItems));
		t.start();
	}
	
	
	final void handleError() {
		try {
			dbAdapter.removePoint(workoutItemId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setRequestInFlight(true);
		setRunning(false);
	}
}
