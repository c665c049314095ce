/*
 * Hosts the target-setting screens: on first creation it adds the target type fragment to the
 * container, and on each start it sets the header title and a back button that steps back through
 * the fragment back stack or closes the activity.
 */
package com.aldano.everywhererun.settarget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;

public class SetTargetMain extends U4fitActivity {

	private HeaderBasic header;		// The header
	
	/**
	 * Set the header
	 */
	private void setHeader() {
		// Setup the header
		header = findViewById(R.id.header);

		// Set the text with the title
		header.setTitle(getString(R.string.set_target));

		// Set the buttons
		header.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager manager = getSupportFragmentManager();
				// With one or more stacked fragments the back button returns to the previous one;
				// at zero the activity finishes.
				if (manager.getBackStackEntryCount() != 0)
					manager.popBackStack();
				else
					finish();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.st_main);

		/** Add the main fragment **/
		if (savedInstanceState == null) {
			// Skipped after a restore, because the fragment manager re-creates saved fragments and
			// adding again would stack a duplicate.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.setTargetFragmentContainer, TargetTypeFragment.newInstance());
			transaction.commit();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setHeader();
	}
	
}
