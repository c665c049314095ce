/*
 * Shows the start/pause and finish buttons of the race, with labels, enabled flags and margins
 * following the RaceTracker state, and hides the whole bar unless the location service has GPS
 * enabled and a fix started. bind must supply the tracker and service before startListening
 * registers for their notifications; stopListening removes the registrations. Both notifications
 * only post runnables through View.post, so every view change happens on the UI thread.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.service.RaceLocationService;

public class ChronoButtons extends LinearLayout {

	private Button startButton;
	private Button pauseButton;
	private RaceTracker timer;
    /**
     * Null until startListening or the first state callback sets it, and buttonLayoutUpdater only
     * runs after one of them.
     */
    private ChronoStateMachine.State state;
    private ChronoStateMachine.StateListener stateListener;

    private RaceLocationService service;
    private RaceLocationService.StateObserver serviceListener = new RaceLocationService.StateObserver() {
		public void onState(int state) {
			postServiceUpdate();
		}
	};

	private Runnable buttonLayoutUpdater = new Runnable() {

		public void run() {

			// Half the lock-screen button width plus 20 pixels, e.g. a 200 px width gives 120;
			// used to separate the two buttons when both are shown.
			int margin = (int) getResources().getDimension(
					R.dimen.lock_screen_button_width) / 2 + 20;
			LayoutParams sLp = (LayoutParams) startButton.getLayoutParams();
			LayoutParams pLp = (LayoutParams) pauseButton.getLayoutParams();

			switch (state) {
			// Before the race starts only the start button is shown and the second button is GONE,
			// so margins are reset to zero.
			case INIT:
				startButton.setVisibility(Button.VISIBLE);
                startButton.setText(R.string.start);
				sLp.rightMargin = 0;

				pauseButton.setVisibility(Button.GONE);
				pauseButton.setEnabled(true);
				pLp.leftMargin = 0;
				break;
			// While running, the first button acts as pause and finish is disabled, so the race
			// has to be paused before it can be finished.
			case STARTED:
				startButton.setVisibility(Button.VISIBLE);
				startButton.setText(R.string.pause);
				sLp.rightMargin = margin;

				pauseButton.setVisibility(Button.VISIBLE);
                pauseButton.setText(R.string.finish);
				pauseButton.setEnabled(false);
				pLp.leftMargin = margin;
				break;
			case STOPPED:
				startButton.setVisibility(Button.VISIBLE);
				startButton.setText(R.string.resume);
				sLp.rightMargin = margin;

				pauseButton.setVisibility(Button.VISIBLE);
				pauseButton.setText(R.string.finish);				
				pauseButton.setEnabled(true);
				pLp.leftMargin = margin;
				break;
			// Buttons are left as they were once the race is finished.
			case FINISHED:
				break;
			default:
			}

		}
	};

    private Runnable serviceStateUpdater = new Runnable() {

        @Override
        public void run() {
            // Both conditions are required to show the buttons; losing either hides them.
            if (service.isFixStarted() && service.isGpsEnabled()) {
                show();
            } else {
                hide();
            }
            
        }
    };
    
	public ChronoButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.chrono_buttons, this);
		this.startButton = findViewById(R.id.start);
		this.pauseButton = findViewById(R.id.pause);

		// The new state is stored before posting so the layout update sees it.
		this.stateListener = new ChronoStateMachine.StateListener() {

			public void onStateChanged(ChronoStateMachine.State newState, ChronoStateMachine.State oldState) {
				state = newState;
				postLayoutUpdate();
			}
		};

	}

    private void postServiceUpdate() {
        post(serviceStateUpdater);
    }

    /**
     * Each removal is skipped when bind has not supplied that object.
     */
    public void stopListening() {
		if (timer != null) {
			timer.removeStateListener(stateListener);
		}
        if (service != null) {
            service.removeStateObserver(serviceListener);
        }
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}

    public void postLayoutUpdate() {
		post(this.buttonLayoutUpdater);
	}

	/**
	 * Only stores references; no listener is registered until startListening.
	 */
	public void bind(RaceTracker timer, RaceLocationService service) {
        this.timer = timer;
        this.service = service;
    }

	public void startListening() {
		this.timer.addStateListener(stateListener);
		// The state is read after registering so the first posted layout matches the tracker even
		// if no change event arrives.
		this.state = this.timer.getState();
		this.postLayoutUpdate();

		this.service.addStateObserver(serviceListener);
        this.postServiceUpdate();
	}

}
