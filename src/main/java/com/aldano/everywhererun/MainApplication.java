package com.aldano.everywhererun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.collection.LruCache;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.WorkerFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.FacebookSdk;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.User;
import com.aldano.everywhererun.db.synchronization.WorkManagerDefinition;
import com.aldano.everywhererun.branch.BranchUtils;
import com.aldano.everywhererun.di.KoinInitializer;
import com.aldano.everywhererun.settings.SettingsBackupAndSync;
import com.aldano.everywhererun.social.facebook.FacebookUtils;

import org.koin.java.KoinJavaComponent;

import app.api.client.RequestFactory;

/**
 * Application singleton: the constructor publishes the instance so static accessors work before
 * onCreate runs.
 */
public class MainApplication extends MultiDexApplication {
	private static final String TAG = MainApplication.class.getSimpleName();
	private static MainApplication instance;
	private RequestFactory requestManager;
	private ImageLoader imageLoader;
	/**
	 * Holds at most 20 bitmaps, counted by entry and not by byte size, so large images are kept
	 * just like small ones.
	 */
	private final LruCache<String, Bitmap> imageCache = new LruCache<>(20);

	private static volatile boolean initialized = false;

	/**
	 * Returns the Application context
	 * @return MainApplication's context
	 */
	public static Context getContext() {
		// Throws a NullPointerException if called before the Application constructor has run.
		return instance.getApplicationContext();
	}

	public static MainApplication getInstance(){
		return instance;
	}

	public MainApplication() {
		super();
		// Assigned in the constructor rather than in onCreate, so getInstance() is already
		// non-null while the onCreate steps below run.
		instance = this;
	}


	/**
	 * The build has no google-services resources for Firebase's init provider to read, so the
	 * default FirebaseApp is set up here from the project's options when nothing did it before.
	 */
	private void initFirebase(){
		if(!FirebaseApp.getApps(this).isEmpty()){
			return;
		}
		FirebaseOptions options = new FirebaseOptions.Builder()
				.setApplicationId("1:100000000000:android:0000000000000000")
				.setApiKey("AIzaSyA00000000000000000000000000000000")
				.setProjectId("everywhererun")
				.setGcmSenderId("100000000000")
				.build();
		FirebaseApp.initializeApp(this, options);
	}

	private void initCrashlytics(){
		// Needs Koin to be started first, so onCreate calls this only after
		// KoinInitializer.initialize.
		KoinJavaComponent.get(FirebaseCrashlytics.class).setCustomKey("GIT_SHA", "bb83e21b");
	}


	private void initServices(){
		ApplicationSetup.initialize(this);
	}

	private void initFacebook(){
		//Initialize the Facebook Event Logger if supported
		if(FacebookUtils.isFacebookSDKSupported()){
			// The SDK's init provider does this before onCreate where the host runs providers.
			if(!FacebookSdk.isInitialized()){
				FacebookSdk.sdkInitialize(getApplicationContext());
			}
			FacebookEventLogger.initialize(this);
		}
	}

    private void initWorkManager() {
	    	//The trainer flavor skips the WorkManager initialization
			if (AppFlavor.isTrainer()) {
				return;
			}

            //Initialize Work Manager settings
            Configuration.Builder workManagerBuilder = new Configuration.Builder();
			// The worker factory is resolved from Koin, so this must run after
			// KoinInitializer.initialize.
			workManagerBuilder.setWorkerFactory(KoinJavaComponent.get(WorkerFactory.class));

			// Explicit initialization. Calling initialize a second time in the same process
			// throws, so this runs once, from onCreate.
			androidx.work.WorkManager.initialize(this, workManagerBuilder.build());

            //Create a synchronization request
            WorkManagerDefinition.enqueueSyncWorkWithKeepPolicy(SettingsBackupAndSync.getSyncConstraint(this), this);
    }

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	private void initCompatibility(){
		int sdkVersion = Build.VERSION.SDK_INT;

		// SDK 19 is Android 4.4, so only API 19 and lower go on to update the provider.
		if(sdkVersion > 19){
			//Only devices up to Android 4.4 need the security provider update
			return;
		}

		//Update the security provider through Google Play Services
		ProviderInstaller.ProviderInstallListener statusListener;

		statusListener = new ProviderInstaller.ProviderInstallListener() {

			@Override
			public void onProviderInstalled() {
				//do nothing

			}

			@Override
			public void onProviderInstallFailed(int requestCode, Intent intent) {
				//do nothing

			}
		};

		// Asynchronous and fire-and-forget: both callbacks are empty, so startup goes on whether
		// or not the install succeeds.
		ProviderInstaller.installIfNeededAsync(this, statusListener);
	}

	/**
	 * Get the current user session
	 * @return the session id, or null in case of error
	 */
	public synchronized String getSessionId(){
		// Returns null when the database is not ready, when there is no user, or when any
		// exception occurs.
		String session = null;
		try{
			TracksDbAdapter dbAdapter = new TracksDbAdapter();
			if(!dbAdapter.isDatabaseReady()){
				
				Log.i(TAG, "getTrainerWSSessionId: the database is not ready! Returning a null session");
				return null;	
			}
			dbAdapter.open();
			User user = dbAdapter.getUser();
			if(user != null){
				session = user.getUser_sessionid();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return session;
	}

	/**
	 * Unlike getSessionId, this does not check isDatabaseReady before opening. Any exception is
	 * swallowed and null is returned.
	 */
	public synchronized User getCurrentUser(){
		User user = null;
		try{
			TracksDbAdapter dbAdapter = new TracksDbAdapter();
			dbAdapter.open();
			user = dbAdapter.getUser();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return user;
	} 
	
	public RequestFactory getRequestManager() {
		return requestManager;
	}

	/**
	 * Retrieve the shared ImageLoader for the Application
	 * @return The singleton ImageLoader instance
	 */
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * hook method called when the application is starting
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		initFirebase();

		//Initialize Koin
		KoinInitializer.initialize(this);

		//Initialize Crashlytics logging
		initCrashlytics();
		
		//Instantiate a Volley request queue to be used by all requests of the program
		RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this, new com.android.volley.toolbox.HurlStack());
		// One queue shared by every API request and by the image loader built below.
		requestManager = new RequestFactory(requestQueue);


		//Instantiate the default ImageLoader
		ImageLoader.ImageCache imageCacheManager = new ImageLoader.ImageCache() {

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				imageCache.put(url, bitmap);

			}

			@Override
			public Bitmap getBitmap(String url) {
				return imageCache.get(url);
			}
		};

		// Volley checks the in-memory LruCache before it issues a network request for a URL.
		imageLoader = new ImageLoader(requestQueue, imageCacheManager);

		//Initialize Google Play Services compatibility
		initCompatibility();
		
		//Initialize services in the application
		initServices();

		//Initialize facebook
		initFacebook();

        //Initializes Branch SDK
        BranchUtils.initialize(this);

		// Notification channels are created before WorkManager enqueues sync work.
		NotificationHelper.createChannels(this);

        //Initialize and configure WorkManager for Sync
        initWorkManager();
	}

	static synchronized void setInitialized(boolean val) {
		initialized = val;
	}
}
