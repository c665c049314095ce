/*
 * Runs a login through the Facebook SDK and the app's backend. A button tap calls login, which
 * takes one of three paths. With no Facebook session it sends the user to FbLoginActivity. Without
 * the email permission it asks for that permission. Otherwise it fetches a Firebase messaging
 * token and sends the Facebook access token to the backend. The reply returns to onResponse or
 * onErrorResponse on this same fragment, which either saves the login and finishes the host
 * activity or clears the access token and reports the problem. The host activity must implement
 * LoginView, which receives the progress calls.
 */
package com.aldano.everywhererun.profile.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.UserLogin;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.User;
import com.aldano.everywhererun.devicetoken.DeviceTokenPrefs;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.service.MyFirebaseMessagingService;
import com.aldano.everywhererun.social.facebook.FacebookUtils;
import com.aldano.everywhererun.social.facebook.FbLoginActivity;
import app.model.ErrorCode;

import java.util.Arrays;
import java.util.Locale;

public class FacebookLoginFragment extends Fragment implements View.OnClickListener,
		Response.Listener<UserLogin>, Response.ErrorListener {

	private static final String TAG = FacebookLoginFragment.class.getSimpleName();

	/**
	 * Created in onCreate and handed every activity result in onActivityResult.
	 */
	private CallbackManager			callbackManager;
	/**
	 * Built in onCreate and stopped in onDestroy.
	 */
	private AccessTokenTracker		accessTokenTracker;
	private Button					loginButton;
	/**
	 * The host activity, cast in onAttach and cleared in onDestroy, so each use checks for null
	 * because network callbacks can arrive later.
	 */
	private LoginView 				listener;
	/**
	 * The latest backend login request, kept so onDestroy can cancel it.
	 */
	private Request<?> request;

	/**
	 * Kept from the token fetch so onResponse can store it as the synced device token after a
	 * successful login.
	 */
	private String fcmToken;

	/**
	 * Called from the button, from onActivityResult, from the token tracker and from the
	 * invalid-token error path, so one attempt can pass through it more than once.
	 */
	private void login() {
		if (FacebookUtils.isUserLoggedIn()) {
			if (!FacebookUtils.hasEmailPermission()) {
				Log.i(TAG, "!hasEmailPermission()");
				LoginManager.getInstance().logInWithReadPermissions(this,
						Arrays.asList(new String[]{"email"}));
			} else {
				Log.i(TAG, "EMAIL permission granted!");
				MainApplication app = MainApplication.getInstance();
				String appLang = AppUtils.getLocaleCode(Locale.getDefault());
				// The backend request is sent only once the token fetch calls back, and progress
				// is shown after the request is queued.
				MyFirebaseMessagingService.fetchToken(app, (token) -> {
					fcmToken = token;
					request = app.getRequestManager().loginWithFacebook(
					FacebookUtils.getUserAccessToken(), "application/vnd.ews.v1.5+json",
							appLang, AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(),
							FacebookLoginFragment.this, FacebookLoginFragment.this, fcmToken);
					if (listener != null) {
						listener.showProgress();
					}
				});
			}
		} else {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				// With no session, FbLoginActivity is started for a result, and onActivityResult
				// calls login again when it returns RESULT_OK with the same request code.
				Intent loginIntent = new Intent(activity, FbLoginActivity.class);
				loginIntent.setAction("com.aldano.everywhererun.social.facebook.FbLoginActivity.ACTION_U4FIT_LOGIN_USING_FACEBOOK");
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(loginIntent, 13113);
			} else {
				Log.e(TAG, "The activity instance is null. Cannot continue!");
			}
		}
	}

	public static Fragment newInstance() {
		return new FacebookLoginFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from FbLoginActivity restarts login, yet every result, this one
		// included, still goes to the callback manager.
		if (requestCode == 13113 && resultCode == Activity.RESULT_OK) {
			login();
		}
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement LoginView fails here, before any view is created.
		FragmentActivity activity = getActivity();
		try {
			listener = (LoginView) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass().getSimpleName() +
					" must implement LoginProgressListener");
		}
	}

	@Override
	public void onClick(View view) {
		login();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		callbackManager = CallbackManager.Factory.create();

		// Retries login when a token change has a non-null old token and a new token holding
		// email; a first token with a null old token, or a new token without email, does nothing.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken,
					AccessToken newAccessToken) {

				if (oldAccessToken != null &&
						!oldAccessToken.getPermissions().contains("email") &&
						newAccessToken != null &&
						newAccessToken.getPermissions().contains("email")) {

					Log.d(TAG, "User has granted email permissions retry the login");
					login();
				}
				else if (oldAccessToken != null &&
						oldAccessToken.getPermissions().contains("email") &&
						newAccessToken != null &&
						newAccessToken.getPermissions().contains("email")) {

					Log.d(TAG, "User has RE-GRANTED email permissions retry to post");
					login();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.login_with_facebook, container, false);
		loginButton = v.findViewById(R.id.btnLoginWithFacebook);
		loginButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (accessTokenTracker != null) {
			accessTokenTracker.stopTracking();
		}
		if (request != null) {
			request.cancel();
		}
		listener = null;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Order matters. A missing email permission asks for it again and keeps the token. An
		// invalid token is cleared and login is rerun, which with no session opens
		// FbLoginActivity. Unlock errors handled by BusinessUtils stop here. Every other error
		// clears the token before showing a message.
		if (listener != null) {
			listener.hideProgress();
		}

		ErrorCode errorCode = ErrorCode.fromError(error);
		if (ErrorCode.FB_EMAIL_PERMISSION_MISSING == errorCode) {
			LoginManager.getInstance().logInWithReadPermissions(this,
					Arrays.asList(new String[]{"email"}));
			return;
		}

		if (ErrorCode.FB_INVALID_ACCESS_TOKEN == errorCode) {
			Log.i(TAG, "Local access token is outdated");
			AccessToken.setCurrentAccessToken(null); // expire it
			login();
			return;
		}

		FragmentActivity activity = getActivity();
		if (BusinessUtils.handleUnlockError(errorCode, activity)) {
			return;
		}

		AccessToken.setCurrentAccessToken(null); // expire it

		if (ErrorCode.REGISTRATION_NOT_VALIDATED == errorCode) {
			showToast(activity, R.string.login_error_not_active_email_registration);
		} else {
			new ErrorPresenter(activity).handleError(error, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResponse(UserLogin response) {
		UserLogin fbUserLogin = response;
		if (listener != null) {
			listener.hideProgress();
		}

		User savedUserData = LoginUtils.getCurrentUser();
		if (savedUserData == null) {
			Log.e(TAG, "savedUserData == null");
			return;
		}

		Activity activity = getActivity();

		if (LoginUtils.isTrainerUser(fbUserLogin)) {
			showToast(activity, R.string.login_error_role_trainer_not_allowed);
			AccessToken.setCurrentAccessToken(null); // expire it
			return;
		}

		String responseEmail = fbUserLogin.getEmail();
		String storedUserEmail = savedUserData.getUser_email();
		// An empty stored email accepts any returned email; otherwise the two must match exactly,
		// including case.
		if (!TextUtils.isEmpty(storedUserEmail) && !storedUserEmail.equals(responseEmail)) {
			showToast(activity, R.string.login_error_email_mismatch);
			AccessToken.setCurrentAccessToken(null); // expire it
			return;
		}

		// After a successful save the host gets RESULT_OK, and the messaging token is stored and
		// marked synced because the login request already carried it.
		if (LoginUtils.saveUserLogin(fbUserLogin)) {
			activity.setResult(Activity.RESULT_OK);
			LoginUtils.saveLoginType(LoginUtils.LoginType.FACEBOOK);
			DeviceTokenPrefs.saveDeviceToken(MainApplication.getContext(), fcmToken);
			DeviceTokenPrefs.setDeviceTokenSynced(MainApplication.getContext(), true);
			activity.finish();
		} else {
			showToast(activity, R.string.error);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Skips the toast when the context is null or the fragment is no longer added, since network
	 * callbacks can arrive after detachment.
	 */
	private void showToast(Context context, int stringId) {
		if (context != null && isAdded()) {
			ToastHelper.showToast(context, stringId);
		}
	}
}
