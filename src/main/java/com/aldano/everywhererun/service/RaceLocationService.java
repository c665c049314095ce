package com.aldano.everywhererun.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.NotificationHelper;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.ChronoStateMachine;
import com.aldano.everywhererun.racegraphics.RaceTracker;
import com.aldano.everywhererun.racegraphics.RemainingDistanceCalculator;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.BluetoothActivationRequest;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.GattUuids;
import com.aldano.everywhererun.sensors.heartrate.gatt.GattObservers;
import com.aldano.everywhererun.sensors.heartrate.gatt.HeartRateGattManager;
import com.aldano.everywhererun.sensors.heartrate.utils.SimpleDeviceInfo;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Foreground service that owns GPS listening, the race tracker, the ticker thread and the
 * heart-rate sensor connection; bound clients reach it through LocalBinder or the static
 * getInstance().
 */
public class RaceLocationService extends Service {
	
	private static final String TAG = RaceLocationService.class.getSimpleName();
	
	//Local variables
	private LocationManager 			locationManager = null;
	private final Binder 				binder          = new LocalBinder();
	/**
	 * Elapsed-realtime millis of the last location received; 0 means no location since the last
	 * startGps/stopTracking, and the first location after that raises FIRST_FIX.
	 */
	private long 						lastFixTime     = 0;
	private volatile boolean 			running         = false;
	private volatile boolean 			active          = false;
	private RaceTracker 				tracker;
	private RemainingDistanceCalculator 			raceGraphics;
	private Workout 					workout;
	private WorkoutRecorder 			raceSession;
	private VoiceAnnouncer 				raceController;
	
	private HeartRateGattManager heartRateConnection;
	
	private volatile Thread 	ticker 		    = null;
	
	/**
	 * Last requested sensor identifier, reused by the disconnect handler to schedule a reconnect.
	 */
	private String deviceAddress = null; /* for reconnection */
	
