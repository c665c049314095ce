/*
 * Hosts the purchases screen: it sets up the shared header and places a PurchasesList fragment in
 * the container. It passes along the launching intent's action and trainer id, which lets the
 * fragment start a renewal straight away. The header's back button first pops fragments off the
 * back stack, and it closes the activity only when the stack is empty.
 */
package com.aldano.everywhererun.remotetrainer.purchases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;

public class PurchaseMain extends U4fitActivity
{
    private void setHeader() {
        HeaderBasic header = findViewById(R.id.header);
        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = PurchaseMain.this.getSupportFragmentManager();
                // Fragments pushed on top of the list are closed one at a time before back leaves
                // the screen.
                if (manager.getBackStackEntryCount() != 0) {
                    manager.popBackStack();
                } else {
                    PurchaseMain.this.finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rt_purchases_main);

        setHeader();

        // These defaults apply when there is no intent or no extras. A trainer id of 0 makes
        // PurchasesList skip the direct renewal path.
        String action = "";
        long trainerId = 0;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = getIntent().getExtras();
            action = intent.getAction();
            if (bundle != null) {
                // This is the same extra key that PurchasesList writes when it launches a renewal.
                trainerId = bundle.getLong("com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_ID");
            }
        }

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragmentViewContainer, PurchasesList.newInstance(action, trainerId));
            ft.commit();
        }
    }
}
