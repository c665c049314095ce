/*
 * Shows a clickable banner that is hidden unless the local database holds workout results still
 * waiting to be synchronized. The constructor inflates the layout, sets the text and background,
 * hides the view, attaches the click handler and then runs the unsynced-results check, which may
 * make the banner visible. On click, the handler requires a logged-in session and a network
 * connection, in that order. If both are present, it starts the sync service and fades the banner
 * out.
 */
package com.aldano.everywhererun.db.synchronization;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.network.ConnectivityUtils;

import java.util.List;

public class ManualSyncView extends RelativeLayout {

	private static final String LOG_TAG = ManualSyncView.class.getSimpleName();

	private TextView tvMessage;

	public ManualSyncView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = null;
		// A failed inflation is only printed, and the constructor carries on to look up the
		// message view.
		try {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.manual_sync_view, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvMessage = findViewById(R.id.tvMessage);
		tvMessage.setText(R.string.results_manual_sync);

		setBackgroundResource(R.drawable.orange_different_up_down_borders);

		// Starts hidden so the banner appears only when the check at the end of the constructor
		// finds pending results.
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainApplication mainApp = MainApplication.getInstance();
				// A null session id is treated as no logged-in user, so no sync is started.
				if (mainApp.getSessionId() == null) {
					Toast.makeText(context, R.string.results_manual_sync_not_logged_user_msg, Toast.LENGTH_LONG)
							.show();
				} else {
					boolean isNetworkAvailable = ConnectivityUtils.isNetworkConnected(context);
					if (!isNetworkAvailable) {
						Toast.makeText(context, R.string.rt_connection_exception_no_connection, Toast.LENGTH_LONG)
								.show();
					} else {
						// The service is started with the application context rather than the
						// view's own context.
						SynchronizationService.startActionSyncAllResults(MainApplication.getContext());
						Animation anim = AnimationUtils.loadAnimation(context, R.anim.disappear);
						ManualSyncView.this.startAnimation(anim);
						// The view is set to GONE only when the fade ends, so it keeps its layout
						// space while the animation plays.
						anim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								ManualSyncView.this.setVisibility(GONE);
							}
						});

					}

				}

			}
		});
		// The check runs once, at construction, so results that become unsynced later do not show
		// the banner until a new view is built.
		checkForUnsyncResults();
	}

	/**
	 * Opens a database adapter, asks it for the references of items still to be synchronized and
	 * shows the banner when the list is not empty. Any exception is printed and leaves the banner
	 * hidden.
	 */
	private void checkForUnsyncResults() {
		try {
			TracksDbAdapter trackDbAdapter = new TracksDbAdapter();
			trackDbAdapter.open();

			List<UnsyncResultReference> unsyncIdList = trackDbAdapter.getWorkoutItemIdListToBeSync(0l);
			int unsyncSessionCount = unsyncIdList.size();
			Log.i(LOG_TAG, "unsyncResultCount " + unsyncSessionCount);
			if (unsyncSessionCount > 0) {
				setVisibility(VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
