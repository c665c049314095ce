/*
 * Hosts the remote trainer list. On first creation it adds a RemoteTrainerListFragment, built from
 * the KEY_PARAM_TRAINER_KEY extra and the intent action, into R.id.fragmentContainer. On
 * recreation the fragment manager restores that fragment, so it is not added twice. The header is
 * set on each onStart, and its back button pops the fragment back stack when it has entries and
 * finishes only when the stack is empty.
 */
package com.aldano.everywhererun.remotetrainer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;

public class RemoteTrainerMain extends U4fitActivity {

	private static final String TAG = RemoteTrainerMain.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rt_remote_trainer_main);

		String trainerKey = "";
		String action = "";
		Intent i = getIntent();
		if(i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				// With extras present but no such key, trainerKey becomes null. With no extras it
				// stays empty, as when launched through start.
				trainerKey = b.getString("KEY_PARAM_TRAINER_KEY");
			}
			action = i.getAction();
		}

		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragmentContainer,
					RemoteTrainerListFragment.newInstance(trainerKey, action));
			ft.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setHeader();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "---> onPause");
	}

	private void setHeader() {
		HeaderBasic header = findViewById(R.id.header);
		header.setTitle(getString(R.string.rt_list_remote_trainer_title));
		header.setBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FragmentManager fm = getSupportFragmentManager();
				if(fm.getBackStackEntryCount() != 0) {
					fm.popBackStack();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Launches with no extras or action, so the list fragment receives an empty key and a null
	 * action.
	 */
	public static void start(Context context) {
		Intent startIntent = new Intent(context, RemoteTrainerMain.class);
		
		context.startActivity(startIntent);
	}
}