    /**
     * Maps the manager's integer connection states: 0 connected, 1 disconnected, 2 connecting, 3
     * services discovered.
     */
    private GattObservers.GattStateListener connectionCallback = new GattObservers.GattStateListener() {
		
		@Override
		public void onStateChanged(int state) {
			switch (state) {
			case 0:
				Log.i(TAG, "STATE_CONNECTED");
				break;
			case 1:
				Log.i(TAG, "STATE_DISCONNECTED");
				// A drop triggers a reconnect attempt 20 seconds later; nothing happens if no
				// device was ever requested.
				scheduleReconnect(deviceAddress);
				break;
			case 2:
				Log.i(TAG, "STATE_CONNECTING");
				break;
			case 3:
				Log.i(TAG, "DISCOVERED_NEW_SERVICES");
				BluetoothGattCharacteristic characteristic = findHeartRateCharacteristic(heartRateConnection.getServices());
				if(characteristic != null){
					int boundBitProp = characteristic.getProperties();
					// OR with PROPERTY_NOTIFY is always positive, so notification is enabled
					// whenever the characteristic is found, whatever its properties.
					if ((boundBitProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
						heartRateConnection.enableNotification(characteristic, true);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	//Forward fix state changes to the state observers
	GpsStateMachine.StateListener fixListener = new GpsStateMachine.StateListener() {
		
		@Override
		public void onStateChanged(GpsStateMachine.State state) {
			switch (state) {
			case FIRST_FIX:
				// Observers get 0 for first fix, 2 for fix held, 1 for fix lost; 3 and 4 come from
				// provider disabled/enabled below.
				stateObservable.setState(0);
				break;
			case FIX:
				stateObservable.setState(2);
				break;
			case LOST_FIX:
				stateObservable.setState(1);
				break;
			default:
				break;
			}
		}
	};
	
	GnssStatus.Callback gpsStatusListener = new GnssStatus.Callback() {
		
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			{
				// Satellite status before any location cannot decide fix state, so it is ignored
				// until the first fix.
				if (lastFixTime == 0) {
					return;
				}
				//A location received within the last 20 seconds means the fix is held
				if (SystemClock.elapsedRealtime() - lastFixTime < 20000) {
					if (GpsStateMachine.getState() == GpsStateMachine.State.LOST_FIX) {
						GpsStateMachine.onEvent(GpsStateMachine.Event.FIX_REACQUIRED);
						System.out.println("FIX_REACQUIRED");
					}
				} else if (GpsStateMachine.getState() == GpsStateMachine.State.FIX
						|| GpsStateMachine.getState() == GpsStateMachine.State.FIRST_FIX) {
					GpsStateMachine.onEvent(GpsStateMachine.Event.FIX_LOST);
					System.out.println("FIX_LOST");
				}
			}
		}
	};
	
	LocationListener locationListener = new LocationListener() {
		
		@Override
		public void onLocationChanged(Location location) {
			// Location fields are read below, so a null update is dropped before it can reset the
			// fix time.
			if (location == null) {
				System.out.println("location: " + location);
				return;
			}
			if (lastFixTime == 0) {
				System.out.println("GPS_EVENT_FIRST_FIX");
				try {
					GpsStateMachine.onEvent(GpsStateMachine.Event.FIRST_FIX);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lastFixTime = SystemClock.elapsedRealtime();
			// Locations still keep the fix alive while not recording; only the tracker ignores
			// them.
			if (running) {
				tracker.addLocation(location);
			}
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			stateObservable.setState(3);
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			stateObservable.setState(4);
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
    
    /**
     * Observable only notifies after setChanged(), so each tick and state call marks itself
     * changed first.
     */
    private static class TickObservable extends Observable {
    	
    	public void tick(){
    		setChanged();
    		notifyObservers();
    	}
    }
    
    private static class StateObservable extends Observable {
    	
    	public void setState(int state){
    		setChanged();
    		notifyObservers(state);
    	}
    }
    
    /**
     * Helper class to set up ticker's observer
     */
    public static abstract class TickObserver implements Observer {
    	
    	public abstract void onTick();
    	
    	public void update(Observable observable, Object state) {
			onTick();
		}
    }
    
    /**
     * Helper class to set up state changes of GPS observer
     */
    public static abstract class StateObserver implements Observer {
    	
    	public abstract void onState(int state);
    	
    	public void update(Observable observable, Object state) {
			// Unboxing cast: the state observable always passes an Integer, so a null or other
			// payload would fail here.
			onState((Integer)state);
		}
    }
    
    private StateObservable stateObservable = new StateObservable();
    private TickObservable tickObservable = new TickObservable();
    
    /** Stop the ticker thread */
    private void tickerStop(){
    	
    	// Clear the field before interrupting: the ticker loop exits on ticker == null, and the
    	// interrupt only cuts its sleep short.
    	Thread t = ticker;
    	ticker = null;
    	if(t != null){
    		t.interrupt();
    	}
    }
    
    /** Stop the tracking service. */
	private void stopTracking(){
		
		//Stop listening to fix state changes
		GpsStateMachine.removeListener(fixListener);		
		
				
		if (locationManager != null && locationListener != null) {
			
			//Stop listening to GPS updates
			locationManager.removeUpdates(locationListener);
			
			//Stop listening to GPS status changes
			locationManager.unregisterGnssStatusCallback(gpsStatusListener);
		}
		//Reset the last fix time
		lastFixTime = 0;
		
		//Stop ticker
		tickerStop();
		
		//Stop the race session
		if (raceSession != null){
			
			//Stop the race session
			raceSession.stop();
			
			//Remove the reference
			raceSession = null;
		}
		
		// Assumes onCreate already built the heart-rate manager; stopTracking runs only after
		// onCreate.
		heartRateConnection.removeStateListener(connectionCallback);
		heartRateConnection.disconnect();
		heartRateConnection.close();				
	}
	
	//Keep a static instance of our service
	private static volatile RaceLocationService instance;
	
	/**
	 * Null before onCreate and after onDestroy, so callers must check.
	 */
	public static synchronized RaceLocationService getInstance(){
		return instance;
	}
	
	/**
	 * Retrieve user params (weight) from the database
	 * @return - double user's weight in kilograms or 70 default value
	 */
	private double loadWeightKg(){
		// Default and stored weight are in grams; 70000 becomes 70 kg after the division below.
		double result = 70000;
		TracksDbAdapter adapter = null;
		
		try {
			adapter = new TracksDbAdapter(); 
			
			//Open the data container
	        adapter.open();
	        // Any failure to read the profile keeps the 70 kg default.
	        result = adapter.getLastUserProfileItem(adapter.getLastUserProfileItemId()).getWeight();
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(adapter != null){
				adapter.close();
			}
		}
		
		//Convert to kilograms
		result /= 1000.0;
		
		return result;
	}
    
    /** Start GPS fix. */
	public void startRecording() {
		
		//Start or resume recording depending on the Tracker state machine
		ChronoStateMachine.State raceState = tracker.getState();
		
		// INIT starts a fresh session and ticker; STOPPED resumes a paused one; STARTED and other
		// states are left unchanged.
		switch (raceState) {
			case INIT:
				//Start the tracker
				tracker.start();
				
				//Create a race performance tracking session
				raceSession = new WorkoutRecorder(this, workout, tracker, heartRateConnection);
				
				//Start recording race performance
				raceSession.start();
				
				//Start a new ticker thread
				running = true;
				// Ticks every 2 seconds until tickerStop() clears the field; an interrupt only
				// wakes the sleep.
				ticker = new Thread(){
					
					public void run(){
						while(ticker != null){
							tickObservable.tick();
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {}
						}
					}
				};
				ticker.start();
				break;
			case STOPPED:
				tracker.resume();
				break;
			default:
				break;
		}
		
	}
    
    /** Stop GPS fix. */
	public void stopRecording() {
		
		//Tracker is unavailable until a workout has been set
		if (tracker == null){
			stopTracking();
			return;
		}
		
		ChronoStateMachine.State raceState = tracker.getState();
		// First call on a running race pauses it; a second call on the paused race finishes it and
		// stops tracking.
		switch (raceState) {
			case INIT:
				//The tracker was reset
				stopTracking();
				break;
			case STARTED:
				//Pause the tracker
				tracker.stop();
				break;
			case STOPPED:
				//The tracker was started and paused
				tracker.finish();
				stopTracking();
				break;
			default:
				break;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// false: onRebind is not requested for later clients.
		return false;
	}

	@Override
	public void onCreate() {
		
		//Get instance of the LOCATION_SERVICE
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Clears any updates still registered to this listener before the service starts fresh.
		locationManager.removeUpdates(locationListener);
		
		// Make service run in foreground so it doesn't get killed.
		// Setup the notification that's used to put the service in the
		// foreground. The launcher intent
		// is used as the notification's intent so when it's clicked, activity
		// currently being shown is brought to the foreground.
		Intent mainActivityIntent = new Intent(getApplicationContext(), Main.class);
		mainActivityIntent.setAction(Intent.ACTION_MAIN);
		mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// Foreground status keeps the system from killing the service during a workout.
		startForegroundNotification(9000001, 
				NotificationHelper.createNotification(getString(R.string.notification_title),
						 						 getString(R.string.notification_message), 
						 						 pendingIntent, NotificationHelper.NotificationChannelType.ONGOING));
		
		//Initialize RaceController for voice announcements
		raceController = new VoiceAnnouncer(this);
		
		synchronized(RaceLocationService.class){
			instance = RaceLocationService.this;
		}
		
		heartRateConnection = new HeartRateGattManager(this);
		heartRateConnection.initialize(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//Remove service from foreground state
		stopForeground(true);
		
		//Release the voice announcer
		raceController.stop();
		
		//Stop GPS listening, ticker, recording and heart-rate connection
		stopTracking();
		
		// Listeners are cleared after teardown; stopTracking skips removal once they are null.
		gpsStatusListener = null;
		
		locationManager = null;
		locationListener = null;
		
		//Reset running flags
		running = false;
		active = false;
		
		setInstance(null);
	}

	/** Returns performance tracker class. */
	public RaceTracker getTracker() {
		return tracker;
	}
	
	/** Returns performance controller class. */
	public RemainingDistanceCalculator getRaceGraphics() {
		return raceGraphics;
	}
	
	/** Returns status of the GPS provider. */
	public boolean isGpsEnabled() {
		// Only valid between onCreate and onDestroy, when locationManager is non-null.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/** Returns whether GPS updates have been requested. */
	public boolean isActive() {
		return active;
	}
	
	/** Returns status of GPS fix. */
	public boolean isFixStarted() {
		return GpsStateMachine.getState() != GpsStateMachine.State.INIT;
	}
	
	/** Returns status of workout tracking session. */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Begin GPS listening; the state machine is reset before listeners are added, so stale fix
	 * state is not forwarded.
	 */
	public void startGps(){
		
		//Mark GPS updates as active
		active = true;
		
		//Start listening to fix state changes
		GpsStateMachine.addListener(fixListener);
		
		//Set the initial state of the GPS state machine
		GpsStateMachine.onEvent(GpsStateMachine.Event.RESET);
		
		//Listen to GPS status events
		locationManager.registerGnssStatusCallback(gpsStatusListener);
		
		//Start listening to location updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}
	
	/**
	 * Add new observer for State events (GPS enabled/disabled)
	 * @param obs - StateObserver instance
	 */
	public void addStateObserver(StateObserver obs){
		stateObservable.addObserver(obs);
	}
	
	/**
	 * Add new observer for Tick events
	 * @param obs - TickObserver instance
	 */
	public void addTickObserver(TickObserver obs){
		tickObservable.addObserver(obs);
	}
	
	
	void startForegroundNotification(int id, Notification notification) {
		startForeground(id, notification);
	}
	
	/**
	 * Create a workout object. Initialize RaceTracker, weight and route for the object 
	 * @param activityWorkout - Workout
	 */
	public void setWorkout(Workout activityWorkout){
		
		// Only the first workout is kept; later calls are ignored while a tracker exists.
		if (tracker == null){
			workout = activityWorkout;
			// Weight is read from the database on this thread.
			tracker = new RaceTracker(workout, loadWeightKg(), heartRateConnection);
			raceGraphics = new RemainingDistanceCalculator(tracker);
			
			//Initialize the race controller
			raceController.attachRace(tracker, raceGraphics);
		}
	}
	
	private static synchronized void setInstance(RaceLocationService self){
		instance = self;
	}

	public void setRaceListener(VoiceAnnouncer.AnnouncementType type) {
		
		if(raceController == null){
			return;
		}
		
		raceController.announce(type);
	}
	
	/**
	 * Remove state observer from the observers list
	 */
	public void removeStateObserver(StateObserver observant){
		stateObservable.deleteObserver(observant);
	}
	
	/**
	 * Remove tick observer from the observers list
	 */
	public void removeTickObserver(TickObserver observant){
		tickObservable.deleteObserver(observant);
	}
	
	//Time to establish a connection with Heart Rate Sensor Device
	public void connectDevice(SimpleDeviceInfo deviceInfo){
		if(deviceInfo == null){
			return;
		}
		this.deviceAddress = deviceInfo.getIdentifier();
		//This listener is needed to discover services and start reading data from sensors in time of a workout
		heartRateConnection.addStateListener(connectionCallback);
		// Connects only when Bluetooth is on and the manager reports state 1 (disconnected);
		// otherwise the listener still waits for later state changes.
		if(BluetoothActivationRequest.isBluetoothEnabled(this) 
				&& (heartRateConnection.getConnectionState() == 1)){
			heartRateConnection.connect(deviceAddress, this);
		}
	}
	
	//Reconnect to a Heart Rate sensor device after 20 second delay
	private void scheduleReconnect(final String address){
		if(address == null || address.length() == 0){
			return;
		}
		if(heartRateConnection == null){
			return;
		}
		// Background thread so the 20 second wait does not block the callback thread; an interrupt
		// just connects early.
		Thread connectionThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(20000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(BluetoothActivationRequest.isBluetoothEnabled(RaceLocationService.this) 
						&& (heartRateConnection.getConnectionState() == 1)){
					Log.i(TAG, "try to make a new connection");
					heartRateConnection.connect(address, RaceLocationService.this);					
				}
			}
		});
		connectionThread.start();
	}
	/**
	 * Returns the first characteristic in any service whose UUID matches the heart-rate UUID, or
	 * null if none or no services.
	 */
	private BluetoothGattCharacteristic findHeartRateCharacteristic(List<BluetoothGattService> services) {
		if(services == null){
			return null;
		}
		for(BluetoothGattService service:services){
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			for(BluetoothGattCharacteristic characteristic:characteristics){
				String uuid = characteristic.getUuid().toString();
				if(uuid.equals(GattUuids.HR_ADVERTISEMENT_DATA_UUID.toString())){
					return characteristic;
				}
			}
		}
		return null;
	}
	
	public synchronized HeartRateGattManager getBluetoothManager(){
		return this.heartRateConnection;
	}
	
	public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
        					Context.ACTIVITY_SERVICE);
        // Scans every running service entry for this class name; true also means it runs in
        // another started state, not necessarily bound.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RaceLocationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
	
	/** Binder that gives bound clients access to the service */
	public class LocalBinder extends Binder {
		
		public RaceLocationService getService() {
			return RaceLocationService.this;
		}
	}
}
