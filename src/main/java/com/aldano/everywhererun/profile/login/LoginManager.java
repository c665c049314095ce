/*
 * Login entry screen: it shows a terms-and-privacy note, may host the Facebook login fragment, and
 * offers a button that opens the email login screen for a result. onCreate builds the views and
 * may add the fragment under a tag. updateLoginView runs on every onResume and looks up that tag
 * to hide the fragment when the stored login type is EMAIL. A recognised intent action becomes an
 * alert shown shortly after creation. The screen finishes with RESULT_OK only when the email
 * screen reports success, and the back paths set RESULT_CANCELED.
 */
package com.aldano.everywhererun.profile.login;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.toast.Toaster;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.social.facebook.FacebookUtils;

public class LoginManager extends U4fitActivity implements LoginView, LifecycleCallback
{
	private static final String TAG = LoginManager.class.getSimpleName();

	private HeaderBasic header;
	private RelativeLayout container;

	private Button loginWithEmailButton;
	private TextView policiesText;

	/**
	 * Shows a contextual message
	 */
	private void showActionMessage()
	{
		// The intent action, set by LoginUtils.startLogin or launchLogin, maps to one of four
		// message strings. A null or unknown action gives -1, and then no alert is shown.
		Intent intent = getIntent();

		if (null != intent)
		{
			/**
			 * Get the message to show from result / failed action
			 */
			final int actionCode = LoginUtils.getLoginMessage(intent.getAction());

			if (-1 != actionCode)
			{
				// Posted with a 300 ms delay on a Handler bound to the thread running onCreate,
				// and anchored to linLayoutAlertAnchor.
				new Handler().postDelayed(() -> showCrouton(actionCode, R.id.linLayoutAlertAnchor, LoginManager.this), 300);
			}
		}
	}

