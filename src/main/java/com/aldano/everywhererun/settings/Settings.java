/*
 * Builds the app's main settings screen and provides static helpers that other code calls for unit
 * preferences, storage folders, sharing and database backup. onCreate loads the preference XML,
 * removes categories that don't apply (workout in progress, app flavor, OS level, Facebook SDK
 * support) and attaches listeners that start other activities. Distance and speed unit changes set
 * criticalSettingsChanged, which onKeyDown sends back to the caller on the back key.
 * Text-to-speech checks and database restore come back through onActivityResult, using request
 * codes 1 to 4. Unit values are read from default shared preferences under "setDistanceUnit"
 * (default "KM") and "setSpeedUnit" (default "SPEED").
 */
package com.aldano.everywhererun.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.aldano.everywhererun.About;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.InternalFileProvider;
import com.aldano.everywhererun.NotificationHelper;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitPreferenceActivity;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.filebrowser.FileBrowser;
import com.aldano.everywhererun.filebrowser.SaveDatabase;
import com.aldano.everywhererun.sensors.heartrate.HeartRateActivity;
import com.aldano.everywhererun.service.VoiceAnnouncer;
import com.aldano.everywhererun.settings.business.BusinessAffiliationResetSettingsActivity;
import com.aldano.everywhererun.social.facebook.FacebookUtils;
import com.aldano.everywhererun.social.facebook.FbLoginActivity;
import com.aldano.everywhererun.storage.ExternalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.koin.java.KoinJavaComponent;

/*
 * this class manages the preferences
 */
public class Settings extends U4fitPreferenceActivity {
	
	/**
	 * Returns false only when the default language is Spanish or Italian and the stored distance
	 * unit is "MILES". For example, it + MILES gives false, it + KM gives true and fr + MILES
	 * gives true. buildPluralUnitText uses this result to pick its message template.
	 */
	public static boolean isUnitLocaleSupported(Context context) {
		Locale locale = Locale.getDefault();
		if (locale.getLanguage().equalsIgnoreCase(new Locale("es").getLanguage()) || locale.getLanguage().equalsIgnoreCase(Locale.ITALIAN.getLanguage())) {
			return !getDistanceUnit(context).equals("MILES");
		}
		return true;
	}
	
	/**
	 * Checkbox bound to "setSynthesizer". onActivityResult checks it in code once the voice-data
	 * check passes.
	 */
	private CheckBoxPreference synth;
	/**
	 * Facebook login entry, or null when the XML lacks it. Its summary is refreshed in onCreate
	 * and whenever the window regains focus.
	 */
	private Preference facebookPreference;
	/**
	 * Becomes true once the distance or speed unit changes while this screen is open. It is
	 * returned as "CRITICAL_SETTINGS_CHANGED" when the back key is pressed.
	 */
	private boolean criticalSettingsChanged = false;
	
	/*
	 * this method returns false only for spanish with miles as distance unit
	 */
	public static boolean isNotSpanishOrMiles(Context context) {
		// Unlike isUnitLocaleSupported, only Spanish is tested here, so it + MILES gives true.
		// buildSingularUnitText relies on this narrower rule.
		Locale locale = Locale.getDefault();
		if (locale.getLanguage().equalsIgnoreCase(new Locale("es").getLanguage())) {
			return !getDistanceUnit(context).equals("MILES");
		}
		return true;
	}

