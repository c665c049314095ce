/*
 * Counts audio-focus requests so several callers can share one transient, duck-allowing focus grab
 * on the music stream. Only a request made while the count is zero asks the AudioManager, and
 * later requests just raise the count. abandonFocus lowers the count and releases system focus
 * when the count was one. The listener logs focus changes and asks for focus again on a permanent
 * loss.
 */
package com.aldano.everywhererun.service;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 		Requests transient audio focus that lets other streams duck,
 *      counts the requests and tries to get focus back when it is lost.
 */
public class AudioFocusHelper {
	
	private static final String TAG = "d";
	//Local variables
	private final AtomicInteger focusCount;
	private AudioManager audioManager;
	
	private AudioManager.OnAudioFocusChangeListener focusListener =
		new AudioManager.OnAudioFocusChangeListener() {
		
			public void onAudioFocusChange(int focusChange) {
			
			//Log the focus change
			switch(focusChange) {
			
					//Focus gains                                    
	                case AudioManager.AUDIOFOCUS_GAIN:
	                	Log.d(TAG, "audioFocusListener AUDIOFOCUS_GAIN");
	                break;
	
	                //Focus is lost
	                case AudioManager.AUDIOFOCUS_LOSS:
	                	Log.d(TAG, "audioFocusListener AUDIOFOCUS_LOSS");
	                	
	                	//Request focus back
	                	audioManager.requestAudioFocus(focusListener, 
	                			AudioManager.STREAM_MUSIC, 
	                			AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
	                break;
	                
	                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	                    Log.d(TAG, "audioFocusListener AUDIOFOCUS_LOSS_TRANSIENT");
	                break;
	                
	                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	                	Log.d(TAG, "audioFocusListener AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
	                break;
	                
	                default:
	                    Log.d(TAG, "audioFocusListener unrecognized");
	                break;
	    			}
			}
	};
	
	public AudioFocusHelper(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		focusCount = new AtomicInteger();
	}
	
	public synchronized boolean requestFocus() {
		// The check short-circuits: with a count of 2 no system call is made and the result is
		// true. With a count of 0 a denied request returns false and leaves the count at 0.
		boolean granted = (focusCount.get() != 0) || (AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
							audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
															AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK));
		if(granted){
			focusCount.incrementAndGet();
		}
		return granted;
	}
	
	public synchronized boolean abandonFocus() {
		boolean abandoned = true;
		// Example: a count of 3 drops to 2 and returns true with no system call, while a count of
		// 1 releases focus, returns the system's answer and drops to 0.
		if(focusCount.get() == 1){
			abandoned = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == 
						audioManager.abandonAudioFocus(focusListener));
			focusCount.decrementAndGet();
		}else{
			focusCount.decrementAndGet();
		}
		return (abandoned);
	}
	
	public synchronized boolean abandonFocusNow() {
		// Releases system focus without changing focusCount, so a later requestFocus with a
		// nonzero count will not ask the system again.
		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(focusListener));
	}
}
