/*
 * Builds and sends the remote trainer request and keeps its outcome across activity recreation. On
 * creation the fragment is retained and calls sendRequest. sendRequest builds the request from the
 * arguments, either a renewal naming a trainer or the stored questionnaire, adds the user's
 * rounded total distance and hands it to the application's request manager. Results arrive through
 * successListener or errorListener, which store them and notify the host activity through
 * RequestCallback. getOrderDetail and getRequestStatus let a recreated host read those results
 * back.
 */
package com.aldano.everywhererun.remotetrainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.OrderDetail;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.remotetrainer.questionnaire.InternalWizardData;
import com.aldano.everywhererun.remotetrainer.questionnaire.SummaryUtils;
import com.aldano.everywhererun.remotetrainer.questionnaire.WSWizardData;

public class TrainerRequestFragment extends Fragment
{
	private static final String TAG = TrainerRequestFragment.class.getSimpleName();
	public static final String CLASS_NAME = TrainerRequestFragment.class.getSimpleName();

	private final ObjectMapper mapper = new ObjectMapper();

	public interface RequestCallback
	{
		void onOrderDetailLoaded(OrderDetail orderDetail);

		void onError();

		void onErrorResponse(VolleyError error);
	}

	private RequestCallback listener;
	private OrderDetail orderDetail;
	private VolleyError error;
	/**
	 * -1 before sending, 0 once sent, 1 for a local failure, 2 for a network error, and 3 when the
	 * order detail has arrived.
	 */
	private int requestStatus = -1;

	/**
	 * Converts the stored questionnaire into the web-service request. It throws when nothing is
	 * stored.
	 */
	private WSWizardData buildUserRequest() throws Exception
	{
		InternalWizardData internalWizardData = readWizardData();

		return SummaryUtils.getSummaryData(MainApplication.getContext(), internalWizardData).getUserRequest();
	}

	/**
	 * Throws when no questionnaire JSON is stored. JSON that cannot be parsed is logged and null
	 * is returned.
	 */
	private InternalWizardData readWizardData() throws Exception
	{
		InternalWizardData internalWizardData = null;

		final Context context = MainApplication.getContext();

		SharedPreferences sp = context.getSharedPreferences("WIZARD_DATA_PREF", Context.MODE_PRIVATE);

		String jdata = sp.getString("USER_REQUEST_DATA_PREF_KEY", "");

		if ("".equals(jdata))
		{
			throw new Exception();
		}
		else
		{
			try
			{
				internalWizardData = mapper.readValue(jdata, InternalWizardData.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, "Error during deserialization");
			}
		}

		return internalWizardData;
	}

	private WSWizardData buildRequestFromArguments() throws Exception
	{
		Bundle bundle = getArguments();

		// Missing arguments are reported to the host as a local error (status 1), and null is
		// returned.
		if (bundle == null)
		{
			if (listener != null)
			{
				requestStatus = 1;
				listener.onError();
			}

			return null;
		}

		final long trainerId = bundle.getLong("KEY_BUNDLE_TRAINER_ID");
		final boolean isARenew = bundle.getBoolean("KEY_BUNDLE_IS_A_RENEW");

		WSWizardData wsWizardData;

		// 1) Construct a Remote Trainer request WITH a specific trainer ID
		if (isARenew)
		{
			wsWizardData = new WSWizardData();
			wsWizardData.setReqTrainerId(trainerId);
		}
		else
		// 2) Construct a Remote Trainer request SOLELY based on questionnaire response
		{
			wsWizardData = buildUserRequest();
		}

		return wsWizardData;
	}

	/**
	 * Results are stored only while a host is attached. With listener null the response is dropped
	 * and the status stays unchanged.
	 */
	private Listener<OrderDetail> successListener = new Listener<OrderDetail>()
	{
		@Override
		public void onResponse(OrderDetail response)
		{
			if (listener != null)
			{
				orderDetail = response;
				requestStatus = 3;
				listener.onOrderDetailLoaded(response);
			}
		}
	};

	private ErrorListener errorListener = new ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			if (listener != null)
			{
				TrainerRequestFragment.this.error = error;
				requestStatus = 2;
				listener.onErrorResponse(error);
			}
		}
	};

	public OrderDetail getOrderDetail()
	{
		return orderDetail;
	}

	public int getRequestStatus()
	{
		return requestStatus;
	}

	public void sendRequest()
	{
		try
		{
			WSWizardData wsWizardData = buildRequestFromArguments();

			// The distance is optional. If the track database fails, totalKm stays null and the
			// request is still sent. Example: a total of 12.6 is rounded to 13 and sent as "13".
			String totalKm = null;

			try
			{
				TracksDbAdapter tracksDbAdapter = new TracksDbAdapter();
				tracksDbAdapter.open();
				totalKm = String.valueOf(Math.round(tracksDbAdapter.getUserTotalRealDistance()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			MainApplication mainApplication = MainApplication.getInstance();

			mainApplication.getRequestManager().sendTrainerRequest(wsWizardData, totalKm, mainApplication.getSessionId(), "application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(),
					BusinessUtils.getClientCode(), successListener, errorListener);

			// Reached only when building and handing over the request did not throw.
			requestStatus = 0;

			FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_REQUEST_SENT, MainApplication.getContext());
		}
		catch (Exception e)
		{
			// Failures while building the request, such as no stored questionnaire, become status
			// 1 and an onError call.
			e.printStackTrace();

			if (listener != null)
			{
				requestStatus = 1;
				listener.onError();
			}
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The host activity must implement RequestCallback, or this cast throws.
		listener = (RequestCallback)getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Because the fragment is retained, it and its stored result outlive configuration
		// changes. onCreate, and with it sendRequest, runs once per instance rather than on every
		// rotation.
		setRetainInstance(true);

		sendRequest();
	}

	public static TrainerRequestFragment newInstance(long trainerId, boolean isARenew)
	{
		Bundle args = new Bundle();
		args.putLong("KEY_BUNDLE_TRAINER_ID", trainerId);
		args.putBoolean("KEY_BUNDLE_IS_A_RENEW", isARenew);

		TrainerRequestFragment fragment = new TrainerRequestFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