	/*
	 * This method creates an intent to open the default music player
	 */
	public static void openMusicPlayer(final Context context) {
		// Starts true so that the first attempt runs. Each attempt clears it and its catch sets it
		// again, so the chain stops at the first attempt whose startActivity does not throw.
		boolean error = true;
		
		//try method #1
		if (error) {
			error = false;
			try {
				// The category constant and makeMainSelectorActivity are looked up by reflection.
				// Where they are absent, the lookup throws inside the try and control moves on to
				// attempt #2 instead of failing outright.
				Field f  = Intent.class.getDeclaredField("CATEGORY_APP_MUSIC");				
				String cat = (String)f.get(null);
				Class[] paramTypes = { String.class, String.class};
				Method meth = Intent.class.getMethod("makeMainSelectorActivity", paramTypes);
				Intent intent = (Intent)meth.invoke(null,  new Object[]{ Intent.ACTION_MAIN, cat } );
				// NEW_TASK is needed because the caller's context may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				error = false;
			} catch (Exception e) {
				error = true;
			}
		}
		
		//try method #2
		if (error) {
			error = false;
			try { 
				// Reads MediaStore.INTENT_ACTION_MUSIC_PLAYER reflectively, for the same reason as
				// attempt #1.
				Field f = MediaStore.class.getDeclaredField("INTENT_ACTION_MUSIC_PLAYER");
				String path = (String)f.get(null);
				Intent intent = new Intent(path);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				error = false;
			} catch (Exception e) {
				error = true;
			}
		}

		//try method #3
		if (error) {
			error = false;
			try {
				// Builds a view intent for an mp3 URI only to learn which app handles audio. That
				// app's launcher intent is started, not the file itself.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				String pathName = "file:///sdcard/song.mp3";
				String type = "audio/mp3";
				Uri uri = Uri.parse(pathName);
				intent.setDataAndType(uri,type);
				final PackageManager pm = context.getPackageManager();
				// resolveActivity returns null when no app handles the intent. The resulting
				// NullPointerException is caught and the chain continues.
				final ActivityInfo info = pm.resolveActivity(intent, 0).activityInfo;
				Intent theIntent = pm.getLaunchIntentForPackage(info.applicationInfo.packageName);
				context.startActivity(theIntent);
				error = false;
			} catch (Exception e) { 
				error = true;
			}
		}
		
		//try method #4
		if (error) {
			error = false;
			try {
				// Attempts #4 to #7 try fixed music-app package names in turn. Any exception while
				// launching a package moves on to the next name.
				final Intent theIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.music");
				context.startActivity(theIntent);
				error = false;
			} catch (Exception e) { 
				error = true;
			}
		}

		//try method #5
		if (error) {
			error = false;
			try {
				final Intent theIntent = context.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.music");
				context.startActivity(theIntent);
				error = false;
			} catch (Exception e) { 
				error = true;
			}
		}
				
		//try method #6
		if (error) {
			error = false;
			try {
				final Intent theIntent = context.getPackageManager().getLaunchIntentForPackage("com.sonyericsson.music");
				context.startActivity(theIntent);
				error = false;
			} catch (Exception e) { 
				error = true;
			}
		}
		
		//try method #7
		if (error) {
			error = false;
			try {
				final Intent theIntent = context.getPackageManager().getLaunchIntentForPackage("com.htc.music");
				context.startActivity(theIntent);
				error = false;
			} catch (Exception e) { 
				error = true;
			}
		}
		
		//if everything fails, alert the user!
		if (error) {
			// Reached only when all seven attempts have failed.
			Toast.makeText(context, R.string.no_music_player, Toast.LENGTH_LONG).show();
		}
	}
	
