/*
 * The app's home activity, with two jobs: it routes its own startup and sets up the home screen.
 * onCreate may finish and restart itself as a launcher task root, builds the header, and compares
 * the stored app version and database version. It then shows the workout fragment, which sits in a
 * back stack that onKeyDown, popBackStackTo and addFragment keep in order. While
 * databaseUpgradeNeeded is set, branch link handling, push token upload and dashboard loading are
 * skipped, and onActivityResult for request 0 releases them. The dashboard loads through a
 * ThreadTaskRunner kept across configuration changes, and a server versions request decides
 * business affiliation, the customer flag and update prompts.
 */
package com.aldano.everywhererun;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.VersionsResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.aldano.everywhererun.advertising.AdvertisingMainActivity;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.business.UnlockScreen;
import com.aldano.everywhererun.chat.ChatEventLogger;
import com.aldano.everywhererun.chat.UserChatToTrainer;
import com.aldano.everywhererun.db.DashBoard;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.debug.DevelopmentMenu;
import com.aldano.everywhererun.branch.BranchUtils;
import com.aldano.everywhererun.di.workoutdetector.WorkoutDetectorComponent;
import com.aldano.everywhererun.header.HeaderAdvanced;
import com.aldano.everywhererun.header.MainMenu;
import com.aldano.everywhererun.lifecycle.LifecycleLogFragment;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.profile.login.LoginUtils;
import com.aldano.everywhererun.devicetoken.DeviceTokenPrefs;
import com.aldano.everywhererun.devicetoken.DeviceTokenRegistrar;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.RaceManagerGraphic;
import com.aldano.everywhererun.racegraphics.RaceTracker;
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector;
import com.aldano.everywhererun.remotetrainer.RemoteTrainerListFragment;
import com.aldano.everywhererun.remotetrainer.RemoteTrainerMain;
import com.aldano.everywhererun.service.GpsStateMachine;
import com.aldano.everywhererun.service.MyFirebaseMessagingService;
import com.aldano.everywhererun.service.RaceLocationService;
import com.aldano.everywhererun.settings.ListPreferenceMultiChoice;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.whatsnew.WhatsnewNotifier;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments live in R.id.fragmentContainer. The life cycle callbacks below drive the startup
 * checks and repeat the version and dashboard work after a pause.
 */
public class Main extends U4fitActivity {
	private static final String TAG = Main.class.getSimpleName();
	private HeaderAdvanced header;
	private TracksDbAdapter tracksDb;
	private ThreadTaskRunner dashboardTask;
	/**
	 * Set only when the stored database version is below 11. Only onActivityResult clears it,
	 * after a RESULT_OK for request code 0.
	 */
	private boolean databaseUpgradeNeeded = false;
	/**
	 * Kept in a field so onPostCreate can hand the same listener to a task retained from a
	 * previous instance, whose earlier callback was cleared.
	 */
	private ThreadTaskRunner.Callback dashboardLoadListener = new ThreadTaskRunner.Callback() {
		@Override
		public void onComplete() {
			Main.this.onDashboardLoaded();
		}
	};

	/**
	 * Both flags are set by onNewIntent and used once in onPostResume, where the remote trainer
	 * list wins if both are set.
	 */
	private boolean showMyWorkoutOnResume;
	private boolean showRemoteTrainerOnResume;

	public interface Marker {
	}

	/**
	 * Static, so the value set by the finishing instance is seen by the instance it starts;
	 * onCreate flips it when relaunching, so the next instance skips the relaunch test whatever
	 * its intent.
	 */
	private static boolean relaunching = false;

	/**
	 * Set on any pause that is not finishing and never reset, so every later onResume repeats the
	 * version check and the dashboard load.
	 */
	private boolean wasPaused = false;

	/**
	 * Assigned only in onCreate on the finalized-workout path, and cancelled in onStop.
	 */
	private Request<?> pendingVersionRequest;

	private ImageView messageIcon;
	private DeviceTokenRegistrar unreadMessageWatcher;

