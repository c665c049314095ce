/*
 * Shows one remote trainer's details, read entirely from the launching intent's extras under the
 * KEY_PARAM constants, and drives the buy flow. For an isFidalTrainer with a non-empty session and
 * a stored user, buy first sends a getRunCard request through the application's request manager,
 * kept in pendingRequest so back navigation and onDestroy can cancel it and dismiss the progress
 * dialog. Successful paths end in openQuestionnaire: directly, after the run card response, or via
 * onActivityResult after a run card registration or login. openQuestionnaire forwards the trainer
 * identifier, product id and fidal flag to QuestionnaireMain unless a login must be started first.
 */
package com.aldano.everywhererun.remotetrainer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telnonor.trainerws.json.pojos.RunCard;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.User;
import com.aldano.everywhererun.dialog.ProgressDialogFragment;
import com.aldano.everywhererun.fidal.RegisterRunCard;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.profile.login.LoginUtils;
import com.aldano.everywhererun.remotetrainer.questionnaire.QuestionnaireMain;

import app.model.ErrorCode;

public class RemoteTrainerDetails extends U4fitActivity  {

	private HeaderBasic            header;
	private Button                 buyButton;
	/**
	 * When true, both the back key and the header back button relaunch Main instead of simply
	 * leaving this screen.
	 */
	private boolean                backToHome;
	private boolean				   isFidalTrainer;
	/**
	 * Last run card request sent. It is not cleared when a response arrives, so cancelRequest may
	 * also run after completion.
	 */
	private Request<?> pendingRequest;

