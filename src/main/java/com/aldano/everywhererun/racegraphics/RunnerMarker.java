/*
 * Draws one runner's bitmap on the two race views, taking its scale from the shared model. drawBig
 * places the marker relative to the model's current runner, on a track that spans the view width
 * over the maximum distance. drawSmall places it by its own progress, between a start label and an
 * end flag, over the minimum distance.
 */
package com.aldano.everywhererun.racegraphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class RunnerMarker {
    
    private Double progress;
    private Bitmap bigBitmap;
    private Bitmap smallBitmap;
    private boolean top=false;
    private Paint paint;
    private RaceModel model;
    private float x;
    private float y;
    
    public void drawBig(Canvas canvas, RaceDrawBigCanvas bigCanvas, int alreadyMoved){
        
        int hBig = bigCanvas.getHeight();
        int wBig = bigCanvas.getWidth();
        RunnerMarker currentMarker = this.model.getCurrentRunner();
        
        int h=0;
        int w=0;
        
        
        // If the bitmap is missing, its size stays 0 and the draw call below is caught and logged.
        try {
            h = bigBitmap.getHeight();
        
        
            w =bigBitmap.getWidth();
        } catch (Exception e) {
            Log.i("Exception", "Bitmap is not defined!");
        
        }
        
        Double maxDistance = model.getMaxDistance();
        int raceTrackLength = wBig;
        
        // Pixels per metre: a 1000 px view over a 500 m maximum gives 2 px, so a runner 20 m ahead
        // of the current one is drawn 40 px right of centre.
        double oneMeter = raceTrackLength / (double)maxDistance;
        
        double currentProgress = currentMarker.getProgress();
        
        float yBig;
        float xBig; 
        
        
        
        // The top marker is fixed at the horizontal centre at three quarters of the height; other
        // markers sit at one quarter of the height and shift by their distance from the current
        // runner.
        if(isTop()){
            yBig = (3*hBig)/4 - h/2;
            xBig = wBig/2 - w/2;
        }else{
            yBig = (hBig)/4 - h/2;
            xBig = wBig/2 - w/2 + (float) ((oneMeter*(progress-currentProgress)));
            
           }
        
        
            try {
                canvas.drawBitmap(bigBitmap, xBig, yBig, paint);
                
            } catch (Exception e) {
                Log.e("Move big runner", "Bitmap is not defined!");
                
                }
        
            
        }
    
    public Bitmap getSmallBitmap() {
        return smallBitmap;
    }

    public float getX() {
        return x;
    }
    public boolean isTop(){
        return top;
    }
    
    public void drawSmall(Canvas canvas, RaceDrawSmallCanvas smallGraphicClass){
        
            int hSmall  = smallGraphicClass.getHeight();
            int wSmall  = smallGraphicClass.getWidth();
            
            int h = 0;
            int w = 0;
        
            try{
                h = smallBitmap.getHeight();
                
                w = smallBitmap.getWidth();
                
            }catch (Exception e){
                Log.i("exception", "" +e);
            
            }
        
            int Wflag = smallGraphicClass.getEndFlag().getWidth();
            
            int Wletter = smallGraphicClass.getStartLabel().getWidth();
        
            // Pixels per metre across the width left after the marker, label and flag. With a 600
            // px view, 40 px bitmap, 20 px label, 40 px flag and a 1000 m minimum, that is 0.5 px
            // per metre, so progress 400 gives x 200 and a drawn x of 220 after the label offset.
            double deltaWdivideDistance = (double)(wSmall - w - Wletter - Wflag)/ model.getMinDistance();
            
            int x = (int) Math.round(deltaWdivideDistance * this.getProgress());
            //Keep the marker from passing the finish flag
            if (wSmall - Wflag >= x+Wletter) {
                this.x = x + Wletter;} else {this.x = wSmall - Wflag+Wletter;
            
            }
            
            // Centres the bitmap vertically in the view.
            y = hSmall/2-h/2; 
            
            canvas.drawBitmap(smallBitmap, this.x, y, paint);
            
    }

    public Double getProgress() {
        return progress;
    }

}