	/*
	 * this method takes the different request codes coming from the system
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 is the TTS data check from the synthesizer checkbox, 2 is the file
		// browser for restore, 3 is the return from the TTS install screen, and 4 is the check
		// repeated after installing.
		switch (requestCode) {
		case 1:
			// The change listener returned false before starting this check, so the box is checked
			// here directly once the voice data passes.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				synth.setChecked(true);
			} else {
				// missing data, install it
				showDialog(0);
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK){  
				// Reached only with RESULT_OK. A cancelled browse leaves the switch without a
				// message.
				if (data == null) {
					Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
					break;
				}
				if (data.hasExtra("KEY_SELECTED_FILE_RESULT")) {
					String selectedFile = data.getStringExtra("KEY_SELECTED_FILE_RESULT");
					if (TextUtils.isEmpty(selectedFile)) {
						Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
						break;
					}
					SQLiteDatabase db = null;
					try {
						// The chosen file is opened read-only and getVersion is called to probe
						// that it is a readable SQLite database before it overwrites the app's own
						// database. On SQLException, the break skips the restore.
						db = SQLiteDatabase.openDatabase(selectedFile, null, SQLiteDatabase.OPEN_READONLY);
						db.getVersion();
					} catch (SQLException e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.error_loading_workout, Toast.LENGTH_LONG).show();
						break;
					} finally {
						// Closes the probe handle in every case, so the file is not held open
						// during the copy.
						if (db != null) { db.close(); }
					}
					// Only reached when the probe succeeded, because the catch breaks out of the
					// switch after finally runs.
					restoreDatabase(new File(selectedFile));
				} else { 
					Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 3:
			// The install screen's result is ignored. The data check is simply run again under
			// code 4.
			Intent installIntent = new Intent();
			installIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			try {
				startActivityForResult(installIntent, 4);
			} catch (Exception e) { e.printStackTrace(); }
			
			break;
		case 4:
			// Same test as case 1, but a failure here is only logged.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				synth.setChecked(true);
			} else {
				Log.i("TTS", "non installato!!");
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be loaded before any findPreference call below.
		addPreferencesFromResource(R.xml.settings);

		// Under automated UI testing the activity is finished, although the rest of onCreate still
		// runs.
		if(ActivityManager.isUserAMonkey()) {
			finish();
		}

		ListView lv = getListView();
		lv.setCacheColorHint(Color.TRANSPARENT);

		synth = (CheckBoxPreference) findPreference("setSynthesizer");
		synth.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				final boolean isChecked = (Boolean) newValue;
				// Unchecking is always accepted and saved.
				if (!isChecked) return true; //if we unchecked the item right now, just return.

				// Below API 16, checking starts a data check under code 1 and returns false, so
				// the value is not saved until onActivityResult confirms it. From API 16 on, the
				// change is accepted directly.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					Intent checkIntent = new Intent();
					checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
					try {
						startActivityForResult(checkIntent, 1);
					} catch (Exception e) { e.printStackTrace(); }
					return false;
				} else {
					//in Jelly Bean and later, I let the TTS system try to instantiate the TTS.
					return true;
				}
			}

		});

		//we have to show this only on pre-Froyo devices!
		ListPreference volumesEntries = (ListPreference) findPreference("setSynthesizerVolume");
		// From API 8 on, the volume list is removed from the "SynthesizerKey" category. Older
		// devices get a list built from the notification stream's range.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("SynthesizerKey");
			preferenceCategory.removePreference(volumesEntries);
		} else {
			//for pre-Froyo devices, we show the list.
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			// Entries are "1" to "max", and the same strings serve as the values.
			String[] array = new String[max];
			for (int i = 0; i < max; i++) array[i] = String.valueOf(i + 1);

			// The default is max/2 + 2, capped at max - 1. Example: max 7 gives min(5, 6) = 5, and
			// max 4 gives min(4, 3) = 3.
			final int defaultVolume = Math.min(((max / 2) + 2), (max - 1));

			String nStr = String.valueOf(defaultVolume); //set volume to half + 2
			volumesEntries.setDefaultValue(nStr);
			// The default is applied as the value only when nothing is stored yet.
			if (volumesEntries.getValue() == null) volumesEntries.setValue(nStr);
			volumesEntries.setEntries(array);
			volumesEntries.setEntryValues(array);
		}

		//I receive the action
		Intent mainIntent = getIntent();
		String action = mainIntent.getAction();
		PreferenceScreen main = (PreferenceScreen) findPreference("main");
		// The caller passes this action while a workout runs. The listed categories are then
		// removed from the root screen.
		if (action != null && action.equalsIgnoreCase("ACTION_WORKOUT_IN_PROGRESS")) {
			//if a workout is in progress, I remove the following settings!
			main.removePreference(findPreference("units_of_measurement"));
			main.removePreference(findPreference("rate_us_cat_key"));
			main.removePreference(findPreference("backup_cat_key"));
			main.removePreference(findPreference("SocialNetworkCategoryKey"));
			main.removePreference(findPreference("backup_sync_cat_key"));
			main.removePreference(findPreference("heart_rate_cat_key"));
			main.removePreference(findPreference("runcard_cat_key"));
			main.removePreference(findPreference(getString(R.string.settings_notification_cat_key)));
			main.removePreference(findPreference(getString(R.string.settings_business_reset_cat_key)));
			//show a toast
			Toast.makeText(this, R.string.settings_workout_in_progress, Toast.LENGTH_LONG).show();
		}

		// This flag is forwarded unchanged to the SettingsTTS screen through the intent attached
		// below.
		boolean isAFreeWorkout = mainIntent.getBooleanExtra("IS_A_FREE_WORKOUT", false);
		// and I do again for SettingsTTS
		PreferenceScreen textToSpeech = (PreferenceScreen) findPreference("SettingsTTS");
		final Intent intent = new Intent(Settings.this, SettingsTTS.class);
		intent.putExtra("IS_A_FREE_WORKOUT", isAFreeWorkout);
		textToSpeech.setIntent(intent);

		Preference backupCategory = findPreference("backup_cat_key");
		// The backup category is removed whenever it exists, not just during a workout.
		if (backupCategory != null) main.removePreference(backupCategory);

		// Business flavors lose the rate-us category. Other flavors get a click handler that opens
		// RateUsListActivity.
		if (AppFlavor.isAnyBusiness()) {
			//remove rate_us_cat_key from Business
			Preference rateUsCategory = findPreference("rate_us_cat_key");
			if (rateUsCategory != null) main.removePreference(rateUsCategory);
		} else {
			//rate us
			PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("rate_us_screen_key");
			if (preferenceScreen != null) preferenceScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(Settings.this, RateUsListActivity.class);
					startActivity(i);
					return true;
				}
			});
		}

		//suggest the app
		PreferenceScreen suggestTheApp = (PreferenceScreen) findPreference("suggest_the_app_key");
		if (suggestTheApp != null) {
			suggestTheApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					//open an intent to share some text to suggest the app
					String subject = getString(R.string.suggest_the_app_subject);
					String text = getString(R.string.email_send_chart_text);
					String title = getString(R.string.suggest_the_app_chooser); 
					// The shared text is the store link followed directly by the localized chart
					// text, and no attachment is added.
					shareText(subject, "https://play.google.com/store/apps/details?id=com.example.app" + text, title, null, Settings.this);
					return true;
				}
			});
		}

		facebookPreference = findPreference("facebook_login_key");
		
		// The Facebook entry is kept only when the SDK is supported and the entry exists.
		// Otherwise the whole social category is removed from the root screen.
		if (FacebookUtils.isFacebookSDKSupported() && facebookPreference != null) {
			// A non-null current access token counts as logged in.
			final boolean loggedIn = (AccessToken.getCurrentAccessToken() != null);
			updateFacebookSummary(loggedIn);
			facebookPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent fbLoginActivity = new Intent(Settings.this, FbLoginActivity.class);
					startActivity(fbLoginActivity);
					return true;
				}
			});
		} else {
			PreferenceCategory social = (PreferenceCategory) findPreference("SocialNetworkCategoryKey");
			if (social != null) {
				getPreferenceScreen().removePreference(social);
			}
		}

		//translate the app
		PreferenceScreen translateTheApp = (PreferenceScreen) findPreference("translate_the_app_key");
		if (translateTheApp != null) {
			// The translate entry stays only when VoiceAnnouncer does not support the current
			// language. Tapping it opens a mail composer.
			if (!VoiceAnnouncer.isLanguageSupported()) {
				translateTheApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						//open an intent to send an e-mail
						String subject = getString(R.string.translate_the_app_subject);
						// The subject is URI-encoded so that spaces and other symbols survive in
						// the mailto query.
						StringBuilder uri = new StringBuilder(100)
						.append("mailto:")
						.append("info@mail.example")
						.append("?subject=")
						.append(Uri.encode(subject));
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse(uri.toString()));
						try {
							startActivity(intent);
						} catch (Exception e) { e.printStackTrace(); }
						return true;
					}
				});
			} else {
				PreferenceCategory rateUs = (PreferenceCategory) findPreference("rate_us_cat_key");
				rateUs.removePreference(translateTheApp);
			}
		}

		//save backup
		PreferenceScreen backupScreen = (PreferenceScreen) findPreference("backup_screen_key");
		if (backupScreen != null) {
			backupScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(Settings.this, SaveDatabase.class);
					try {
						startActivity(i);
					} catch (Exception e) { 
						e.printStackTrace();
						Toast.makeText(Settings.this, R.string.error, Toast.LENGTH_LONG).show();
					}
					return true;
				}
			});
		}

		//load backup
		backupScreen = (PreferenceScreen) findPreference("restore_screen_key");
		if (backupScreen != null) backupScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				try {
					// The browse folder comes from the ExternalStorage instance supplied by Koin.
					// A null path shows an error and does not open the browser.
					String defaultDir = KoinJavaComponent.get(ExternalStorage.class).getExternalFilesDirPath();
					if (defaultDir == null) {
						Toast.makeText(Settings.this, R.string.error, Toast.LENGTH_LONG).show();
						return true;
					}

					Intent i = new Intent(Settings.this, FileBrowser.class);
					i.putExtra("KEY_DEFAULT_PATH", defaultDir);
					// Only "db" files are offered. The chosen path returns through
					// onActivityResult under request code 2.
					final ArrayList<String> supportedFileExtensions = new ArrayList<String>(); 
					supportedFileExtensions.add("db");
					i.putExtra("KEY_SUPPORTED_FILE_EXTENSIONS", supportedFileExtensions);

					startActivityForResult(i, 2);
				} catch (Exception e) {
					e.printStackTrace(); //if there is an exception
					Toast.makeText(Settings.this, R.string.error, Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});

		//Backup and sync
		PreferenceScreen syncScreen = (PreferenceScreen) findPreference("backup_sync_key");
		if (syncScreen != null) syncScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(Settings.this, SettingsBackupAndSync.class);
				startActivity(i);
				return true;
			}
		});

		//Heart Rate Monitor
		PreferenceCategory heartRateMonitorCategory = (PreferenceCategory) findPreference("heart_rate_cat_key");
		PreferenceScreen heartRateMonitorScreen = (PreferenceScreen) findPreference("heart_rate_key");
		if (heartRateMonitorScreen != null) {
			heartRateMonitorScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(Settings.this, HeartRateActivity.class);
					startActivity(i);
					return true;
				}
			});
		}

		//Run Card
		Preference runCardPreference =  findPreference("runcard_cat_key");
		// The run card category is removed whenever it is present.
		if (runCardPreference != null) {
			getPreferenceScreen().removePreference(runCardPreference);
		}

		//Notification
		Preference notificationCategory = findPreference(getString(R.string.settings_notification_cat_key));
		// The notification channel screen is wired only on Oreo or later. On older systems the
		// category is removed.
		if (notificationCategory != null && NotificationHelper.isOreoOrLater()) {
			Preference notificationScreen = findPreference(getString(R.string.settings_notification_screen_key));
			notificationScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(Settings.this, NotificationChannelsSettingsActivity.class);
					startActivity(i);
					return true;
				}
			});
		} else if (notificationCategory != null) {
			main.removePreference(notificationCategory);
		}

		//Business Pro: reset of the business affiliation
		Preference resetCategory = findPreference(getString(R.string.settings_business_reset_cat_key));
		// The reset screen is kept and wired only for the Business Pro flavor. Otherwise its
		// category is removed.
		if (resetCategory != null && AppFlavor.isBusinessPro()) {
			Preference resetScreen = findPreference(getString(R.string.settings_business_reset_screen_key));
			resetScreen.setOnPreferenceClickListener(arg0 -> {
				BusinessAffiliationResetSettingsActivity.start(Settings.this);
				return true;
			});
		} else if (resetCategory != null) {
			main.removePreference(resetCategory);
		}

		//About
		PreferenceScreen aboutScreen = (PreferenceScreen) findPreference("about_key");
		aboutScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(Settings.this, About.class);
				startActivity(i);
				return true;
			}
		});

		//setDistanceUnit
		Preference setDistanceUnit = findPreference("setDistanceUnit");
		if (setDistanceUnit != null) {
			// The summary follows the stored unit, and any value other than "KM" gets the imperial
			// summary.
			if ("KM".equals(getDistanceUnit(this))) { //KM
				setDistanceUnit.setSummary(R.string.distance_unit_summary_metric);
			} else { //MILES
				setDistanceUnit.setSummary(R.string.distance_unit_summary_imperial);
			}
			setDistanceUnit.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue) {
					criticalSettingsChanged = true;
					if ("KM".equals(newValue)) { //KM
						preference.setSummary(R.string.distance_unit_summary_metric);
					} else { //MILES
						preference.setSummary(R.string.distance_unit_summary_imperial);
					}
					String stringKey = (String) newValue;

					// A change listener runs before the new value is saved, so the new distance
					// key is passed in explicitly instead of being read from preferences.
					setSpeedSummaryForUnit(stringKey);
					updateSpeedEntries(stringKey);
					return true;
				}

			});
		}

		//set speed unit
		ListPreference setSpeedUnit = (ListPreference) findPreference("setSpeedUnit");
		if (setSpeedUnit != null) {
			setSpeedUnit.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					criticalSettingsChanged = true;
					final String entryVal = (String) newValue;
					// As above, the new speed choice is passed in because it is not saved yet when
					// this listener runs.
					setSpeedSummary(entryVal);
					return true;
				}
			});
		}

		//add dynamic entries list for "setSpeedUnit"
		initSpeedEntries();

		initSpeedSummary();
}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Reuses a generic confirm layout. Case 0 hides the path, filename and checkbox widgets
		// and keeps only the question and the two buttons.
		Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm_gray_light);

		TextView tv_filename = dialog.findViewById(R.id.dialog_path);
		TextView text = dialog.findViewById(R.id.dialog_question);
		EditText editText = dialog.findViewById(R.id.dialog_insert_filename);
		CheckBox reset_editTextCheckBox = dialog.findViewById(R.id.CheckBoxReset); 
		Button dialog_deleteButton = dialog.findViewById(R.id.Button01);
		Button dialog_cancelButton = dialog.findViewById(R.id.Button02);

		switch(id) {
		case 0:
			dialog.setTitle(R.string.no_tts_dialog_title);
			text.setText(R.string.no_tts_dialog_text);
			text.setGravity(Gravity.LEFT);
			tv_filename.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE); //we have no EditText here, it has been hidden.
			reset_editTextCheckBox.setVisibility(View.GONE); //we have no CheckBox there.

			dialog_deleteButton.setText(R.string.ok);
			dialog_deleteButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					// Install result comes back under code 3, which then runs the data check again
					// under code 4.
					startActivityForResult(installIntent, 3);
					dismissDialog(0);
				}
			});

			dialog_cancelButton.setText(R.string.cancel);
			dialog_cancelButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dismissDialog(0);
				}
			});
			break;
		default:
			// Any other id yields no dialog.
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result intent is set before super handles the key, so it is in place when the
		// activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("CRITICAL_SETTINGS_CHANGED", criticalSettingsChanged);
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Refreshes the login summary on regaining focus, for example after returning from
		// FbLoginActivity.
		if (FacebookUtils.isFacebookSDKSupported() && facebookPreference != null && hasFocus) {
			final AccessToken accessToken = AccessToken.getCurrentAccessToken();
			final boolean isLoggedIn = (accessToken != null);
			updateFacebookSummary(isLoggedIn);
		}
	}

	/*
	 * this method sets the summary for speed unit (This method add the unit of measure!)
	 */
	private void setSpeedSummary(final String entryVal) {
		final ListPreference setSpeedUnit = (ListPreference) findPreference("setSpeedUnit");
		if (setSpeedUnit == null) return;
		// "PACE" gives the pace label, and any other value, null included, gives the speed label.
		if ("PACE".equals(entryVal)) {
			//pace
			StringBuilder speedSummary = new StringBuilder(10)
					.append(getString(R.string.pace))
					.append(" (")
					.append(UnitFormatter.getPaceOrSpeedPattern("PACE", this))
					.append(")");
			setSpeedUnit.setSummary(speedSummary.toString());
		} else {
			//speed
			StringBuilder speedSummary = new StringBuilder(10)
					.append(getString(R.string.speed))
					.append(" (")
					.append(UnitFormatter.getPaceOrSpeedPattern("SPEED", this))
					.append(")");
			setSpeedUnit.setSummary(speedSummary.toString());
		}
	}