	private final ImageLoader imageLoader = MainApplication.getInstance().getImageLoader();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rt_remote_trainer_details);

		// Precondition: the launching intent carries extras, since b is dereferenced below without
		// a null check.
		Bundle b = getIntent().getExtras();

		// The detail event is logged only on first creation, not when the activity is recreated
		// from saved state. The busy flag is sent as the string "true" or "false".
		if (savedInstanceState == null) {
			Bundle eventParams = new Bundle();
			eventParams.putString(FacebookEventLogger.EventParam.EVENT_PARAM_SELECTED_TRAINER.name(),
			        b.getString(KEY_PARAM_REMOTE_TRAINER_NAME));
			eventParams.putString(FacebookEventLogger.EventParam.EVENT_PARAM_SELECTED_TRAINER_IS_BUSY.name(),
			        String.valueOf(b.getBoolean(KEY_PARAM_REMOTE_TRAINER_IS_BUSY)));

			FacebookEventLogger
					.logEventWithParams(FacebookEventLogger.EventName.EVENT_NAME_TRAINER_DETAIL, eventParams, this);
		}

		NetworkImageView pernsonalTrainerImage = findViewById(R.id.imgPersonalTrainer);
		TextView         pernsonalTrainerName  = findViewById(R.id.namePersonalTrainer);
		TextView         personalTrainerSlogan = findViewById(R.id.sloganPersonalTrainer);
		TextView         description           = findViewById(R.id.descriptionPersonalTrainer);
		TextView         userMsg               = findViewById(R.id.tvUserMsg);
		ImageView        fidalLogoImg  		   = findViewById(R.id.fidalLogoImage);

		View     viewToModifyColor  = findViewById(R.id.firstViewDivider);
		View     viewToModifyColor1 = findViewById(R.id.secondViewDivider);

		LinearLayout mainLayout    = findViewById(R.id.main);

		TextView     fullPrice   = findViewById(R.id.tvFullPrice);
		TextView     actualPrice = findViewById(R.id.tvActualPrice);
		RelativeLayout priceRelLayout = findViewById(R.id.priceRelLayout);

		buyButton = findViewById(R.id.btnBuyFromTrainer);
		buyButton.setOnClickListener(buyClickListener);

		isFidalTrainer = b.getBoolean(KEY_PARAM_REMOTE_TRAINER_IS_FIDAL);
		boolean isFidalTrainerBusy  = b.getBoolean(KEY_PARAM_REMOTE_TRAINER_IS_BUSY);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth  = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Uses raw pixel sizes in the current orientation: 320x480 counts as small, but the same
		// device in landscape reports 480x320 and does not.
		boolean isSmallScreen = (screenWidth <= 320 && screenHeight <= 480);

		String actualTrainerPrice = b.getString(KEY_PARAM_REMOTE_TRAINER_ACTUAL_PRICE);
		String fullTrainerPrice   = b.getString(KEY_PARAM_REMOTE_TRAINER_FULL_PRICE);

		// Each price is shown only when its extra is present and the trainer is not busy, so a
		// busy trainer hides both.
		if(actualTrainerPrice != null && !isFidalTrainerBusy) {
			actualPrice.setVisibility(View.VISIBLE);
			actualPrice.setText(actualTrainerPrice);
		} else {
			actualPrice.setVisibility(View.GONE);
		}

		if(fullTrainerPrice != null && !isFidalTrainerBusy) {
			fullPrice.setVisibility(View.VISIBLE);
			fullPrice.setText(fullTrainerPrice);
		} else {
			fullPrice.setVisibility(View.GONE);
		}

		if (isFidalTrainer) {
			fidalLogoImg.setVisibility(View.VISIBLE);

			int whiteColor = ContextCompat.getColor(this, R.color.white);

			pernsonalTrainerName.setTextColor(whiteColor);
			viewToModifyColor.setBackgroundColor(whiteColor);
			viewToModifyColor1.setBackgroundColor(whiteColor);
			personalTrainerSlogan.setTextColor(whiteColor);
			description.setTextColor(whiteColor);
			userMsg.setTextColor(whiteColor);

			mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.light_blue_trainer_fidal));

			actualPrice.setTextColor(whiteColor);
			fullPrice.setTextColor(whiteColor);

			// Overrides the price visibility chosen above: on small screens a fidal trainer shows
			// no prices even when they were supplied.
			if (isSmallScreen) {

				actualPrice.setVisibility(View.GONE);
				fullPrice.setVisibility(View.GONE);

			}
		} else {

			// Non-fidal trainers anchor the price block to the right of the logo view; this branch
			// leaves the logo's visibility as the layout sets it.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) priceRelLayout.getLayoutParams();
			layoutParams.addRule(RelativeLayout.RIGHT_OF, fidalLogoImg.getId());
			priceRelLayout.setLayoutParams(layoutParams);
		}

		// A busy trainer gets a disabled, relabelled buy button, so buyClickListener cannot run.
		if (isFidalTrainerBusy) {
			buyButton.setText(R.string.rt_requestBusyTrainer);
			buyButton.setEnabled(false);
		}
		
		pernsonalTrainerImage.setImageUrl(b.getString(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_IMAGE_URL), imageLoader);
		pernsonalTrainerName.setText(b.getString(KEY_PARAM_REMOTE_TRAINER_NAME));
		personalTrainerSlogan.setText(b.getString(KEY_PARAM_REMOTE_TRAINER_SLOGAN));
		// The description is parsed as HTML, and LinkMovementMethod makes its links tappable.
		description.setText(AppUtils.fromHtml(b.getString(KEY_PARAM_REMOTE_TRAINER_DESCRIPTION)));
		description.setMovementMethod(LinkMovementMethod.getInstance());

		// In the business-pro flavor without price permission, the price block becomes INVISIBLE
		// (keeping its space), and the second divider and user message are removed. Otherwise the
		// message is HTML built with the trainer name.
		if (AppFlavor.isBusinessPro() && !b.getBoolean(KEY_PARAM_REMOTE_TRAINER_CAN_SHOW_PRICE)) {
			priceRelLayout.setVisibility(View.INVISIBLE);
			viewToModifyColor1.setVisibility(View.GONE);
			userMsg.setVisibility(View.GONE);
		} else {
			userMsg.setText(Html.fromHtml(getString(R.string.rt_trainer_details_user_msg, b.getString(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_NAME))));
			userMsg.setMovementMethod(LinkMovementMethod.getInstance());
		}

		setHeader();

		backToHome = b.getBoolean(KEY_PARAM_BACK_TO_HOME);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops Volley from delivering the run card response to listeners of a
		// destroyed activity.
		cancelRequest();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back key: always cancels the request; with backToHome it launches Main and consumes
			// the key, otherwise default handling runs.
			case KeyEvent.KEYCODE_BACK: {
				cancelRequest();
				if(backToHome){
					Main.launchMain(this);
					return true;
				}
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing until a run card request has been sent; afterwards it cancels it and dismisses
	 * the progress dialog.
	 */
	private void cancelRequest() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
			dismissProgressDialog();
		}
	}

	private void setHeader() {
		String name = getIntent().getStringExtra(KEY_PARAM_REMOTE_TRAINER_NAME);
		
		header = findViewById(R.id.header);
		header.setTitle(name);

		header.setBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancelRequest();
			    if(backToHome){
			    	Main.launchMain(RemoteTrainerDetails.this);
			    } else {
				    finish();
			    }

			}
		});
	}

	private View.OnClickListener buyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only fidal trainers go through the run card check. An empty session or no stored
			// user skips it and opens the questionnaire directly.
			if (isFidalTrainer) {
				String sessionId = MainApplication.getInstance()
						.getSessionId();

				if (!TextUtils.isEmpty(sessionId)) {
					User user = null;
					TracksDbAdapter dbAdapter = new TracksDbAdapter();
					// A database failure shows an error toast but leaves user null, so the flow
					// still falls through to openQuestionnaire.
					try {
						dbAdapter.open();
						user = dbAdapter.getUser();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(
								RemoteTrainerDetails.this,
								RemoteTrainerDetails.this
										.getString(R.string.error), Toast.LENGTH_LONG)
								.show();
					}

					if (user != null) {
						try {
							// The dialog is shown before sending so either listener can dismiss
							// it. The return keeps the questionnaire closed until the response
							// arrives.
							showProgressDialog();
							pendingRequest = MainApplication
									.getInstance()
									.getRequestManager()
									.getRunCard(sessionId,
											"application/vnd.ews.v1.5+json",
											AppFlavor.getCurrentFlavorName(),
											BusinessUtils.getClientCode(),
											runCardListener, runCardErrorListener);
							return;
						} catch (Exception e) {
							e.printStackTrace();

							dismissProgressDialog();
							Toast.makeText(RemoteTrainerDetails.this,
									getString(R.string.error),
									Toast.LENGTH_LONG).show();
							return;
						}
					}
				}

			}

			openQuestionnaire();
		}
	};

	/**
	 * On success the local user is marked with fidal state true; a database failure is only
	 * printed and the questionnaire still opens.
	 */
	private Response.Listener<RunCard> runCardListener = new Response.Listener<RunCard>() {
		@Override
		public void onResponse(RunCard response) {
			dismissProgressDialog();
			TracksDbAdapter dbAdapter = new TracksDbAdapter();
			try {
				dbAdapter.open();
				dbAdapter.updateUserFidalState(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			openQuestionnaire();
		}
	};

	/**
	 * RUNCARD_EXPIRED and USER_MUST_BE_FIDAL start RegisterRunCard with different actions under
	 * REQUEST_CODE_REGISTER_RUNCARD, whose result returns to onActivityResult. Any other error
	 * code still opens the questionnaire.
	 */
	private Response.ErrorListener runCardErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgressDialog();

			ErrorCode errorCode = ErrorCode.fromError(error);
			if (errorCode == ErrorCode.RUNCARD_EXPIRED) {
				RegisterRunCard.start(RemoteTrainerDetails.this,
						"ACTION_REGISTER_RUNCARD_ON_EXPIRED_ERROR",
						REQUEST_CODE_REGISTER_RUNCARD);
			} else if (errorCode == ErrorCode.USER_MUST_BE_FIDAL) {
				RegisterRunCard.start(RemoteTrainerDetails.this,
						"ACTION_REGISTER_RUNCARD_ON_FIDAL_TRAINER",
						REQUEST_CODE_REGISTER_RUNCARD);
			} else {
				openQuestionnaire();
			}
		}
	};

	/**
	 * When startLogin returns true the questionnaire is deferred; a later RESULT_OK under
	 * REQUEST_CODE_LOGIN calls this method again.
	 */
	private void openQuestionnaire() {
		if (!LoginUtils.startLogin(RemoteTrainerDetails.this,
				REQUEST_CODE_LOGIN,
				"ACTION_LOGIN_REQUIRED_TO_CONTINUE")) {

			Intent intent = new Intent(RemoteTrainerDetails.this,
					QuestionnaireMain.class);
			// Copies values from the original extras; a missing key yields 0 for the longs and
			// false for the boolean.
			Bundle b = getIntent().getExtras();
			intent.putExtra(
					KEY_PARAM_REMOTE_TRAINER_IDENTIFIER,
					b.getLong(KEY_PARAM_REMOTE_TRAINER_IDENTIFIER));
			intent.putExtra(
					KEY_PARAM_REMOTE_TRAINER_PRODUCT_ID,
					b.getLong(KEY_PARAM_REMOTE_TRAINER_PRODUCT_ID));
			intent.putExtra(
					KEY_PARAM_REMOTE_TRAINER_IS_FIDAL,
					b.getBoolean(KEY_PARAM_REMOTE_TRAINER_IS_FIDAL));
			startActivity(intent);
		}
	}

	private void showProgressDialog() {
		FragmentManager fm = getSupportFragmentManager();
		// The tag lookup keeps repeated taps from stacking a second progress dialog.
		Fragment        df = fm.findFragmentByTag("PROGRESS_DIALOG_TAG");
		if (df != null) {
			// A progress dialog is already in progress!
			return;
		}

		ProgressDialogFragment.newInstance(
				-1, getString(R.string.fidal_refresh_info_in_progress_message), false)
				.show(fm, "PROGRESS_DIALOG_TAG");
	}

	private void dismissProgressDialog() {
		// Any exception, such as dismissing after the activity state was saved, is only printed so
		// the callback can continue.
		try {
			FragmentManager fm = getSupportFragmentManager();
			DialogFragment df = (DialogFragment) fm.findFragmentByTag("PROGRESS_DIALOG_TAG");
			if (df != null) {
				df.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Registration: RESULT_OK continues to the questionnaire, and any other result explains
		// that run card values are required. Login only continues on RESULT_OK, and a cancelled
		// login does nothing.
		if (requestCode == REQUEST_CODE_REGISTER_RUNCARD) {
			if (resultCode == RESULT_OK) {
				// open questionnaire
				openQuestionnaire();
			} else {
				Toast.makeText(this,
						getString(R.string.fidal_error_runcard_values_required_message),
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			// open questionnaire
			openQuestionnaire();
		}
	}
	
	// keys to retrieve data to be viewed in the details screen
	public static final String KEY_PARAM_REMOTE_TRAINER_IDENTIFIER     = "REMOTE_TRAINER_IDENTIFIER";
	public static final String KEY_PARAM_REMOTE_TRAINER_PRODUCT_ID     = "REMOTE_TRAINER_PRODUCT_ID";
	public static final String KEY_PARAM_REMOTE_TRAINER_IMAGE_URL      = "REMOTE_TRAINER_IMAGE_URL";
	public static final String KEY_PARAM_REMOTE_TRAINER_NAME           = "REMOTE_TRAINER_NAME";
	public static final String KEY_PARAM_REMOTE_TRAINER_SLOGAN         = "REMOTE_TRAINER_SLOGAN";
	public static final String KEY_PARAM_REMOTE_TRAINER_DESCRIPTION    = "REMOTE_TRAINER_DESCRIPTION";
	public static final String KEY_PARAM_REMOTE_TRAINER_ACTUAL_PRICE   = "REMOTE_TRAINER_ACTUAL_PRICE";
	public static final String KEY_PARAM_REMOTE_TRAINER_FULL_PRICE     = "REMOTE_TRAINER_FULL_PRICE";
	public static final String KEY_PARAM_REMOTE_TRAINER_IS_BUSY        = "REMOTE_TRAINER_IS_BUSY";
	public static final String KEY_PARAM_REMOTE_TRAINER_IS_FIDAL       = "REMOTE_TRAINER_IS_FIDAL";
	public static final String KEY_PARAM_REMOTE_TRAINER_CAN_SHOW_PRICE = "REMOTE_TRAINER_CAN_SHOW_PRICE";

	public static final String KEY_PARAM_BACK_TO_HOME = "KEY_PARAM_BACK_TO_HOME";

	/**
	 * These request codes tell onActivityResult which of the two started flows has returned.
	 */
	private static final int REQUEST_CODE_REGISTER_RUNCARD = 100;
	private static final int REQUEST_CODE_LOGIN            = 200;
}
