/*
 * Callbacks for changed scheme data and for requested refreshes.
 */
package com.aldano.everywhererun.guidedworkout;

interface SchemeListener {

	void onDataChanged();

	void onRefreshRequested();
}