	/**
	 * Rebuilds only the entry labels, in pace-then-speed order, from the given distance key; the
	 * entry values stay as they were. Example: "MILES" gives pace "(mm:ss/mi)" and speed "(mph)".
	 */
	private void updateSpeedEntries(final String distanceUnit) {
		final ListPreference setSpeedUnit = (ListPreference) findPreference("setSpeedUnit");
		if (setSpeedUnit == null) return;
		//rebuild the units of measure only for speed entries
		StringBuilder sb1 = new StringBuilder(10)
				.append(getString(R.string.pace))
				.append(" (")
				.append(getSpeedUnitLabel("PACE", distanceUnit))
				.append(")");
		StringBuilder sb2 = new StringBuilder(2)
				.append(getString(R.string.speed))
				.append(" (")
				.append(getSpeedUnitLabel("SPEED", distanceUnit))
				.append(")");
		final String[] newEntries = { sb1.toString(), sb2.toString() }; 
		setSpeedUnit.setEntries(newEntries);
	}

	/*
	 * This method sets the summary after onCreate
	 */
	private void initSpeedSummary() {
		final ListPreference setSpeedUnit = (ListPreference) findPreference("setSpeedUnit");
		if (setSpeedUnit == null) return;
		//get the speed_unit from Settings
		String speed_unit = getSpeedUnit(this);
		if ("PACE".equals(speed_unit)) { //PACE
			StringBuilder speedSummary = new StringBuilder(10)
					.append(getString(R.string.pace))
					.append(" (")
					.append(UnitFormatter.getPaceOrSpeedPattern("PACE", this))
					.append(")");
			setSpeedUnit.setSummary(speedSummary.toString());
		} else { //SPEED
			StringBuilder speedSummary = new StringBuilder(10)
					.append(getString(R.string.speed))
					.append(" (")
					.append(UnitFormatter.getPaceOrSpeedPattern("SPEED", this))
					.append(")");
			setSpeedUnit.setSummary(speedSummary.toString());
		}
	}

