/*
 * Builds a User from the sign-up form and sends it through the application's request manager, with
 * this activity as both the Volley listener and the error listener. A click on the register button
 * runs register(), which shows the header's loading indicator once the request is queued.
 * onResponse hides the indicator and closes the screen, while onErrorResponse hides it and lets
 * ErrorPresenter report the failure. The queued request is kept so onDestroy can cancel it if the
 * screen goes away first.
 */
package com.aldano.everywhererun.profile.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.User;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.header.HeaderBasic;

import java.util.Locale;

/**
 * Sign-up screen opened by {@link LoginWithEmail}: sends the new account to users/registration
 * and returns RESULT_OK once the server accepts it. The server checks every field.
 */
public class Register extends U4fitActivity implements Response.Listener<String>, Response.ErrorListener
{
	/**
	 * Set in onCreate and used by setProgress, so setProgress must not run before onCreate.
	 */
	private HeaderBasic header;

	/**
	 * Holds the request last queued by register(); it stays null until a request has been built.
	 */
	private Request<?> request;

	/**
	 * Both branches anchor the indicator to the register button inside the root layout, so show
	 * and hide act on the same view.
	 */
	private void setProgress(boolean show)
	{
		ViewGroup root = findViewById(R.id.registerLayoutRoot);

		if (show)
		{
			header.showLoadingIndicator(this, root, R.id.btnRegister);
		}
		else
		{
			header.hideLoadingIndicator(this, root, R.id.btnRegister);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);

		header = findViewById(R.id.header);
		header.setTitle(getString(R.string.register_title));
		// Back returns RESULT_CANCELED, so the caller can tell it apart from a completed sign-up.
		header.setBackButtonListener(view -> {
			setResult(Activity.RESULT_CANCELED);

			finish();
		});

		findViewById(R.id.btnRegister).setOnClickListener(view -> register());
	}

	private String text(int id)
	{
		// The id must name an EditText in this layout, or the cast throws.
		return ((EditText)findViewById(id)).getText().toString().trim();
	}

	void register()
	{
		User user = new User();
		user.setUserFullname(text(R.id.edtRegisterFullname));
		user.setUserEmail(text(R.id.edtRegisterMail));
		user.setUserConsent(((CheckBox)findViewById(R.id.cbRegisterConsent)).isChecked());
		// The language comes from the device's default locale at the moment of the click.
		user.setUserLanguage(AppUtils.getLocaleCode(Locale.getDefault()));
		user.setUserIsTrainer(false);

		try
		{
			// Unlike the name and the mail, the password is not trimmed, so leading or trailing
			// spaces go into the hash.
			String password = ((EditText)findViewById(R.id.edtRegisterPassword)).getText().toString();

			// Sent hashed as at login; an empty password stays empty so the server can refuse it.
			user.setUserPassword(password.isEmpty() ? "" : LoginUtils.sha256Hex(password));

			request = MainApplication.getInstance().getRequestManager().register(user, "application/vnd.ews.v1.5+json",
					AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(), this, this);

			// The indicator appears only after the request was built; an exception before this
			// point leaves the form untouched and shows the generic error toast instead.
			setProgress(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			ToastHelper.showToast(this, R.string.error);
		}
	}

	@Override
	public void onResponse(String response)
	{
		setProgress(false);

		setResult(Activity.RESULT_OK);

		finish();
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		setProgress(false);

		new ErrorPresenter(this).handleError(error, null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Null when the button was never pressed or the request could not be built.
		if (null != request)
		{
			request.cancel();
		}
	}
}
