/*
 * Email-and-password login screen. It checks the typed email against the email already stored and
 * hashes the password to SHA-256 hex. It then fetches a messaging token and only inside that
 * callback sends the login request, with this activity as both response and error listener.
 * onResponse rejects accounts whose roles do not fit the app flavor. Otherwise it saves the user,
 * records EMAIL as the login type, logs the event, stores the token as synced and returns
 * RESULT_OK. The fields request, token and email carry state between these steps; the screen also
 * opens registration for a result and a password-reset web page.
 */
package com.aldano.everywhererun.profile.login;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.api.client.RequestFactory;
import app.model.ErrorCode;
import app.resources.toast.Toaster;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.UserLogin;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.LocaleHelper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.User;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.devicetoken.DeviceTokenPrefs;
import com.aldano.everywhererun.service.MyFirebaseMessagingService;

public class LoginWithEmail extends U4fitActivity implements LifecycleCallback, Response.Listener<UserLogin>, Response.ErrorListener
{
	private static final String TAG = LoginWithEmail.class.getSimpleName();

	/**
	 * Kept so cancelLogin can cancel an in-flight login; it is null before the first attempt and
	 * after onDestroy.
	 */
	private Request<?> request;

	/**
	 * Holds the stored user's email from onCreate, or "" when none exists. The reset-password URL
	 * reads this field, not the text currently typed in the field.
	 */
	private String email;

	private HeaderBasic header;

	private EditText emailField;

	private EditText passwordField;

	private Button loginButton;

	private TextView signupText;

	private TextView forgotPasswordText;

	/**
	 * Kept as a field so onResume can reattach the same listener after onPause removes it.
	 */
	private View.OnClickListener loginClickListener = view -> attemptLogin();

	private View.OnClickListener signupClickListener = view -> {
		Intent intent = new Intent(LoginWithEmail.this, Register.class);

		// This request code must match the one checked in onActivityResult.
		startActivityForResult(intent, 801);
	};

	private View.OnClickListener forgotPasswordClickListener = view -> {
		String url = buildResetPasswordUrl(email);

		Log.i(TAG, "composeResetPasswordWebAppURL(email) " + url);

		// ActivityNotFoundException is thrown when no installed app handles ACTION_VIEW for the
		// URL; a generic error toast is shown instead.
		try
		{
			// Launch 'forget password' URL
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		catch (ActivityNotFoundException ex)
		{
			ToastHelper.showToast(LoginWithEmail.this, R.string.error);
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean handled = false;

			// The keyboard Done key on the password field starts a login just like the button.
			// Other actions return false so their default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				attemptLogin();

				handled = true;
			}

			return handled;
		}
	};

	/**
	 * Set in the token callback before the request is built, and read in onResponse to save the
	 * device token.
	 */
	private String token;

	private void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private void hideProgress()
	{
		// Unlocks the same view ids that attemptLogin locks, so both lists must be kept in step.
		header.hideLoadingIndicator(this, (ViewGroup)findViewById(R.id.loginLayoutRoot), R.id.btnLogin, R.id.tvRegister, R.id.cbRememberMe, R.id.etPassword, R.id.edtUserMail);
	}