	/**
	 * A heart-rate monitor is in use when Bluetooth LE is there and a paired monitor is set to
	 * connect automatically.
	 */
	public static boolean isHeartRateMonitorEnabled(final Context context) {
		// Returns true at the first heart-rate device set to auto-connect. It returns false when
		// none is set or Bluetooth LE is unsupported.
		if (!isBluetoothLeSupported(context)) {
			return false;
		}
		for (com.aldano.everywhererun.sensors.heartrate.utils.SimpleDeviceInfo device
				: com.aldano.everywhererun.sensors.heartrate.utils.DeviceMapper.getHeartRateSimpleInfos(context)) {
			if (device.isAutoConnect()) {
				return true;
			}
		}
		return false;
	}

	/** Opens the vocal cues settings. */
	public static void openVoiceSettings(final Context context) {
		context.startActivity(new Intent(context, SettingsTTS.class));
	}

	/** The folder of the app's own files (workouts, backups, exports). */
	public static File getDefaultDirectory(final Context context) {
		String path = KoinJavaComponent.get(ExternalStorage.class).getExternalFilesDirPath();
		// Falls back to the internal files folder when the external path is null.
		return path != null ? new File(path) : context.getFilesDir();
	}

	/** Makes the workout folders; false when the storage can't hold them. */
	public static boolean initStorage(final Context context) {
		boolean ready = true;
		// Uses &= so that every folder is still attempted after one fails. A folder that already
		// exists counts as ready, and mkdirs also creates the missing parents.
		for (File dir : new File[]{getTraitsDir(context), getWorkoutsDir(context), getPlansDir(context)}) {
			ready &= dir.isDirectory() || dir.mkdirs();
		}
		return ready;
	}

