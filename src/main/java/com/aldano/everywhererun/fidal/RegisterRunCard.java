/*
 * Shows a form for a run card number and birth date, checks that both are filled, and sends them
 * through the application's request manager with the session id and client details. This activity
 * is both the success and the error listener. A true response finishes with RESULT_OK, false or
 * null with RESULT_CANCELED, and an error is shown while the form stays open. The last request
 * sent is cancelled when the activity is destroyed.
 */
package com.aldano.everywhererun.fidal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.header.HeaderBasic;

import java.util.HashMap;
import java.util.Map;

/**
 * Run card form asked for by a FIDAL trainer: sends the card number and birth date to
 * fidal/runcard and returns RESULT_OK once the server stores it. Both fields are required.
 */
public class RegisterRunCard extends U4fitActivity implements Response.Listener<Boolean>, Response.ErrorListener
{
	/**
	 * Last request sent; Volley does not deliver a cancelled request's callbacks, so onDestroy's
	 * cancel keeps them from reaching a destroyed activity.
	 */
	private Request<?> request;

	public static void start(Activity activity, String action, int requestCode)
	{
		Intent intent = new Intent(activity, RegisterRunCard.class);
		if (action != null)
		{
			intent.setAction(action);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same as start, which already starts the activity for a result.
	 */
	public static void startForResult(Activity activity, String action, int requestCode)
	{
		start(activity, action, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fidal_register_runcard);

		HeaderBasic header = findViewById(R.id.header);
		header.setTitle(getString(R.string.social_fidal_runcard_title));
		header.setBackButtonListener(view -> {
			// Back in the header reports a cancel to the caller.
			setResult(RESULT_CANCELED);
			finish();
		});

		findViewById(R.id.btnRegisterRunCard).setOnClickListener(view -> send());
	}

	private void send()
	{
		String number = ((EditText)findViewById(R.id.edtRunCardNumber)).getText().toString().trim();
		String birthDate = ((EditText)findViewById(R.id.edtRunCardBirthDate)).getText().toString().trim();

		if (number.isEmpty() || birthDate.isEmpty())
		{
			ToastHelper.showToast(this, R.string.fidal_error_runcard_values_required_message);
			return;
		}

		Map<String, String> runCard = new HashMap<>();
		runCard.put("cardNumber", number);
		runCard.put("birthdate", birthDate);

		try
		{
			request = MainApplication.getInstance().getRequestManager().sendRunCard(runCard, MainApplication.getInstance().getSessionId(),
					"application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(), this, this);
		}
		catch (Exception e)
		{
			// Any exception while building or queuing the request shows a generic error toast and
			// leaves the form open.
			e.printStackTrace();
			ToastHelper.showToast(this, R.string.error);
		}
	}

	@Override
	public void onResponse(Boolean saved)
	{
		// Only Boolean.TRUE counts as stored.
		setResult(Boolean.TRUE.equals(saved) ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// No finish here, so the user can correct the fields and send again.
		new ErrorPresenter(this).handleError(error, null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (request != null)
		{
			request.cancel();
		}
	}
}
