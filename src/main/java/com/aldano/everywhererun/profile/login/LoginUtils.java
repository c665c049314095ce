package com.aldano.everywhererun.profile.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.telnonor.trainerws.json.pojos.UserLogin;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.User;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.logging.CrashReporter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LoginUtils
{
	/**
	 * The key carries the class name as a prefix to keep it apart from other entries in the
	 * default preferences.
	 */
	private static final String LOGIN_IN_USE_PREF_KEY = LoginUtils.class.getName() + ".LOGIN_IN_USE_PREF_KEY";

	private static final String TAG = "d";

	/**
	 * Login types, each bound to the {@link Activity} to launch
	 * for it
	 */
	public enum LoginType
	{
		/**
		 * FACEBOOK and NONE both route to LoginManager. Only EMAIL goes straight to the email
		 * form.
		 */
		EMAIL(LoginWithEmail.class), FACEBOOK(LoginManager.class), NONE(LoginManager.class);

		private static final Map<String, LoginType> byName = new HashMap<>();

		static
		{
			LoginType[] types = values();

			for (LoginType type : types)
			{
				byName.put(type.name(), type);
			}
		}

		private final Class<?> activityClass;

		LoginType(Class<?> activityClass)
		{
			this.activityClass = activityClass;
		}

		/**
		 * Returns the {@link Activity} class to launch for a given {@link LoginType}
		 */
		public Class<?> getActivityClass()
		{
			return activityClass;
		}

		/**
		 * Looks up for an item associated given its name. If none is found, null is
		 * returned
		 */
		public static LoginType fromName(String name)
		{
			// Returns null for a name that matches no constant. getLoginActivityClass would then
			// throw.
			return byName.get(name);
		}
	}

	private LoginUtils()
	{
		throw new AssertionError();
	}

	public synchronized static String sha1Hex(String clearString) throws NoSuchAlgorithmException
	{
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		messageDigest.update(clearString.getBytes());
		byte[] bytes = messageDigest.digest();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			// Adding 0x100 and dropping the first character keeps a leading zero. For example,
			// byte 0x0a gives "10a", which becomes "0a". Each byte therefore always produces two
			// hex digits.
			buffer.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return buffer.toString();
	}

	public synchronized static String sha256Hex(String clearString) throws NoSuchAlgorithmException
	{
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		// getBytes uses the platform default charset, so the digest depends on it for characters
		// outside ASCII.
		messageDigest.update(clearString.getBytes());
		byte[] bytes = messageDigest.digest();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			buffer.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return buffer.toString();
	}

	/**
	 * Retrieves the current user
	 */
	static User getCurrentUser()
	{
		TracksDbAdapter tracksDbAdapter = new TracksDbAdapter();

		User user = null;

		try
		{
			tracksDbAdapter.open();

			user = tracksDbAdapter.getUser();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * Initialize preferences with the initial state if login wasn't -still- done by
	 * the user: depending on whether the client has already saved an email user or
	 * not we'll set the proper state
	 */
	public static void initLoginType()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());

		// An empty string means the type was never saved. Both saved values are non-empty enum
		// names.
		String value = prefs.getString(LOGIN_IN_USE_PREF_KEY, "");

		/**
		 * It's first time access
		 */
		if ("".equals(value))
		{
			/**
			 * Get current email
			 */
			User currentUser = getCurrentUser();

			String email = null != currentUser ? currentUser.getUser_email() : null;

			/**
			 * An email user is already stored
			 */
			if (!TextUtils.isEmpty(email))
			{
				prefs.edit().putString(LOGIN_IN_USE_PREF_KEY, LoginType.EMAIL.name()).commit();

				Log.i(TAG, "Setting login type: email");
			}
			else
			{
				prefs.edit().putString(LOGIN_IN_USE_PREF_KEY, LoginType.NONE.name()).commit();

				Log.i(TAG, "Setting login type: none");
			}
		}
		else
		{
			Log.i(TAG, "Login type: no first time access");
		}
	}

	/**
	 * Saves the successful login user info
	 */
	static boolean saveUserLogin(UserLogin userLogin)
	{
		TracksDbAdapter tracksDbAdapter = new TracksDbAdapter();

		boolean result = false;

		try
		{
			tracksDbAdapter.open();

			User oldUser = tracksDbAdapter.getUser();

			// Updates the single stored user in place. If no user row exists, getUser returns null
			// and the method returns false.
			oldUser.setUser_email(userLogin.getEmail());

			oldUser.setUser_sessionid(userLogin.getSessionId());

			oldUser.setUser_fullname(userLogin.getUsername());

			oldUser.setUser_lastlogin(new Date());

			// The trainer flag is always stored as false, whatever roles the server returns.
			oldUser.setUser_is_trainer(false);

			oldUser.setUser_consent(true);

			oldUser.setUser_is_fidal(userLogin.getUserIsFidal());

			result = tracksDbAdapter.updateUser(oldUser);

			AppUtils.setUserTester(MainApplication.getContext(), userLogin.getIsUserTester());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Launches an Activity asking user to login to continue with the flow. If a valid session is found,
	 * this method does nothing.
	 * 
	 * @param activity the 'parent' activity from which the login is opened
	 * @param requestCode the request code
	 * @param action which launders the generated {@link Intent}.
	 * @return true if the activity is started successfully, false if there's a valid
	 *         session
	 */
	public static boolean startLogin(Activity activity, int requestCode, String action)
	{
		return startLoginInternal(activity, null, null, requestCode, action);
	}

	/**
	 * Checks whether given user is only user type
	 */
	static boolean isUserOnly(UserLogin userLogin)
	{
		List<String> userList = userLogin.getAuthList();

		// True only when ROLE_USER is the one and only role, so any extra role excludes the
		// account.
		return userList.contains("ROLE_USER") && 1 == userList.size();
	}

	/**
	 * Launches an Activity asking user to login to continue with the flow. If a valid session is found,
	 * this method does nothing.
	 * 
	 * @param fragment the 'parent' fragment from which the login is opened
	 * @param context {@link Context} used to <b>start</b> the login
	 * @param requestCode the request code
	 * @param action which launders the generated {@link Intent}.
	 * @return true if the activity is started successfully, false if there's a valid
	 *         session
	 */
	public static boolean startLogin(Fragment fragment, Context context, int requestCode, String action)
	{
		return startLoginInternal(null, fragment, context, requestCode, action);
	}

	/**
	 * Launches the login {@link Activity}
	 * 
	 * @param activity the 'parent' activity from which the login is opened
	 * @param fragment the 'parent' fragment from which the login is opened
	 * @param context the {@link Context} used to <b>start</b> the login
	 * @param requestCode the request code
	 * @param action which launders the generated {@link Intent}.
	 * @return true if the activity is started successfully, false if there's a valid
	 *         session
	 */
	private static boolean startLoginInternal(Activity activity, Fragment fragment, Context context, int requestCode, String action)
	{
		boolean started = false;

		// The login is started only when there is no session ID. An activity takes priority over a
		// fragment. A fragment needs a context too, or nothing starts.
		if (TextUtils.isEmpty(MainApplication.getInstance().getSessionId()))
		{
			if (null != activity)
			{
				Intent intent = new Intent(activity, getLoginActivityClass());

				if (null != action)
				{
					intent.setAction(action);
				}

				activity.startActivityForResult(intent, requestCode);

				started = true;
			}
			else if (null != fragment && null != context)
			{
				Intent intent = new Intent(context, getLoginActivityClass());

				if (null != action)
				{
					intent.setAction(action);
				}

				fragment.startActivityForResult(intent, requestCode);

				started = true;
			}
		}

		return started;
	}

	/**
	 * Returns the type of login currently carried on
	 */
	public static LoginType getLoginType()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());

		// When nothing is stored, this falls back to NONE, which routes to LoginManager.
		String value = prefs.getString(LOGIN_IN_USE_PREF_KEY, LoginType.NONE.name());

		return LoginType.fromName(value);
	}

	/**
	 * Launches the relevant {@link Activity} according to the login type in use
	 */
	public static void launchLogin(Context context, String action)
	{
		Intent intent = new Intent(context, getLoginActivityClass());

		if (!TextUtils.isEmpty(action))
		{
			intent.setAction(action);
		}

		// SINGLE_TOP reuses the login screen already on top of the stack instead of stacking a
		// second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		context.startActivity(intent);
	}

	/**
	 * Returns the message associated to a <i>known</i> action, or -1 if the
	 * action is null or unrecognized
	 */
	static int getLoginMessage(String action)
	{
		int message = -1;

		if (null != action)
		{
			int result = -1;

			// Action strings first map to an index, then the index maps to a message. Any action
			// not listed returns -1, and callers then skip the crouton.
			switch (action)
			{
			case "ACTION_LOGIN_INVOKED_FROM_WIZARD":
				result = 0;

				break;
			case "ACTION_LOGIN_INVOKED_FROM_PURCHASES":
				result = 1;

				break;
			case "ACTION_LOGIN_REQUIRED_TO_CONTINUE":
				result = 2;

				break;
			case "ACTION_LOGIN_INVOKED_FROM_CHAT":
				result = 3;

				break;
			default:

				break;
			}

			switch (result)
			{
			case 0:
				message = R.string.login_during_purchase_flow_info_msg;

				break;
			case 1:
				message = R.string.login_during_purchase_history_info_msg;

				break;
			case 2:
				message = R.string.login_required_to_continue_msg;

				break;
			case 3:
				message = R.string.chat_error_login_required;

				break;
			default:
				Log.d(TAG, "Unrecognized action");

				break;
			}
		}

		return message;
	}

	/**
	 * Check whether user has to be considered a trainer according to the roles
	 * we get server side
	 */
	static boolean isTrainerUser(UserLogin userLogin)
	{
		List<String> authList = userLogin.getAuthList();

		List<String> trainerRoles = Arrays.asList("ROLE_TRAINER", "ROLE_USER");

		// A trainer must hold both ROLE_TRAINER and ROLE_USER. ROLE_TRAINER on its own does not
		// count.
		return authList.containsAll(trainerRoles);
	}

	/**
	 * Logs the event of a user who performed a successful login
	 * 
	 * @param mContext the {@link Context}
	 * @param loginType the type of login method used
	 */
	static void logLoginEvent(Context mContext, LoginType loginType)
	{
		/**
		 * Log regular login
		 */
		Bundle eventParameters = new Bundle();

		eventParameters.putString(FacebookEventLogger.EventParam.PRM_USER_LOGIN_METHOD.name(), loginType.name());

		FacebookEventLogger.logEventWithParams(FacebookEventLogger.EventName.EVENT_NAME_USER_LOGIN, eventParameters, mContext);

		// Reports the device API level and model through the crash reporter on every successful
		// login.
		CrashReporter.logError("Android API: " + android.os.Build.VERSION.SDK_INT + " - model: " + android.os.Build.MODEL, null);
	}

	/**
	 * Saves the given login type
	 */
	public static void saveLoginType(LoginType loginType)
	{
		PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext()).edit().putString(LOGIN_IN_USE_PREF_KEY, loginType.name()).commit();
	}

	/**
	 * Returns the {@link Class} associated to a router {@link Activity}
	 * according to the login type currently in use. Returns
	 * {@link LoginManager} as default {@link Activity}
	 */
	public static Class<?> getLoginActivityClass()
	{
		LoginType loginType = getLoginType();

		Log.i(TAG, "Login type in use: " + loginType.name());

		return loginType.getActivityClass();
	}
}
