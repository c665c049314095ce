/*
 * Overlays a lock screen on the race activity and turns gestures on it into voice announcements.
 * Two flags drive it: lockingLaunched, set by lockScreen, and screenLocked, toggled by the lock
 * and unlock buttons and the slide switch. refreshLockState maps the two flags onto the full lock
 * view and the padlock bar. Service state events decide whether the lock button shows while
 * unlocked. Both flags survive recreation through saveState and restoreState, and
 * registerServiceListener works only after setLocationService.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.service.RaceLocationService;
import com.aldano.everywhererun.service.VoiceAnnouncer.AnnouncementType;
import com.aldano.everywhererun.settings.SettingsTTS;

public class ScreenLockController{
    
    private static final String TAG = "j"; 
    /**
     * Both flags start false, so nothing is shown until lockScreen or restoreState runs.
     */
    private boolean screenLocked = false;
    private boolean lockingLaunched = false;
    
    private RaceManagerGraphic activity;
    private Window window;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private RelativeLayout gestureLayout;
    private View lockscreenView;
    private View padlockView;
    private View unlockButton;
    private View lockButton;
    private CheckBox keepScreenOnCheck;
    private LockGestureListener gestureListener;
    private RelativeLayout unlockLayout;
    private MySwitch slideToUnlock;
 
    private RaceLocationService locationService = null;
     
    /**
     * Last service state (3 or 4), remembered to decide whether the lock button
     * is shown when the pad-lock is shown again.
     */
    private int hintVisibilityState = 4; 
     
    /**
     * States 0 to 2 are ignored. State 3 hides the lock button and state 4 shows it, but only
     * while unlocked, because the locked layout keeps the button gone; the state is stored either
     * way for refreshLockState.
     */
    private RaceLocationService.StateObserver serviceListener = new RaceLocationService.StateObserver() {
         
        @Override
        public void onState(int newState) {
             
            switch (newState) {
             
            case 0:
            case 1:
            case 2:
                 
                break; 
            case 3:
                if(!screenLocked){
                    lockButton.setVisibility(View.INVISIBLE);
                }
                hintVisibilityState = 3;
                break;
                 
            case 4:
                if(!screenLocked){
                    lockButton.setVisibility(View.VISIBLE);
                }
                hintVisibilityState = 4;
                break;
                 
            default:    
            }    
             
        }
    };


    public ScreenLockController(RaceManagerGraphic activity) {
        this.activity = activity;
        this.window = activity.getWindow();
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Private preferences file that records whether the gesture guide has already been shown
        // once.
        this.prefs = activity.getSharedPreferences("help_gesture", Context.MODE_PRIVATE);
        
        gestureLayout = activity.findViewById(R.id.mainGesture);
        // Inflated without attaching; attachListeners then adds both views to the gesture layout.
        lockscreenView = inflater.inflate(R.layout.lockscreen_layout, gestureLayout, false); 
        padlockView = inflater.inflate(R.layout.lockscreen_layout_padlock, gestureLayout, false);
        
        
        unlockButton = padlockView.findViewById(R.id.unlockBtn);
        lockButton = padlockView.findViewById(R.id.lockBtn);
        keepScreenOnCheck = lockscreenView.findViewById(R.id.keepScreenOn);
        gestureListener = new LockGestureListener();
        unlockLayout = padlockView.findViewById(R.id.relLayoutUnlock);
        slideToUnlock = padlockView.findViewById(R.id.slideToUnlock);
        
        // The switch starts checked with toggling disabled; refreshLockState later resets its
        // checked state to match the lock.
        slideToUnlock.setChecked(true); 
        slideToUnlock.configure();
        slideToUnlock.setToggleEnabled(false);
        
        attachListeners();
        refreshLockState();
    } 
 
    /**
     * Sync UI with state
     */
    private void refreshLockState() {
         
        Log.d(TAG, "setState. isScreenLocked: "+screenLocked);
        Log.d(TAG, "setState. isScreenLockingLaunched: "+lockingLaunched);
        
        // Locked but not launched matches none of the three cases, so the views are left
        // unchanged.
        if(!screenLocked && !lockingLaunched){
            lockscreenView.setVisibility(View.GONE);
            padlockView.setVisibility(View.GONE);
        }
        
        if(screenLocked && lockingLaunched){
            lockscreenView.setVisibility(View.VISIBLE);
            padlockView.setVisibility(View.VISIBLE);
            unlockLayout.setVisibility(View.VISIBLE);
            slideToUnlock.setChecked(true);
            // While locked the lock button is removed, so only the slide and unlock controls
            // remain.
            lockButton.setVisibility(View.GONE);
            
        }
        
        if(!screenLocked && lockingLaunched){
            lockscreenView.setVisibility(View.GONE);
            padlockView.setVisibility(View.VISIBLE);
            unlockLayout.setVisibility(View.GONE);
            slideToUnlock.setChecked(false);
             
            // Any other stored state leaves the button as it is; 4 is the initial value, so before
            // any service event the button is shown.
            if(hintVisibilityState == 4){
                lockButton.setVisibility(View.VISIBLE);
            }else if(hintVisibilityState == 3){
                lockButton.setVisibility(View.INVISIBLE);
            }
        }
         
    }
 
    private void attachListeners() {
         
        gestureLayout.addView(lockscreenView);
        gestureLayout.addView(padlockView);
         
        unlockButton.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                screenLocked = false;
                refreshLockState();
            }
        });
         
        lockButton.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                screenLocked = true; 
                refreshLockState();
            }
        });  
         
        // Checked means locked. If refreshLockState's own setChecked fires this listener, the
        // value matches the current flag, so the nested refresh ends in the same state.
        slideToUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    screenLocked = true;
                }else{
                    screenLocked = false;
                }
                refreshLockState();
            }
        });
         
        keepScreenOnCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setKeepScreenOn(isChecked);
            }
        });
         
        final View guideLayout = lockscreenView.findViewById(R.id.guideLayout);
        final View closeGuideBtn = lockscreenView.findViewById(R.id.closeGuideImg);
        
        closeGuideBtn.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.INVISIBLE);
            }
        });
         
        
        // The guide opens by itself only the first time; commit writes the flag synchronously
        // before continuing.
        if(!prefs.getBoolean("guide_shown_key", false)){
             
            guideLayout.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("guide_shown_key", true).commit();
        }
         
        View showGuide = lockscreenView.findViewById(R.id.gesturesGuideBtn);
         
        showGuide.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                if(!guideLayout.isShown()){
                    guideLayout.setVisibility(View.VISIBLE);
                }
            }
        });
 
        final GestureDetectorCompat touchHandler = new GestureDetectorCompat(activity, gestureListener);
        // Returning true consumes every touch on the lock view, so controls beneath it get none
        // while it is shown; the detector turns the touches into the gestures below.
        lockscreenView.setOnTouchListener(new View.OnTouchListener() {
 
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchHandler.onTouchEvent(event);
                return true;
            }
        });
    }
     
    /**
     * Does nothing until setLocationService has supplied a service.
     */
    public void registerServiceListener() {
        if(locationService!=null){
            locationService.addStateObserver(serviceListener);
        }
    }
     
    /**
     * The keys written here are the ones restoreState reads back.
     */
    public void saveState(Bundle outState) {
        Log.d(TAG, "saveState");
        outState.putBoolean("is_locked", screenLocked);
        outState.putBoolean("is_locking_launched", lockingLaunched);
    }
    
    /**
     * With vocal gesture cues turned off, a gesture only produces a toast instead of an
     * announcement.
     */
    private void handleGesture(AnnouncementType type){
    	if(SettingsTTS.isGesturesVocalCuesEnabled(activity)){
            dispatchGesture(type);
        }else{
            Toast.makeText(activity, R.string.gesture_disabled_msg, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void dispatchGesture(AnnouncementType type){
        activity.addDataListener(type);
    }
     
    /**
     * Expects setLocationService to have been called first.
     */
    public void unregisterServiceListener() {
        locationService.removeStateObserver(serviceListener);
    }
     
    /**
     * Apart from restoring saved state, this is the only path that sets lockingLaunched to true.
     */
    public void lockScreen() {
        screenLocked = true;
        lockingLaunched = true;
        refreshLockState();
    }
     
    /**
     * Turning on also lets the window show over the keyguard; turning off clears only the keep-on
     * flag.
     */
    private void setKeepScreenOn(boolean keepOn) {
        if(keepOn){
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            Toast.makeText(activity, R.string.gesture_toast_keep_on, Toast.LENGTH_SHORT).show();
        }else{
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Toast.makeText(activity, R.string.gesture_toast_keep_off, Toast.LENGTH_SHORT).show(); 
        }
    }
     
    public void restoreState(Bundle savedInstanceState) {
        Log.d(TAG, "restoreState");
        // Keys absent from the bundle read as false, which hides both views.
        lockingLaunched = savedInstanceState.getBoolean("is_locking_launched");
        this.screenLocked = savedInstanceState.getBoolean("is_locked");
        refreshLockState();
    }
     
    public void setLocationService(RaceLocationService locationService) {
        this.locationService = locationService;
    }
    
    /**
     * Maps gestures to announcement types: double tap to LAST_LAP, fling to TRAIT_AND_PT, long
     * press to TOTAL.
     */
    private class LockGestureListener extends GestureDetector.SimpleOnGestureListener{
         
         @Override
         public boolean onDoubleTap(MotionEvent e) { 
             handleGesture(AnnouncementType.LAST_LAP);
             return true;
         }
         
         @Override
         public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	 handleGesture(AnnouncementType.TRAIT_AND_PT);
            return true;
         }
         
         @Override
         public void onLongPress(MotionEvent e) {
        	 handleGesture(AnnouncementType.TOTAL);
         }
         
         @Override
         public boolean onSingleTapConfirmed(MotionEvent e) {
        	 // A confirmed single tap never announces anything; it only shows a hint toast when
        	 // cues are enabled.
        	 if(SettingsTTS.isGesturesVocalCuesEnabled(activity)){
                 Toast.makeText(activity, R.string.gesture_toast_one_touch, Toast.LENGTH_SHORT).show();
             }
             return true;
         }
     }
}