	public static boolean isStorageReady(final Context context) {
		// Same call as initStorage, so checking readiness also creates the folders.
		return initStorage(context);
	}

	/** Where the workout files are browsed from. */
	public static String getDefaultWorkoutPath(final Context context) {
		// Resolves to "<default folder>/workouts". The traits, workouts and plans folders sit one
		// level below it.
		return new File(getDefaultDirectory(context), "workouts").getPath();
	}

	/** The folder the file browsers don't show. */
	public static String getHiddenFolderName(final Context context) {
		return ".settings";
	}

	public static File getTraitsDir(final Context context) {
		return new File(getDefaultWorkoutPath(context), "traits");
	}

	public static File getWorkoutsDir(final Context context) {
		return new File(getDefaultWorkoutPath(context), "workouts");
	}

	public static File getPlansDir(final Context context) {
		return new File(getDefaultWorkoutPath(context), "plans");
	}

	/** A file name as shown: without its extension. */
	public static String getDisplayName(final String fileName) {
		// Requiring dot > 0 keeps names that start with a dot whole. Examples: "run.db" gives
		// "run", "a.b.db" gives "a.b", and ".settings" stays ".settings".
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * Checks if Bluetooth Low Energy is supported.
	 */
	public static boolean isBluetoothLeSupported(final Context context) {
		// Requires API 18 or later as well as the system feature. A package manager exception
		// counts as no support.
		final boolean isJBMR2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
		boolean hasFeature;
		try {
			hasFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		} catch (Exception e) {
			e.printStackTrace();
			hasFeature = false;
		}
		return isJBMR2 && hasFeature;
	}

	/*
	 * init the speed entries dynamically only on creation
	 */
	private void initSpeedEntries() {
		// Unlike updateSpeedEntries, the labels come from UnitFormatter based on the stored
		// distance unit.
		final ListPreference setSpeedUnit = (ListPreference) findPreference("setSpeedUnit");
		if (setSpeedUnit == null) return;

		//build the units of measure only for speed entries
		StringBuilder sb1 = new StringBuilder(10)
				.append(getString(R.string.pace))
				.append(" (")
				.append(UnitFormatter.getPaceOrSpeedPattern("PACE", this))
				.append(")");
		StringBuilder sb2 = new StringBuilder(2)
				.append(getString(R.string.speed))
				.append(" (")
				.append(UnitFormatter.getPaceOrSpeedPattern("SPEED", this))
				.append(")");
		final String[] entries = { sb1.toString(), sb2.toString() }; 
		setSpeedUnit.setEntries(entries);
	}

	private void setSpeedSummaryForUnit(final String stringKey) {
		final ListPreference setSpeedUnit = (ListPreference) findPreference("setSpeedUnit");
		if (setSpeedUnit == null) return;

		//get the speed_unit from Settings
		String speed_unit = getSpeedUnit(this);
		if ("PACE".equals(speed_unit)){
			StringBuilder speedSummary = new StringBuilder(10)
					.append(getString(R.string.pace))
					.append(" (")
					.append(getSpeedUnitLabel("PACE", stringKey))
					.append(")");
			setSpeedUnit.setSummary(speedSummary.toString());
		} else {
			StringBuilder speedSummary = new StringBuilder(10)
					.append(getString(R.string.speed))
					.append(" (")
					.append(getSpeedUnitLabel("SPEED", stringKey))
					.append(")");
			setSpeedUnit.setSummary(speedSummary.toString());
		}
	}

	public static String getSpeedUnit(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("setSpeedUnit", "SPEED");
	}

	public static String buildSingularUnitText(final Context context, int msg1Code, int msg2Code, boolean all, boolean decapitalise) {
		StringBuilder sb = new StringBuilder(30);
		String distance;
		// With all set, the full singular unit name is used; otherwise the short unit.
		if (all) {
			distance = UnitFormatter.getDistanceUnitName("SINGULAR", context);
		} else {
			distance = UnitFormatter.getDistanceUnit(context);
		}
		//all => Distance in KM or MILES
		//!all => 10KM (You have just completed the... or You have covered ...)
		if (!decapitalise) {
			// The text is lower-cased only when decapitalise is false, using the default locale.
			// When it is true, UnitFormatter's casing is kept.
			distance = distance.toLowerCase(Locale.getDefault());
		}
		// Spanish with miles uses msg2Code, and every other case uses msg1Code. Both templates
		// receive the distance text as their argument.
		if (isNotSpanishOrMiles(context)) {
			sb.append(context.getString(msg1Code, distance));
		} else {
			sb.append(context.getString(msg2Code, distance));
		}
		return sb.toString();
	}

	public static String buildPluralUnitText(final Context context, int msg1Code, int msg2Code, boolean all, boolean decapitalise) {
		StringBuilder sb = new StringBuilder(30);
		String distance;
		if (all) {
			distance = UnitFormatter.getDistanceUnitName("PLURAL", context);
		} else {
			distance = UnitFormatter.getDistanceUnit(context);
		}
		//all => Distance in KM or MILES
		//!all => 10KM (You have just completed the... or You have covered ...)
		if (!decapitalise) distance = distance.toLowerCase();
		// This check also covers Italian, so Italian with miles uses msg2Code here but msg1Code in
		// the singular version.
		if (isUnitLocaleSupported(context)) {
			sb.append(context.getString(msg1Code, distance));
		} else {
			sb.append(context.getString(msg2Code, distance));
		}
		return sb.toString();
	}

	private String getSpeedUnitLabel(String parameter, String stringKey) {
		// Any pair other than PACE or SPEED with KM or MILES yields an empty label.
		if (parameter.equals("PACE")){
			//pace
			if (stringKey.equals("KM")) return "mm:ss/km";
			if (stringKey.equals("MILES")) return "mm:ss/mi";
		} else if (parameter.equals("SPEED")){
			//speed
			if (stringKey.equals("KM")) return "km/h";
			if (stringKey.equals("MILES")) return "mph";
		}
		return "";
	}

	private void updateFacebookSummary(final boolean isLoggedIn) {
		if (facebookPreference == null) return;
		if (isLoggedIn) {
			//gets the logged-in user
			final Profile profile = Profile.getCurrentProfile();
			final String userID = profile != null ? profile.getName() : null;
			if (userID != null) {
				StringBuilder sb = new StringBuilder(100);
				sb.append(getResources().getString(R.string.facebook_login_logged_summary))
				.append(" (")
				.append(userID)
				.append(")");
				facebookPreference.setSummary(sb.toString());
			} else {
				facebookPreference.setSummary(R.string.facebook_login_logged_summary);
			}
		} else {
			facebookPreference.setSummary(R.string.facebook_login_not_logged_summary);
		}
	}

	public static String getDistanceUnit(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("setDistanceUnit", "KM");
	}

	public static boolean exportDatabase(String fileName, ExternalStorage externalStorage, Context context) {
		try {
			// The source is the app's own tracks database file.
			File dbFile_history = context.getDatabasePath(TracksDbAdapter.DATABASE_NAME);

			//check if there is no file name
			if (TextUtils.isEmpty(fileName)) {
				// The timestamp pattern puts hyphens between hours, minutes and seconds, so the
				// name holds no colons.
				SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss", Locale.getDefault());
				fileName = simpleDate.format(new Date());
			}

			File customFile = externalStorage.createFile(fileName, "db");
			// A null file from ExternalStorage means export is impossible, and the method returns
			// false.
			if (customFile == null) return false;
			final boolean success = copyFile(dbFile_history, customFile);
			if (success) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean copyFile(File sourceFile, File destination) throws IOException {
		InputStream fis = new FileInputStream(sourceFile);
		OutputStream output = new FileOutputStream(destination);
		//Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = fis.read(buf)) > 0) {
			output.write(buf, 0, len);
		}

		fis.close();
		output.close();
		// Returns true whenever it completes. Failures surface only as exceptions.
		return true;
	}

	private void restoreDatabase(final File sourceFile){
		try {
			if (sourceFile == null) {
				Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
				return;
			}
			File databaseFile = getDatabasePath(TracksDbAdapter.DATABASE_NAME);
			if (databaseFile == null) {
				Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
				return;
			}

			// Overwrites the app's database file byte for byte with the chosen file.
			final boolean success = copyFile(sourceFile, databaseFile);
			if (success) {
				Toast.makeText(this, String.format("Database %s loaded.", sourceFile.getName()), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
			}
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
		}
	}

	public static void shareText(final String subject, final String text, final String title, final Uri attachment, final Context context) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		// The attachment is optional, and the MIME type stays text/plain either way.
		if (attachment != null) shareIntent.putExtra(Intent.EXTRA_STREAM, attachment);
		shareIntent.setType("text/plain");
		try {
			// An exception, for example when no app can handle the intent, is only printed.
			context.startActivity(Intent.createChooser(shareIntent, title));
		} catch (Exception e) { e.printStackTrace(); }
	}

	public static void shareChart(final Context context, final File pictureFile) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.email_send_chart_subject));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.email_send_chart_text));
		// The picture is exposed through a content URI from InternalFileProvider instead of a file
		// path.
		shareIntent.putExtra(Intent.EXTRA_STREAM, InternalFileProvider.getUriForFile(context, pictureFile));
		shareIntent.setType("image/jpg");
		try {
			context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.email_send_chart_chooser)));
		} catch (Exception e) { e.printStackTrace(); }
	}

	public static void shareChartWithParameters(final Context context, final File pictureFile, String param1, String param2) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.email_send_chart_subject));
		// The two parameters fill the placeholders of the localized chart text.
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.email_send_chart_text_with_parameters, param1, param2));
		shareIntent.putExtra(Intent.EXTRA_STREAM, InternalFileProvider.getUriForFile(context, pictureFile));
		shareIntent.setType("image/jpg");
		try {
			context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.email_send_chart_chooser)));
		} catch (Exception e) { e.printStackTrace(); }
	}

	public static Bitmap captureView(View view) {
		int height = view.getHeight();
		int width = view.getWidth();
		// The bitmap is sized from the view's current dimensions, so the view must already be laid
		// out. A width or height of zero makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

}