	/**
	 * Shows and initializes one or more views according to the login type
	 * currently in use
	 */
	private void updateLoginView()
	{
		// Called from onResume, so the views follow the login type stored in shared preferences
		// each time the screen comes back to the front; NONE leaves both options visible.
		LoginUtils.LoginType loginType = LoginUtils.getLoginType();

		switch (loginType)
		{
		case FACEBOOK:
			/**
			 * hide login with email button
			 */
			loginWithEmailButton.setVisibility(View.GONE);

			break;
		case EMAIL:
			/**
			 * Hide fragment containing 'Login With Facebook'
			 * button if available
			 */
			FragmentManager fragmentManager = getSupportFragmentManager();

			// This tag must match the one onCreate uses to add the fragment. When the fragment was
			// never added (trainer flavor or Facebook SDK unsupported), nothing is hidden.
			Fragment fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_LOGIN_WITH_FACEBOOK");

			if (null != fragment)
			{
				FragmentTransaction transaction = fragmentManager.beginTransaction();

				transaction.hide(fragment);

				transaction.commit();
			}

			break;
		case NONE:
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the login activity header title and back button behaviour
	 */
	private void setHeader()
	{
		header.setTitle(getString(R.string.login_manager_header_title));
		header.setBackButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentManager fragmentManager = getSupportFragmentManager();

				// Back first unwinds fragment back-stack entries and closes the activity only when
				// none remain; the cancelled result is set in both cases.
				if (fragmentManager.getBackStackEntryCount() != 0)
				{
					fragmentManager.popBackStack();
				}
				else
				{
					finish();
				}

				setResult(RESULT_CANCELED);
			}
		});
	}

	@Override
	public void hideProgress()
	{
		try
		{
			// Unlocks both login buttons inside the container. Any exception from the header is
			// printed and kept from propagating.
			header.hideLoadingIndicator(this, container, R.id.btnLoginWithEmail, R.id.btnLoginWithFacebook);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void showProgress()
	{
		try
		{
			// Locks the same two button ids that hideProgress unlocks, so the two lists must stay
			// matched.
			header.showLoadingIndicator(this, container, R.id.btnLoginWithEmail, R.id.btnLoginWithFacebook);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void loginWithEmail(View view)
	{
		// This request code must equal the one checked in onActivityResult, or a successful email
		// login will not close this screen.
		startActivityForResult(new Intent(this, LoginWithEmail.class), 4660);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK from the email screen is passed on; a cancelled email login leaves this
		// screen open so the user can choose again.
		if (4660 == requestCode && RESULT_OK == resultCode)
		{
			Log.i(TAG, "Successful login with email");

			setResult(RESULT_OK);

			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Sets the cancelled result before the default back handling finishes the activity.
		setResult(RESULT_CANCELED);

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_manager);

		// The trainer flavor replaces the login message and shows an extra HTML text whose links
		// LinkMovementMethod makes clickable.
		if (AppFlavor.isTrainer())
		{
			((TextView) findViewById(R.id.tvLoginMsg)).setText(R.string.trainer_app_login_msg);

			TextView tvTrainerAppSportsmanMsg = findViewById(R.id.tvTrainerAppSportsmanMsg);
			tvTrainerAppSportsmanMsg.setVisibility(View.VISIBLE);
			tvTrainerAppSportsmanMsg.setText(Html.fromHtml(getString(R.string.trainer_app_login_sportsmen_msg)));
			tvTrainerAppSportsmanMsg.setMovementMethod(LinkMovementMethod.getInstance());
		}

		header = findViewById(R.id.header);

		container = findViewById(R.id.loginManagerContainer);

		loginWithEmailButton = findViewById(R.id.btnLoginWithEmail);

		policiesText = findViewById(R.id.tvPolicies);

		/**
		 * Build the message linking the Terms Of Service
		 * and the Privacy policy
		 */
		Context context = MainApplication.getContext();

		String termsText = getString(R.string.login_manager_terms);

		String tosUrl = AppUtils.LegalDocument.TOS.getUrl(context);

		String privacyURL = AppUtils.LegalDocument.PRIVACY.getUrl(context);

		// The arguments come in privacy-then-terms order, so the first placeholder of
		// login_manager_terms takes the privacy URL and the second takes the terms URL.
		String html = String.format(termsText, privacyURL, tosUrl);

		policiesText.setText(Html.fromHtml(html));

		policiesText.setMovementMethod(LinkMovementMethod.getInstance());

		setHeader();

		/**
		 * When needed, show login with Facebook fragment
		 */
		if (null == savedInstanceState && FacebookUtils.isFacebookSDKSupported() && !AppFlavor.isTrainer())
		{
			FragmentManager fragmentManager = getSupportFragmentManager();

			FragmentTransaction transaction = fragmentManager.beginTransaction();

			Fragment fragment = FacebookLoginFragment.newInstance();

			transaction.add(R.id.facebookLoginFragment, fragment, "FRAGMENT_TAG_LOGIN_WITH_FACEBOOK");

			transaction.commit();
		}

		showActionMessage();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Removes any alert still queued or shown for this activity, including the
		// infinite-duration ones from showCrouton.
		Crouton.clearCroutonsForActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		updateLoginView();
	}

	/**
	 * Required by LifecycleCallback, which showCrouton registers on each alert; nothing needs to
	 * happen when an alert appears or is removed.
	 */
	@Override
	public void onDisplayed()
	{
	}

	@Override
	public void onRemoved()
	{
	}

	private void showCrouton(int message, int anchorId, FragmentActivity activity)
	{
		// Clearing first keeps a single alert at a time, because alerts use an infinite duration
		// and would otherwise stay queued.
		Crouton.clearCroutonsForActivity(activity);

		Crouton crouton = Toaster.makeAlertToast(message, anchorId, Toaster.ToastDuration.INFINITE_DURATION, activity);

		// makeAlertToast can return null, in which case nothing is shown.
		if (null != crouton)
		{
			crouton.setLifecycleCallback(this);

			crouton.show();
		}
	}
}
