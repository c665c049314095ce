/*
 * Small race view that observes a RaceModel and draws the track with runner markers layered over
 * it. Each update takes the runner list and workout from the model and builds the track drawer
 * once, then requests a redraw. Drawing draws the track straight onto the view canvas, draws all
 * markers into an offscreen bitmap, and then paints that bitmap on top; nothing is drawn for a
 * free workout or before the drawer or runners exist.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.racecustom.Workout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class RaceDrawSmallCanvas extends LinearLayout implements Observer {

	private ArrayList<RunnerMarker> racers;
	private RaceGraphDrawer trackDrawer;

	private Canvas bufferCanvas;
	private Bitmap buffer;
	private Matrix matrix;
	private Context context;
	private ImageView endFlag, startLabel;

	public RaceDrawSmallCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		racers = new ArrayList<RunnerMarker>();
		this.context = context;
		trackDrawer = null;
		matrix = new Matrix();
		LayoutInflater inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.race_smallcanvas, this);
        endFlag = findViewById(R.id.flag_end);
        startLabel = findViewById(R.id.start_string);
	}

	private Workout workout;
	
	public ImageView getEndFlag() {
		return endFlag;
	}
	
	public ImageView getStartLabel() {
		return startLabel;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (workout == null)
			return;

		if(workout.isFree() || (trackDrawer==null || racers.isEmpty()))
			return;
		
		// The buffer is sized from the first canvas it sees and reused afterwards, so later size
		// changes do not resize it.
		if(buffer==null){
			buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
		}
		// Clearing the buffer each frame keeps marker positions from earlier frames from showing.
		buffer.eraseColor(Color.TRANSPARENT);
		
		for(RunnerMarker r:racers)
			r.drawSmall(bufferCanvas, this);
		
		// The track is drawn first and the marker buffer over it, with an identity matrix so it is
		// not moved or scaled.
		trackDrawer.drawSmallCanvas(canvas, this);
		canvas.drawBitmap(buffer, matrix, null);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		RaceModel model = (RaceModel) observable;
		racers = model.getRunners();
		workout = model.getChrono().getWorkout();
		if(trackDrawer==null){
			trackDrawer = new RaceGraphDrawer(model, context);
		}
		super.invalidate();
	}
}
