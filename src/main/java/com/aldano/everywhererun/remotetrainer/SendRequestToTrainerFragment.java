/*
 * Displays the outcome of a trainer request that is performed elsewhere. The host activity drives
 * it through public methods and must implement SendRequestListener. The int requestStatus selects
 * what updateView draws: 0 shows the progress overlay, 1 hides it and offers a refresh button, and
 * 3 shows the trainer offer held in orderDetail. Clicks on the continue and write buttons, and on
 * the header's back and refresh buttons, are passed back to the host. hasSentMessage and
 * requestStatus survive recreation through the saved-state bundle, but orderDetail does not and
 * must be supplied again.
 */
package com.aldano.everywhererun.remotetrainer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.telnonor.trainerws.json.pojos.OrderDetail;
import com.telnonor.trainerws.json.pojos.TrainerOffer;
import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.remotetrainer.widgets.RemoteTrainerFrame;

public class SendRequestToTrainerFragment extends Fragment
{
	/**
	 * Callbacks the host activity implements. onActivityCreated casts the activity to this type,
	 * so a host without it fails with a ClassCastException.
	 */
	public interface SendRequestListener
	{
		public void onBackRequested();

		public void onRefreshRequested();

		public void onWriteMeRequested();

		public void onContinueRequested();
	}

	public static final String NAME = SendRequestToTrainerFragment.class.getSimpleName();

	/**
	 * Set by onMessageSent. When true, the loaded view shows the booking layout and the
	 * message-sent text instead of the default trainer message.
	 */
	private boolean hasSentMessage;
	private RemoteTrainerFrame trainerFrame;
	private HeaderBasic header;
	private RelativeLayout progressLayout;
	private LinearLayout continueLayout;
	private Activity activity;
	private SendRequestListener requestFragment;
	private TextView commercialMessageView;
	private LinearLayout bookAsSoonLayout;
	private TextView readyView;
	private LinearLayout writeToTrainerLayout;

	private final ImageLoader requestQueue = MainApplication.getInstance().getImageLoader();
	/**
	 * 0 means waiting, 1 means failed and 3 means the order detail is shown. Any other value makes
	 * updateView leave the views as they are.
	 */
	private int requestStatus = 0;
	private OrderDetail orderDetail;