	/**
	 * Maps the unread count to an icon: 1 gives header_message_pending, 3 gives
	 * header_messages_pending, and 0 or below keeps the default.
	 */
	private DeviceTokenRegistrar.ResultCallback unreadMessageListener = new DeviceTokenRegistrar.ResultCallback() {
		@Override
		public void onSuccess(int numberOfMessage) {
			int resId = R.drawable.header_message_default;
			if (numberOfMessage == 1) {
				resId = R.drawable.header_message_pending;
			} else if (numberOfMessage > 1) {
				resId = R.drawable.header_messages_pending;
			}
			// A failure here is printed and ignored, leaving the previous icon in place.
			try {
				header.setButtonImage(messageIcon, resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			header.setButtonImage(messageIcon, R.drawable.header_message_default);
		}
	};

	/**
	 * Request code 0 is the value onActivityResult matches to end the upgrade flow.
	 */
	private void startUpdateDbDialog() {
		Intent intent = new Intent(this, UpdateDbActivityDialog.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Returns before touching preferences if the package's own versionCode cannot be read. It
	 * probes the database version, routes to the error or upgrade dialog, and finally stores the
	 * versionCode, so the first-install branch runs only while APP_VERSION is still 0.
	 */
	private void checkAppVersionAndDatabase() {
		int versionCode = -1;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		int currentInstalledVersion = sp.getInt("APP_VERSION", 0);
		if (currentInstalledVersion == 0) { // first installation
			// enable default vocal info about last lap
			ListPreferenceMultiChoice.addLastLapVocalInfo("NewLap", this);
		}

		// Stays null when the probe throws, so after the error dialog starts, the upgrade branch
		// below is skipped.
		Integer databaseVersion = null;

		// Looked up so a showing workout fragment is paused before a dialog covers it. On a fresh
		// start it is null, because onCreate adds the fragment only after this call.
		WorkoutFragment workoutFragment = (WorkoutFragment) getSupportFragmentManager().findFragmentByTag("MY_WORKOUT_FRAGMENT_TAG");

		try{
			databaseVersion = tracksDb.getDatabaseVersionReadMode();
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "Fatal error: can not determine if there is a database.");
			// Started without a request code, so this path never reaches onActivityResult and
			// leaves databaseUpgradeNeeded as it was.
			Intent error = new Intent(this, UpdateDbActivityDialog.class);
			error.setAction("ERROR_RETRIEVING_DATABASE_VERSION");
			if(workoutFragment!=null){
				workoutFragment.pause();
			}
			startActivity(error);
		}

		// A stored version of 10 sets the flag, pauses the fragment and opens the dialog for a
		// result; 11 or more, or null, only logs.
		if (databaseVersion != null && databaseVersion < 11) {
			databaseUpgradeNeeded = true;
			if (workoutFragment != null) {
				workoutFragment.pause();
			}
			startUpdateDbDialog();
		}else{
			Log.d(TAG,"First installation or up to date database");
		}
		WhatsnewNotifier.notifyIfNewVersion();
		// commit() writes at once, so the stored version is current before any later resume runs
		// this method again.
		sp.edit().putInt("APP_VERSION", versionCode).commit();
	}

	/**
	 * Only the trainer flavor checks. A non-success result that the user can resolve posts a
	 * notification opening the services' store page; an unresolvable one does nothing.
	 */
	private void checkPlayServices() {
		if(!AppFlavor.isTrainer()) {
			return;
		}
		GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		int playServiceCheck = api.isGooglePlayServicesAvailable(this);

		if (!(playServiceCheck == ConnectionResult.SUCCESS) &&
				api.isUserResolvableError(playServiceCheck)) {
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					2, new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.google.android.gms")),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationHelper.showNotification(getString(R.string.update_play_services_title), getString(R.string.update_play_services_for_push_notifications), pendingIntent, 9000002, NotificationHelper.NotificationChannelType.MISCELLANEOUS);
		}
	}

	/**
	 * Adds all four buttons and the development menu, then removes one per flavor. The trainer
	 * flavor drops help and other flavors drop messages, so messageIcon stays visible only in the
	 * trainer flavor, the one flavor that creates unreadMessageWatcher.
	 */
	private void setHeader() {
		header = findViewById(R.id.header);

		header.addImageButton(this, R.drawable.header_note, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Settings.openMusicPlayer(Main.this);
			}
		});

		messageIcon = header.addBigImageButton(this, R.drawable.header_message_default, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChatEventLogger.logAction(ChatEventLogger.ChatEntryPoint.COMING_FROM_HOME,Main.this);

				startActivity(new Intent(Main.this, UserChatToTrainer.class));
			}
		});