	private void setHeader()
	{
		header = findViewById(R.id.header);

		header.setTitle(getString(R.string.login));

		header.setBackButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancels any pending request and unlocks the views before closing with a
				// cancelled result.
				cancelLogin();

				setResult(Activity.RESULT_CANCELED);

				finish();
			}
		});
	}

	private void cancelLogin()
	{
		// When no request was ever sent, the cancel step is skipped and only the views are
		// unlocked.
		if (null != request)
		{
			request.cancel();
		}

		hideProgress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the registration request is handled here. On success a confirmation alert appears
		// after 300 ms, and the user still has to log in.
		if (801 == requestCode)
		{
			if (Activity.RESULT_OK == resultCode)
			{
				Log.i(TAG, "Registration OK");

				new Handler().postDelayed(() -> showCrouton(R.string.register_confirmation_message, R.id.linLayoutCroutonAnchor, LoginWithEmail.this), 300);
			}
			else
			{
				Log.i(TAG, "No registration");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		setHeader();

		loginButton = findViewById(R.id.btnLogin);
		loginButton.setOnClickListener(loginClickListener);

		passwordField = findViewById(R.id.etPassword);
		passwordField.setTypeface(Typeface.DEFAULT);
		passwordField.setOnEditorActionListener(editorActionListener);

		// getCurrentUser returns null when the database read fails; the NullPointerException is
		// then caught and email stays null.
		User user = LoginUtils.getCurrentUser();

		try
		{
			email = user.getUser_email();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		emailField = findViewById(R.id.edtUserMail);

		signupText = findViewById(R.id.tvRegister);
		signupText.setOnClickListener(signupClickListener);

		forgotPasswordText = findViewById(R.id.tvForgotPassword);
		forgotPasswordText.setOnClickListener(forgotPasswordClickListener);

		LinearLayout llayoutSignup = findViewById(R.id.llayoutSignup);

		// With no stored email the field stays editable and the signup options are shown. With a
		// stored email the field is locked to it and signup is hidden, so only that account can
		// log in.
		if (isEmpty(email))
		{
			email = "";

			llayoutSignup.setVisibility(View.VISIBLE);
		}
		else
		{
			emailField.setEnabled(false);

			llayoutSignup.setVisibility(View.GONE);
		}

		emailField.setText(email);

		/**
		 * Show the message, if any, to the
		 * user
		 */
		Intent intent = getIntent();

		if (null != intent)
		{
			// Uses the same action-to-message mapping as LoginManager and shows any mapped message
			// as a delayed alert.
			final int action = LoginUtils.getLoginMessage(intent.getAction());

			if (-1 != action)
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						showCrouton(action, R.id.linLayoutCroutonAnchor, LoginWithEmail.this);
					}
				}, 300);
			}
		}

		if (AppFlavor.isTrainer()) {
			// INVISIBLE hides the signup options but keeps their space in the layout.
			findViewById(R.id.signupOptionsContainer).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cancelling here stops Volley from delivering a late response or error to this destroyed
		// activity.
		cancelLogin();

		Crouton.clearCroutonsForActivity(this);

		request = null;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		hideProgress();

		// Unlock-related errors are handled by BusinessUtils, which returns true to end processing
		// here; any other error goes to ErrorPresenter.
		ErrorCode errorCode = ErrorCode.fromError(error);

		if (BusinessUtils.handleUnlockError(errorCode, this))
		{
			return;
		}

		new ErrorPresenter(this).handleError(error, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key cancels the request, but the result is set to cancelled for every key
		// before the default handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			cancelLogin();
		}

		setResult(Activity.RESULT_CANCELED);

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Removing the listener blocks taps on the button while the screen is paused; onResume
		// restores it.
		loginButton.setOnClickListener(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		loginButton.setOnClickListener(loginClickListener);
	}

	public void attemptLogin()
	{
		String user = emailField.getText().toString();

		String password = passwordField.getText().toString();

		if (validateCredentials(user, password))
		{
			try
			{
				// Each digest byte b becomes Integer.toString((b & 0xff) + 0x100, 16) with its
				// first character dropped, which keeps two zero-padded hex digits. For example,
				// 0x0a gives 0x10a, then "10a", then "0a", so the result is 64 lowercase hex
				// characters.
				final String encodedPassword = LoginUtils.sha256Hex(password);

				MyFirebaseMessagingService.fetchToken(MainApplication.getInstance(), token -> {

                    LoginWithEmail.this.token = token;

                    // The request is stored so it can be cancelled, and the token travels with it
                    // so the server receives it at login.
                    request = MainApplication.getInstance().getRequestManager().login(user, encodedPassword, "application/vnd.ews.v1.5+json",
                            AppFlavor.getCurrentFlavorName(),
                            BusinessUtils.getClientCode(),
                            LoginWithEmail.this, LoginWithEmail.this, LoginWithEmail.this.token);

                    // Views are locked only after the request is sent inside the callback;
                    // onResponse, onErrorResponse and cancelLogin unlock them again.
                    header.showLoadingIndicator(LoginWithEmail.this, (ViewGroup)findViewById(R.id.loginLayoutRoot), R.id.btnLogin, R.id.tvRegister, R.id.cbRememberMe, R.id.etPassword, R.id.edtUserMail);
                });
			}
			catch (Exception e)
			{
				// Catches a missing SHA-256 algorithm or any failure while setting up the fetch,
				// and shows a generic error toast.
				e.printStackTrace();

				showToast(getString(R.string.error));
			}
		}
	}

	/**
	 * Checks whether credentials are present and match the
	 * email already stored, if any
	 */
	private boolean validateCredentials(String email, String password)
	{
		boolean areCredentialsValid = false;

		if (isEmpty(email) || isEmpty(password))
		{
			showToast(getString(R.string.login_error_fields_error));
		}
		else
		{
			User user = LoginUtils.getCurrentUser();

			String oldEmail = null;

			try
			{
				oldEmail = user.getUser_email();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}

			if (!isEmpty(oldEmail) && !email.equals(oldEmail))
			{
				showToast(getString(R.string.login_error_user_mismatch));
			}
			else
			{
				areCredentialsValid = true;
			}
		}

		return areCredentialsValid;
	}

	@Override
	public void onResponse(UserLogin response)
	{
		hideProgress();

		/**
		 * Only app users allowed except for trainer app
		 * I.e.: user isn't a trainer!
		 */
		if (!AppFlavor.isTrainer() && LoginUtils.isTrainerUser(response))
		{
			// isTrainerUser needs both ROLE_TRAINER and ROLE_USER, so an account holding
			// [ROLE_USER, ROLE_TRAINER] is rejected here outside the trainer app.
			Log.i(TAG, "user is a trainer!!");

			showToast(getString(R.string.login_error_role_trainer_not_allowed));
		}
		else if (AppFlavor.isTrainer() && LoginUtils.isUserOnly(response))
		{
			/**
			 * Only trainer user allowed for trainer app
			 */
			showToast(getString(R.string.trainer_app_login_response_msg));
		}
		else
		{
			// saveUserLogin updates the existing database user. It returns false when no user row
			// exists or the update fails, because the exception is caught inside it.
			boolean isLoginOk = LoginUtils.saveUserLogin(response);

			if (isLoginOk)
			{
				// The result is set before finish so the caller, such as LoginManager, receives
				// RESULT_OK.
				setResult(Activity.RESULT_OK);

				/**
				 * Mark email as login type in use
				 */
				LoginUtils.saveLoginType(LoginUtils.LoginType.EMAIL);

				/**
				 * Log regular login
				 */
				LoginUtils.logLoginEvent(LoginWithEmail.this, LoginUtils.LoginType.EMAIL);

				/**
				 * Save the device token and mark it as synced
				 */
				DeviceTokenPrefs.saveDeviceToken(LoginWithEmail.this, token);
				// Marked as synced because the token was already sent with the login request.
				DeviceTokenPrefs.setDeviceTokenSynced(LoginWithEmail.this, true);

				finish();
			}
			else
			{
				showToast(getString(R.string.error));
			}
		}
	}

	private boolean isEmpty(String s)
	{
		boolean isEmpty = false;

		// Only null or zero length counts as empty; a whitespace-only string does not.
		if (null == s || 0 == s.length())
		{
			isEmpty = true;
		}

		return isEmpty;
	}

	private void showCrouton(int message, int anchorId, FragmentActivity activity)
	{
		// Clears existing alerts so one infinite-duration alert at most stays on screen; a null
		// result from makeAlertToast shows nothing.
		Crouton.clearCroutonsForActivity(this);

		Crouton crouton = Toaster.makeAlertToast(message, anchorId, Toaster.ToastDuration.INFINITE_DURATION, activity);

		if (null != crouton)
		{
			crouton.setLifecycleCallback(this);

			crouton.show();
		}
	}

	/**
	 * Required by LifecycleCallback, which showCrouton registers on each alert; nothing needs to
	 * happen on these events.
	 */
	@Override
	public void onDisplayed()
	{
	}

	@Override
	public void onRemoved()
	{
	}

	/**
	 * Build the url for invoking the change password on
	 * the web app.
	 */
	private String buildResetPasswordUrl(String username)
	{
		StringBuilder url = new StringBuilder();

		url.append(RequestFactory.SITE_URL);

		url.append(LocaleHelper.isItalianDefault() ? "/it" : "/en");

		url.append("/psswdRetrieval");

		url.append("?");

		if (!TextUtils.isEmpty(username))
		{
			url.append("mail").append("=").append(username.trim());

			url.append("&");
		}

		url.append("Client-flavor").append("=").append(AppFlavor.getCurrentFlavorName());

		return url.toString();
	}
}
