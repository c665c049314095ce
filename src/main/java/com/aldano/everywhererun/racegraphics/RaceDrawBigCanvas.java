/*
 * Large horizontal race view that observes a RaceModel and draws the track and every runner marker
 * on top of an inflated layout. Each model update replaces the runner list and requests a redraw;
 * the first update also creates the track drawer and shows the end image and horizontal line.
 * Drawing is skipped until a drawer exists and there is at least one runner.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldano.everywhererun.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class RaceDrawBigCanvas extends RelativeLayout implements Observer {

	private ArrayList<RunnerMarker> racers;
	private RaceGraphDrawer trackDrawer;
	private ImageView startImage, endImage, horizontalLine;
	private Context context;

	public RaceDrawBigCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		try{
			racers = new ArrayList<RunnerMarker>();
		    LayoutInflater inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    inflater.inflate(R.layout.race_bigcanvas_horizontal, this);
	        startImage = findViewById(R.id.start_big);
	        endImage = findViewById(R.id.end_big);
	        horizontalLine = findViewById(R.id.horizontal_line);
			trackDrawer = null;
			
		}
		catch(Exception er){
			Log.i("draw big race", ""+er);
		}
	}

	public ImageView getEndImage() {
		return endImage;
	}

	public ImageView getStartImage() {
		return startImage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(trackDrawer!=null && !racers.isEmpty()){
			
			trackDrawer.drawBigCanvas(canvas, this);
			// The flag turns true at the first marker that is not on top and stays true, so that
			// marker and every later one get 1 while earlier ones get 0, e.g. top, not top, top
			// gives 0, 1, 1.
			boolean markerAlreadyMoved=false;
			for(RunnerMarker marker: racers){
				if (!(marker.isTop())){
					markerAlreadyMoved=true;
				}
				marker.drawBig(canvas, this, markerAlreadyMoved==false?0:1);
			}

		}
	}

	@Override
	public void update(Observable observable, Object data) {
		RaceModel model = (RaceModel) observable;
		racers = model.getRunners();
		invalidate();
		// The drawer is built once from the first model seen; later updates reuse it.
		if(trackDrawer==null){
			trackDrawer = new RaceGraphDrawer(model, context);
			endImage.setVisibility(View.VISIBLE);
			horizontalLine.setVisibility(View.VISIBLE);
		}
	}
}