		header.addImageButton(this, R.drawable.header_settings, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Main.this, Settings.class));
			}
		});
    	ImageView btHelpUs = header.addImageButton(this, R.drawable.header_help, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UrlUtils.openUrl(Main.this, UrlUtils.HelpLink.HELP_US.getUrl(Main.this));
			}
		});

		DevelopmentMenu.addDevelopmentMenu(this, header);

		if(AppFlavor.isTrainer()) {
			header.removeImageButton(btHelpUs);
		}else{
			header.removeImageButton(messageIcon);
		}

		// The menu title is set first so the business pro client name below can override it.
		header.setTitleFromMenu(MainMenu.MenuKey.HOME);

		if(AppFlavor.isBusinessPro()){
			header.setTitle(BusinessUtils.getClientName());
		}

	}

	private void finishBranchFlow(){
	}

	/**
	 * Called from onStart and again after a finished upgrade. It returns while an upgrade is
	 * pending or when BranchUtils gives no instance, and otherwise starts a session with the
	 * current intent's data.
	 */
	private void handleBranchLink() {
		if(databaseUpgradeNeeded){
			// the user is upgrading the database
			return;
		}
		Branch branch = BranchUtils.getBranch();
		if(branch == null){
			Log.i(TAG,"Branch is not supported");
			return;
		}

		branch.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error) {
				if (error == null) {
					boolean isComingFromBranchLink = false;
					try {
						// A missing key makes getBoolean throw, which leaves the flag false and
						// ends the flow just below.
						isComingFromBranchLink = referringParams.getBoolean("+clicked_branch_link");
					} catch (JSONException e) {
						Log.e(TAG, "Error occurred: " + e.getMessage());
					}
					Log.i(TAG, "isComingFromBranchLink: " + isComingFromBranchLink);
					if (!isComingFromBranchLink) {
						Log.i(TAG, "Exiting from the branch flow isComingFromBranchLink: " + isComingFromBranchLink);
						finishBranchFlow();
						return;
					}
					// parameters
					String track = referringParams.optString("target_resource", "");
					// optInt gives 0 and optString gives "" when a key is absent, so the empty
					// checks below also cover missing keys.
					int pages = referringParams.optInt("pages");
					String onboardingChannel = referringParams.optString("~channel");
					String onboardingCampaign = referringParams.optString("~campaign");
					String trainerKey = referringParams.optString("trainer_key");
					// In the trainer flavor a target_resource starts onboarding and returns before
					// event logging. Failing that, a trainer_key opens that trainer's details and
					// logging still follows. Other flavors go straight to logging.
					if (AppFlavor.isTrainer()){
						if(!TextUtils.isEmpty(track)) {
							AdvertisingMainActivity.startOnboarding(track, pages, onboardingChannel, onboardingCampaign, Main.this, trainerKey);
							return;
						}

						if(!TextUtils.isEmpty(trainerKey)){
							Intent intent = new Intent(Main.this, RemoteTrainerMain.class);
							intent.setAction("ACTION_INVOKED_TRAINER_DETAILS");
							intent.putExtra("KEY_PARAM_TRAINER_KEY", trainerKey);
							startActivity(intent);
						}
					}
					Log.i(TAG,"Logging Facebook event");
					Bundle bundle = new Bundle();
					// The event is named by the trimmed link channel. Its bundle carries
					// onboarding-not-started and the campaign, plus the trainer key when present.
					bundle.putString(FacebookEventLogger.EventParam.PRM_ONBOARD_START.name(), String.valueOf(false));
					bundle.putString(FacebookEventLogger.EventParam.PRM_CAMPAIGNID.name(), onboardingCampaign);
					if(!TextUtils.isEmpty(trainerKey)) {
						bundle.putString(FacebookEventLogger.EventParam.PRM_SELECTED_TRAINER.name(), trainerKey);
					}
					FacebookEventLogger.logEventByName(onboardingChannel.trim(),bundle,Main.this);

					finishBranchFlow();
				} else {
					Log.e(TAG, error.getMessage());
					finishBranchFlow();
				}
			}
		}, this.getIntent().getData(), this);
	}

	/**
	 * Does nothing while an upgrade is pending, leaving dashboardTask as it was; otherwise each
	 * call replaces it with a new task. prepare shows the header spinner, and completion reaches
	 * onDashboardLoaded through dashboardLoadListener.
	 */
	private void startDashboardLoad() {
		if(databaseUpgradeNeeded){
			// no dashboard loading while the database is being updated
			return;
		}
		dashboardTask = new ThreadTaskRunner(this, dashboardLoadListener) {
			@Override
			protected void prepare() {
				header.showLoadingIndicator(Main.this, null);
			}

			@Override
			protected Object computeResult() {
				try {
					tracksDb.open();
				}catch(Exception e){
					e.printStackTrace();
					// The error UI is posted with runOnUiThread so it runs on the UI thread
					// whatever thread computeResult runs on; the spinner is hidden here too.
					Main.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							header.hideLoadingIndicator(Main.this, null);
							Toast.makeText(Main.this,R.string.error_loading_workout,Toast.LENGTH_LONG).show();
						}
					});
					return null;
				}
				return tracksDb.getDashBoardItem();
			}
		};
		dashboardTask.start();
	}
	
	/**
	 * With no tagged workout fragment, a new one replaces the container as a back stack entry;
	 * otherwise popBackStackTo reorders the stack.
	 */
	private void showMyWorkoutFragment() {
		FragmentManager fm = getSupportFragmentManager();
		androidx.fragment.app.Fragment fragment = (WorkoutFragment) fm.findFragmentByTag("MY_WORKOUT_FRAGMENT_TAG");
		if (fragment == null) {
			addFragment(1, fm,
					WorkoutFragment.newInstance(true),"MY_WORKOUT_FRAGMENT_TAG");
		} else {
			popBackStackTo(fm, "MY_WORKOUT_FRAGMENT_TAG");
		}
	}

	/**
	 * Same pattern as showMyWorkoutFragment, for the remote trainer list tag.
	 */
	private void showRemoteTrainerFragment(){
		FragmentManager fm = getSupportFragmentManager();
		RemoteTrainerListFragment fragment = (RemoteTrainerListFragment) fm.findFragmentByTag("REMOTE_TRAINER_FRAGMENT_LIST_TAG");
		if(fragment == null){
			addFragment(1, fm,
					RemoteTrainerListFragment.newInstance(null, null),
					"REMOTE_TRAINER_FRAGMENT_LIST_TAG");
		}else{
			popBackStackTo(fm, "REMOTE_TRAINER_FRAGMENT_LIST_TAG");
		}
	}

	private void onDashboardLoaded() {
		DashBoard result = (DashBoard) dashboardTask.getResult();
		// Hides the spinner that prepare showed.
		header.hideLoadingIndicator(this, null);
	}

	/**
	 * Acts only when no upgrade is pending, a session id exists and the token is not marked
	 * synced. The token is fetched asynchronously, and only a successful upload marks it synced,
	 * so after a failure the next onStart tries again.
	 */
	private void registerPushToken(){
		if(databaseUpgradeNeeded){
			return;
		}

		final MainApplication app = MainApplication.getInstance();
		String session = app.getSessionId();

		final boolean deviceTokenSynced = DeviceTokenPrefs.isDeviceTokenSynced(app);

		if (!TextUtils.isEmpty(session) && !deviceTokenSynced) {

			MyFirebaseMessagingService.fetchToken(app, newToken -> {
				uploadDeviceToken(app, session, newToken);
			});
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Other results leave the flag set. onActivityResult runs before the following onResume,
    	// and that onResume finds wasPaused set, so it starts the dashboard load now that the flag
    	// is clear.
    	if (requestCode == 0 && resultCode ==  Activity.RESULT_OK){
    		databaseUpgradeNeeded = false;
    		androidx.fragment.app.Fragment myWorkoutFragment = getSupportFragmentManager().findFragmentByTag("MY_WORKOUT_FRAGMENT_TAG");
    		if (myWorkoutFragment != null){
    			((WorkoutFragment)myWorkoutFragment).unpause();
    		}

			// Re-runs the steps that onStart and onCreate skipped while the upgrade was pending.
			handleBranchLink();

			LoginUtils.initLoginType();
			registerPushToken();
    	}
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		LifecycleLogFragment.newFragment(getSupportFragmentManager(), Main.class);

		// Business flavors without an enabled affiliation go to the unlock screen, handing it this
		// intent, and this instance ends.
		if(AppFlavor.isAnyBusiness() && !BusinessUtils.isAffiliationEnabled()){
			UnlockScreen.start(this, getIntent());
			finish();
			return;
		}

		Intent intent = getIntent();
		String action = intent.getAction();
		Set<String> categories = intent.getCategories();
		Uri uri = intent.getData();
		
		Context context = this;
		// Unless it is already relaunching, any start that is not ACTION_MAIN with
		// CATEGORY_LAUNCHER at the task root finishes and starts a launcher-style Main in a new
		// task, keeping the data URI. A notification intent with no action, for example, fails the
		// first test.
		if (!relaunching &&
    		(action == null || 
    		!Intent.ACTION_MAIN.equalsIgnoreCase(action) ||
    		categories == null ||
    		(!categories.contains(Intent.CATEGORY_LAUNCHER)) ||
    		!this.isTaskRoot()
    		)) {
			Log.i(TAG, "RELAUNCHING!!!!!!");
			relaunching = !relaunching;
			finish();
			Intent launch = new Intent(context, Main.class);
			launch.setAction(Intent.ACTION_MAIN);
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (uri != null){
				Log.i(TAG, "Passing original data to the new Intent...");
				launch.setData(uri);
			}

			Bundle extras = intent.getExtras();

			// A numeric id_sender swaps the launch for a chat intent carrying only its action and
			// sender id. A missing id makes Long.valueOf throw a NumberFormatException, and a
			// non-numeric one throws as well; both keep the launcher intent.
			if (extras!= null){
				try{
					long senderId = Long.valueOf(extras.getString("id_sender"));
					String senderImgUrl = extras.getString("img_url_sender");
					launch = new Intent(this,UserChatToTrainer.class);
					launch.setAction("ACTION_CHAT_FROM_NOTIFICATION");
					launch.putExtra("KEY_PARAM_SENDER_ID",senderId);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			startActivity(launch);
			return;
		}

		// The header must exist before the version check, which may pause fragments, and tracksDb
		// must exist before that check probes it.
		setContentView(R.layout.main);
		setHeader();
		
		tracksDb = new TracksDbAdapter();
		checkAppVersionAndDatabase();
		boolean isCustomer = CustomerPrefs.isCustomer(this);
		// On recreation the fragment manager restores the fragments, so the workout fragment is
		// added only on a fresh start.
		if (savedInstanceState == null){
			addMyWorkoutFragment(isCustomer);
		}
		if (!databaseUpgradeNeeded){
			LoginUtils.initLoginType();
			checkPlayServices();
		}
		// A running race service is bound so onServiceConnected can reopen the race screen.
		// Otherwise an unfinalized workout shows the advisor, and only a finalized one sends the
		// versions request.
		if(!databaseUpgradeNeeded && RaceLocationService.isServiceRunning(this)) {
			bindService(new Intent(this, RaceLocationService.class), raceServiceConnection, BIND_AUTO_CREATE);
		} else {

			if(!databaseUpgradeNeeded) {
				WorkoutDetectorComponent workoutDetectorComponent = new WorkoutDetectorComponent();
				WorkoutNotFinalizedDetector workoutNotFinalizedDetector = workoutDetectorComponent.getDetector();

				if (!workoutNotFinalizedDetector.isFinalized()) {
					workoutNotFinalizedDetector.showAdvisorActivity(this);
				} else {
					pendingVersionRequest = sendVersionRequest(versionsResponseListener, versionsErrorListener);
				}
			}
		}

        // Handles chat intents that passed the relaunch test, with the same id_sender parsing; it
        // is skipped when restoring state.
        if(intent != null && savedInstanceState == null){
			try{
				long senderId = Long.valueOf(intent.getStringExtra("id_sender"));
				String senderImgUrl = intent.getStringExtra("img_url_sender");
				Intent launch = new Intent(this,UserChatToTrainer.class);
				launch.setAction("ACTION_CHAT_FROM_NOTIFICATION");
				launch.putExtra("KEY_PARAM_SENDER_ID",senderId);
				startActivity(launch);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(AppFlavor.isTrainer()) {
			unreadMessageWatcher = new DeviceTokenRegistrar();
		}
    }

    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The home fragment is itself a back stack entry, so back finishes at exactly one entry
        // and pops otherwise. With zero entries the pop removes nothing. The key is consumed in
        // all three cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	FragmentManager fm = getSupportFragmentManager();
        	if (fm.getBackStackEntryCount() != 1){
        		try{
        			fm.popBackStack();
        		}catch(Exception e){
        			e.printStackTrace();
					CrashReporter.logError("Main, back stack entry count: " + fm.getBackStackEntryCount(),e);
        		}
        	}else{
        		finish();
        	}
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		if (action != null){
			if(action.equals("ACTION_START_ITEM_FROM_MAIN_MENU")){
				Class classToLoad = (Class) intent.getSerializableExtra("KEY_INTENT_PARAM_CLASS_TO_LOAD");
				if(WorkoutFragment.class.equals(classToLoad)){
					showMyWorkoutOnResume = true;
				}else if(RemoteTrainerListFragment.class.equals(classToLoad)){
					showRemoteTrainerOnResume = true;
				}
			} else if(action.equals("ACTION_START_DASHBOARD")){
				showMyWorkoutOnResume = true;
			}else if(action.equals("ACTION_START_REMOTE_TRAINER_LIST_FROM_DASHBOARD")){
				showRemoteTrainerOnResume = true;
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){ // under 4.0 we show the list directly
					showRemoteTrainerFragment();
					showRemoteTrainerOnResume = false;
				}
			}
		}else{
			setIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A finishing pause does not count, so only a real return triggers the work in onResume.
		if(!isFinishing()) {
			wasPaused = true;
		}
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);

		dashboardTask = (ThreadTaskRunner) getLastCustomNonConfigurationInstance();
	    	
		if(dashboardTask == null) {
			startDashboardLoad();
		} else {
			dashboardTask.setCallback(dashboardLoadListener);
    	}
    }

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if(showRemoteTrainerOnResume){
			showRemoteTrainerFragment();
		}else if(showMyWorkoutOnResume) {
			showMyWorkoutFragment();
		}
		// Both flags are cleared whichever fragment was shown, so a request applies only once.
		showMyWorkoutOnResume = false;
		showRemoteTrainerOnResume = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the version check and then the dashboard load, which the check's flag can block.
		if(wasPaused){
			checkAppVersionAndDatabase();
			startDashboardLoad();
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The callback is cleared before handing the task over so it holds no reference to the
		// activity being destroyed. dashboardTask stays null while a database upgrade is pending.
		super.onRetainCustomNonConfigurationInstance();
		// Returns null when no task was ever created, which makes the next instance start its own
		// load.
		if (dashboardTask != null) {
			dashboardTask.clearCallback();
		}
		return dashboardTask;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so the session and token check repeat each time the activity
		// returns to the foreground.
		handleBranchLink();
		registerPushToken();
		if(unreadMessageWatcher != null) {
			// The listener is added again on each start because onStop detaches the callback.
			unreadMessageWatcher.addResultCallback(unreadMessageListener);
			unreadMessageWatcher.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the stored request, which may already have finished; it is never cleared after
		// use.
		cancelVersionRequest(pendingVersionRequest);
		if(unreadMessageWatcher != null) {
			unreadMessageWatcher.cancel();
			unreadMessageWatcher.setCallback(null);
		}
	}

    /**
     * No action is set, so if an existing Main gets it through onNewIntent, it only replaces the
     * stored intent.
     */
    public static void launchMainTask(Context context){
    	Intent launch = new Intent(context, Main.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }

	/**
	 * CLEAR_TOP with SINGLE_TOP lets a running Main take the intent in onNewIntent, where
	 * ACTION_START_DASHBOARD sets showMyWorkoutOnResume.
	 */
	public static void launchDashboard(Context context){
		startMainWithIntent(context, Main.class,
				Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP,
				"ACTION_START_DASHBOARD");
    }

	/**
	 * Neither class nor action is set, so onNewIntent treats it like any actionless intent.
	 */
	public static void launchMain(Context context){
		startMainWithIntent(context,null,Intent.FLAG_ACTIVITY_CLEAR_TOP,null);
	}

	/**
	 * Mode 0 adds rather than replaces but still pushes an entry, giving the single bottom entry
	 * that onKeyDown treats as the last one.
	 */
	private void addMyWorkoutFragment(boolean isCustomer){
		addFragment(0, getSupportFragmentManager(),
				WorkoutFragment.newInstance(true),"MY_WORKOUT_FRAGMENT_TAG");

	}

	/**
	 * Acts only with exactly two entries whose top is not the wanted tag: it clears the stack and
	 * rebuilds it with the other fragment below and the wanted one on top. For example, [workout,
	 * trainer list] asked for workout becomes [trainer list, workout]. Any other count, or the
	 * wanted tag already on top, changes nothing.
	 */
	private void popBackStackTo(FragmentManager fm, String tag){
		if(fm == null || TextUtils.isEmpty(tag)){
			return;
		}
    	int backStackCount = fm.getBackStackEntryCount();
    	if(backStackCount == 2){
    		String entryName = fm.getBackStackEntryAt(backStackCount-1).getName();
    		if(!tag.equals(entryName)){
    			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    			if(tag.equals("REMOTE_TRAINER_FRAGMENT_LIST_TAG")){
    				addFragment(0, fm,
    						WorkoutFragment.newInstance(true),"MY_WORKOUT_FRAGMENT_TAG");
    				addFragment(1, fm,
        					RemoteTrainerListFragment.newInstance(null, null),
							"REMOTE_TRAINER_FRAGMENT_LIST_TAG");
    			} else if (tag.equals("MY_WORKOUT_FRAGMENT_TAG")){
    				addFragment(0, fm,
        					RemoteTrainerListFragment.newInstance(null, null),
        					"REMOTE_TRAINER_FRAGMENT_LIST_TAG");
    				addFragment(1, fm,
    						WorkoutFragment.newInstance(true),"MY_WORKOUT_FRAGMENT_TAG");
    			}
    		}
    	}
    }

	/**
	 * Mode 1 replaces the container's fragment and mode 0 adds over it. Both name the back stack
	 * entry with the tag, which popBackStackTo reads back. Any other mode, or a null or empty
	 * argument, does nothing.
	 */
	private void addFragment(int addingMode, FragmentManager fm, androidx.fragment.app.Fragment fragment, String tag){
		if(fm == null || fragment == null || TextUtils.isEmpty(tag)){
			return;
		}
		if(addingMode == 1){
			FragmentTransaction ts = fm.beginTransaction();
        	ts.replace(R.id.fragmentContainer, fragment, tag);
        	ts.addToBackStack(tag);
        	ts.commit();
		}else if (addingMode == 0){
			FragmentTransaction ts = fm.beginTransaction();
        	ts.add(R.id.fragmentContainer, fragment, tag);
        	ts.addToBackStack(tag);
        	ts.commit();
		}
	}

	/**
	 * Affiliation is checked first, clearing the business client when inactive. Business flavors
	 * with an inactive affiliation stop there, skipping the customer flag and update check.
	 */
	final Response.Listener<VersionsResponse> versionsResponseListener = response -> {

		checkBusinessAffiliation(response);

		if(AppFlavor.isAnyBusiness() && !response.isBusinessAffiliationActive()) {
			return;
		}

		CustomerPrefs.setCustomer(Main.this, response.userIsACustomer());

		checkAppUpdate(response);
	};

	/**
	 * Failures are ignored, leaving the stored customer flag unchanged and skipping the update
	 * check.
	 */
	final Response.ErrorListener versionsErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	/**
	 * Connects once: it opens the race screen with a restart action chosen by whether the workout
	 * is free, passing the workout as a Parcelable. Any failure in that chain shows a toast and
	 * logs which links were null. It unbinds in both outcomes.
	 */
	private final ServiceConnection raceServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			RaceLocationService raceService = null;
			RaceTracker raceTracker = null;
			Workout workout = null;

			try { // if the ChronoGpsWorkout is running we go back to the RaceManagerGraphic activity
				RaceLocationService.LocalBinder binder = (RaceLocationService.LocalBinder) service;
				raceService = binder.getService();
				raceTracker = raceService.getTracker();
				workout = raceTracker.getWorkout();
				Intent intent = new Intent(Main.this, RaceManagerGraphic.class);
				intent.setAction(workout.isFree() ? "com.aldano.everywhererun.racegraphics.FREE_WORKOUT_RE_START_RACE"
						: "com.aldano.everywhererun.racegraphics.GUIDED_WORKOUT_RE_START_RACE");
				intent.putExtra("KeyTraitDataArrayList", (android.os.Parcelable) workout);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Main.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
				CrashReporter.logError(TAG + ", try to restart RaceManagerGraphic activity, " +
						"RaceLocationService is null:  " + (raceService == null) + ", RaceLocationService " +
						"state: " + (raceService != null ? GpsStateMachine.getState().name() : "not " +
						"available because RaceLocationService is null") + ", ChronoGpsWorkout is null: " +
						(raceTracker == null) + ", ChronoGpsWorkout state: " + (raceTracker != null ?
						raceTracker.getState().name() : "not available because ChronoGpsWorkout is null") +
						", Workout is null: " + (workout == null) + ", is a freeWorkout: " + (workout != null ?
						workout.isFree() : "not available because Workout is null"), e);
			}
			unbindService(raceServiceConnection);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	/**
	 * Returns the queued request so onStop can cancel it. It sends the session, locale code,
	 * flavor name and business client code.
	 */
	private Request<?> sendVersionRequest(Response.Listener<VersionsResponse> successListener,
									  Response.ErrorListener errorListener) {
		final MainApplication app = MainApplication.getInstance();
		String session = app.getSessionId();
		return app.getRequestManager().getVersions(session,
				"application/vnd.ews.v1.5+json", AppUtils.getLocaleCode(Locale.getDefault()),
				AppFlavor.getCurrentFlavorName(),
				BusinessUtils.getClientCode(), successListener,
				errorListener);
	}

	private void cancelVersionRequest(Request<?> request) {
		if (request != null) {
			request.cancel();
		}
	}

	/**
	 * Two thresholds come from the response. Installed 40 with oldest supported 42 forces
	 * UpdateAppActivity; installed 45 with oldest 42 and current 50 only posts a store
	 * notification; 50 or more does nothing. A versionCode of -1 stops early, and any exception is
	 * printed and ignored.
	 */
	private void checkAppUpdate(VersionsResponse versionsResponse) {
		try {
			Context context = MainApplication.getContext();

			int versionCode = AppUtils.getInstalledVersionCode(context);
			if (versionCode == -1) {
				return;
			}

			if (versionCode < Integer.valueOf(versionsResponse.getAndroidOldestSupportedClientVersion())) {
				Intent intent = new Intent(this, UpdateAppActivity.class);
				startActivity(intent);
			}else if (versionCode < Integer.valueOf(versionsResponse.getAndroidClientVersion())) {
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						1, new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getPackageName())),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				NotificationHelper.showNotification(getString(R.string.app_update_available_notification_title), getString(R.string.app_update_available_notification_text),
						pendingIntent, 9000003, NotificationHelper.NotificationChannelType.MISCELLANEOUS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only business flavors act, and only an inactive affiliation clears the stored client.
	 */
	private void checkBusinessAffiliation(VersionsResponse versionsResponse){
		if(!AppFlavor.isAnyBusiness()){
			return;
		}

		if(!versionsResponse.isBusinessAffiliationActive()){
			BusinessUtils.clearBusinessClient(this);
		}
	}

	/**
	 * An empty token does nothing. The old and new tokens are sent together. Only success stores
	 * the new token and sets the synced flag that registerPushToken tests, while an error is only
	 * logged.
	 */
	private void uploadDeviceToken(final MainApplication app,
												String session, final String token) {
		if (TextUtils.isEmpty(token)) {
			return;
		}

		String oldToken = DeviceTokenPrefs.getOldDeviceToken(app);

		Response.Listener<String> uploadResponseSuccessListener = (Response.Listener<String>) response -> {
				DeviceTokenPrefs.saveDeviceToken(app, token);
				DeviceTokenPrefs.setDeviceTokenSynced(app, true);
		};
		Response.ErrorListener uploadResponseErrorListener = error -> {
			Log.e(TAG, "uploadDeviceToken error: " + error.getMessage());
		};

		try {
			app.getRequestManager().updateDeviceToken(session,
					"application/vnd.ews.v1.5+json",
					AppFlavor.getCurrentFlavorName(),
					BusinessUtils.getClientCode(),
					uploadResponseSuccessListener,
					uploadResponseErrorListener,
					oldToken, token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * classToLoad travels as a Serializable extra under the key that onNewIntent reads for
     * ACTION_START_ITEM_FROM_MAIN_MENU, and a null or empty action leaves the intent without one.
     */
    private static void startMainWithIntent(Context context, Class<?> classToLoad, int flags, String action) {
		Intent intent = new Intent(context, Main.class);
		intent.addFlags(flags);
		if(classToLoad != null) {
			intent.putExtra("KEY_INTENT_PARAM_CLASS_TO_LOAD", classToLoad);
		}
		if(!TextUtils.isEmpty(action)) {
			intent.setAction(action);
		}
		context.startActivity(intent);
	}

}
