/*
 * Custom bar holding three map buttons: current position, map type and pause pins. The map type
 * and pause pins buttons first toggle their own state and icon and then call the listener set by
 * the host; with no listener set, a click changes nothing. The host can also set each state and
 * icon directly, and give the position and map type sections a weighted layout.
 */
package com.aldano.everywhererun.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.aldano.everywhererun.R;

public class MapActionBar extends LinearLayout {
	private View.OnClickListener currentPosListener;
	private View.OnClickListener mapTypeListener;
	private View.OnClickListener pausePinsListener;
	
	// State
	private int mapType = 1;
	private boolean pinsPaused = true;
	
	// UI
	private LinearLayout positionLayout;
	private LinearLayout mapTypeLayout;
	private ImageButton mapTypeButton;
	private ImageButton pausePinsButton;
	private ImageButton currentPosButton;
	
	public MapActionBar (Context context, AttributeSet attrs) {
		super(context, attrs);
		
		try {
			String infService = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater)context.getSystemService(infService);
			// Inflates the bar's children into this view; the findViewById calls below depend on
			// it.
			li.inflate(R.layout.map_action_bar, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		positionLayout = findViewById(R.id.linearLayoutCurrentPosition);
		mapTypeLayout =findViewById(R.id.linearLayoutMapType);
		
		mapTypeButton = findViewById(R.id.mapTypeButton);
		mapTypeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mapTypeListener != null) {
					// Toggles between 1 and 2; any other stored value switches to 1.
					int newMapType = mapType == 1 ? 2 : 1;					
					setMapType(newMapType);					
					mapTypeListener.onClick(v);
				}
			}
		});
		
		pausePinsButton = findViewById(R.id.pausePinsButton);
		pausePinsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pausePinsListener != null) {
					boolean newPinsPaused = !pinsPaused;					
					setPinsPaused(newPinsPaused);					
					pausePinsListener.onClick(v);
				}
			}
		});
		
		currentPosButton = findViewById(R.id.currentPosButton);
		currentPosButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (currentPosListener != null) {
					currentPosListener.onClick(v);
				}
			}
		});
	}	

	public void setCurrentPosListener(View.OnClickListener l) {
		currentPosListener = l;
	}	

	public void setMapTypeListener(View.OnClickListener l) {
		mapTypeListener = l;
	}
	
	public void setPausePinsListener(View.OnClickListener l) {
		pausePinsListener = l;
	}	

	/**
	 * Values other than 1 and 2 are stored but leave the icon unchanged.
	 */
	public void setMapType(int mapType) {
		if (mapType == 1) {
			mapTypeButton.setImageResource(R.drawable.normal_map_type);
		} else if (mapType == 2) {
			mapTypeButton.setImageResource(R.drawable.satellite_map_type);
		}
		
		this.mapType = mapType;
	}

	public void setPinsPaused(boolean pinsPaused) {		
		int buttonImageResource = pinsPaused ? R.drawable.pause_on : R.drawable.pause_off;
		pausePinsButton.setImageResource(buttonImageResource);		
		
		this.pinsPaused = pinsPaused;
	}

	/**
	 * Both sections get one shared LayoutParams object with MATCH_PARENT size and weight 1.5, so
	 * they receive the same share of the spare space.
	 */
	public void applyWeightedLayout() {
		LinearLayout.LayoutParams sharedLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT,
				1.5f);
		
		mapTypeLayout.setLayoutParams(sharedLayoutParams);
		positionLayout.setLayoutParams(sharedLayoutParams);
	}

	public void setCurrentPositionActive(boolean currentPositionActive) {
		int buttonImageResource = currentPositionActive ? R.drawable.current_position_on : R.drawable.current_position_off;
		currentPosButton.setImageResource(buttonImageResource);
	}
}