	/**
	 * Both click listeners check requestFragment because it is only assigned in onActivityCreated.
	 */
	private final OnClickListener continueClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (requestFragment != null)
			{
				requestFragment.onContinueRequested();
			}
		}
	};

	private final OnClickListener writeMeClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (requestFragment != null)
			{
				requestFragment.onWriteMeRequested();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();
		requestFragment = (SendRequestListener)activity;

		// Receive the trainer's data from the arguments bundle

		Bundle bundle = getArguments();

		if (bundle != null)
		{
			long key = bundle.getLong("KEY_BUNDLE_TRAINER_ID");
			boolean isARenew = bundle.getBoolean("KEY_BUNDLE_IS_A_RENEW");

			// On recreation the saved values replace the defaults before the first redraw. For
			// example, a restored status 1 shows the refresh button again without a new request.
			if (savedInstanceState != null)
			{
				hasSentMessage = savedInstanceState.getBoolean("KEY_BUNDLE_USER_HAS_SENT_MESSAGE_TO_TRAINER");
				requestStatus = savedInstanceState.getInt("KEY_BUNDLE_REQUEST_STATUS");
			}

			// updateView uses the views found in onCreateView, which has already run at this point
			// in the lifecycle.
			updateView();
			setHeader();
		}
		else
		{
			// Without arguments the screen cannot be built, so the user sees an error, this
			// activity closes and the main screen is launched.
			Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
			activity.finish();
			Main.launchMain(activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.rt_remote_sendrequest_to_trainer_fragment, container, false);

		Button continueButton = view.findViewById(R.id.btnContinue);
		continueButton.setOnClickListener(continueClickListener);

		Button writeMeButton = view.findViewById(R.id.btnWriteMe);
		writeMeButton.setOnClickListener(writeMeClickListener);

		continueLayout = view.findViewById(R.id.layoutContinue);
		commercialMessageView = view.findViewById(R.id.tvCommercialMessage);
		readyView = view.findViewById(R.id.tvReady);

		MainApplication mainApplication = MainApplication.getInstance();

		trainerFrame = view.findViewById(R.id.remoteTrainerFrame);
		header = view.findViewById(R.id.header);
		progressLayout = view.findViewById(R.id.progressLayout);
		bookAsSoonLayout = view.findViewById(R.id.layoutBookServiceAsSoon);
		writeToTrainerLayout = view.findViewById(R.id.layoutWriteToTrainer);

		return view;
	}

	/**
	 * Called by the host when the request fails. Clearing orderDetail and switching to status 1
	 * hides the progress overlay and shows the refresh button.
	 */
	public void onError()
	{
		orderDetail = null;
		requestStatus = 1;
		updateView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putBoolean("KEY_BUNDLE_USER_HAS_SENT_MESSAGE_TO_TRAINER", hasSentMessage);
		outState.putInt("KEY_BUNDLE_REQUEST_STATUS", requestStatus);
	}

	public static SendRequestToTrainerFragment newInstance(long trainerId, boolean isARenew)
	{
		Bundle args = new Bundle();
		args.putBoolean("KEY_BUNDLE_IS_A_RENEW", isARenew);
		args.putLong("KEY_BUNDLE_TRAINER_ID", trainerId);

		SendRequestToTrainerFragment fragment = new SendRequestToTrainerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void onMessageSent()
	{
		hasSentMessage = true;
		updateView();
	}

	/**
	 * Changes the status only. The views change on the next updateView call or through
	 * showProgress.
	 */
	public void resetRequestStatus()
	{
		requestStatus = 0;
	}

	/**
	 * Stores the detail without redrawing. showOrderDetail, by contrast, also moves to status 3
	 * and redraws.
	 */
	public void setOrderDetail(OrderDetail orderDetail)
	{
		this.orderDetail = orderDetail;
	}

	public void showOrderDetail(OrderDetail orderDetail)
	{
		this.orderDetail = orderDetail;

		requestStatus = 3;
		updateView();
	}

	public void showProgress()
	{
		// Removing all header buttons also drops the refresh button that showRefreshHeader may
		// have added.
		header.removeAllButtons();
		progressLayout.setVisibility(View.VISIBLE);
	}

	private void setHeader()
	{
		header.setTitle("");

		header.setBackButtonListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (requestFragment != null)
				{
					requestFragment.onBackRequested();
				}
			}
		});
	}

	/**
	 * Replaces the header buttons with a single refresh button. A tap resets the status to 0,
	 * shows the progress overlay and asks the host to repeat the request.
	 */
	private void showRefreshHeader()
	{
		header.removeAllButtons();
		header.addImageButton(activity, R.drawable.header_refresh, new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				progressLayout.setVisibility(View.VISIBLE);
				if (requestFragment != null)
				{
					resetRequestStatus();
					showProgress();
					requestFragment.onRefreshRequested();
				}
			}
		});
	}

	private void updateView()
	{
		switch (requestStatus)
		{
			case 0:
				showProgress();
				break;
			case 1:
				progressLayout.setVisibility(View.GONE);
				showRefreshHeader();
				break;
			case 3:
				// Status 3 without an order detail leaves the screen unchanged.
				if (orderDetail != null)
				{
					continueLayout.setVisibility(View.VISIBLE);
					writeToTrainerLayout.setVisibility(View.VISIBLE);

					String trainerMessage = getString(R.string.rt_i_known_all);

					// Example: after onMessageSent, hasSentMessage is true. The ready text is then
					// hidden, the booking layout appears, and the trainer frame shows
					// rt_send_message_to_trainer_ok instead of rt_i_known_all.
					if (hasSentMessage)
					{
						bookAsSoonLayout.setVisibility(View.VISIBLE);
						readyView.setVisibility(View.GONE);
						trainerMessage = getString(R.string.rt_send_message_to_trainer_ok);
					}

					// The first product detail must be a TrainerOffer. An empty list or an element
					// of another type throws here.
					TrainerOffer trainerOffer = (TrainerOffer)orderDetail.getProductDetailsList().get(0);

					trainerFrame.setVisibility(View.VISIBLE);

					if (trainerOffer.isTrainerFidal())
					{
						trainerFrame.showFidalTrainer();
					}
					else
					{
						trainerFrame.showPersonalTrainer();
					}

					progressLayout.setVisibility(View.GONE);

					// Clears the header buttons, including any refresh button left from an earlier
					// failure.
					header.removeAllButtons();

					// The trainer photo is fetched only when the order has a social item and the
					// offer carries a non-empty URL. A failed load leaves the frame as it is.
					if (orderDetail.getSocialItem() != null)
					{
						final String imageUrl = trainerOffer.getTrainerImageUrl();

						if (!TextUtils.isEmpty(imageUrl))
						{
							requestQueue.get(imageUrl, new ImageListener()
							{
								@Override
								public void onResponse(ImageContainer response, boolean isImmediate)
								{
									// Volley's ImageLoader may call this first with isImmediate
									// true and a null bitmap while the image is still loading, and
									// then again once the bitmap arrives.
									trainerFrame.setPersonalTrainerVisible(true);
									trainerFrame.setPersonalTrainerImage(response.getBitmap());
								}

								@Override
								public void onErrorResponse(VolleyError error)
								{
								}
							});
						}
					}

					final TrainerOffer.ProductType remoteTrainerOfferType = trainerOffer.getType();
					final double orderAmount = orderDetail.getOrderAmountIva();
					final String commercialMessage = orderDetail.getCommercialMsg();

					trainerFrame.setTrainerMessage(trainerMessage);

					// An empty commercial message keeps the view's current text. Otherwise the
					// HTML markup is rendered as styled text.
					if (!TextUtils.isEmpty(commercialMessage))
					{
						commercialMessageView.setText(Html.fromHtml(commercialMessage));
					}
				}
		}
	}
}
