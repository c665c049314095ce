/*
 * Loads the trainer list from the web service when the view is created and opens a detail screen
 * for the tapped row. onViewCreated queues a trainerList request with the session id and the
 * trainer key from the arguments. onResponse rebuilds the trainers list alongside a list of names,
 * so a row's position indexes the same Trainer in onListItemClick. The response's canShowPrices
 * flag is kept and forwarded with every tap. onDestroyView cancels the pending request, so Volley
 * delivers no callback after the view is gone.
 */
package com.aldano.everywhererun.remotetrainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.Trainer;
import com.telnonor.trainerws.json.pojos.TrainerList;
import com.telnonor.trainerws.json.pojos.TrainerOffer;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.errors.ErrorPresenter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * The trainers the web service offers (trainers?key=), one row each; a tap opens
 * {@link RemoteTrainerDetails} with the trainer's first offer.
 */
public class RemoteTrainerListFragment extends ListFragment implements Response.Listener<TrainerList>, Response.ErrorListener
{
	/**
	 * Read in onViewCreated and passed as the last parameter of trainerList.
	 */
	private static final String KEY_TRAINER_KEY = "KEY_PARAM_TRAINER_KEY";

	private static final String KEY_ACTION = "KEY_ACTION";

	/**
	 * Kept in the same order as the adapter's names, so row n maps to trainers.get(n).
	 */
	private final List<Trainer> trainers = new ArrayList<>();

	/**
	 * Taken from the last response; it is false until a response arrives.
	 */
	private boolean canShowPrices;

	private Request<?> request;

	public static RemoteTrainerListFragment newInstance(String trainerKey, String action)
	{
		RemoteTrainerListFragment fragment = new RemoteTrainerListFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TRAINER_KEY, trainerKey);
		args.putString(KEY_ACTION, action);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// A fragment created without newInstance has no arguments, so the key then goes out as
		// null.
		String trainerKey = getArguments() == null ? null : getArguments().getString(KEY_TRAINER_KEY);

		// The request is queued on every view creation, so returning from the back stack loads the
		// list again.
		request = MainApplication.getInstance().getRequestManager().trainerList(null, null,
				MainApplication.getInstance().getSessionId(), "application/vnd.ews.v1.5+json",
				AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(), this, this,
				null, trainerKey);
	}

	@Override
	public void onResponse(TrainerList response)
	{
		// Cleared first, so a second response replaces the rows instead of appending to them.
		trainers.clear();
		canShowPrices = response.isCanShowPrices();

		List<String> names = new ArrayList<>();
		// A null trainer list from the server yields an empty list, not an error.
		if (response.getTrainersOffers() != null)
		{
			for (Trainer trainer : response.getTrainersOffers())
			{
				trainers.add(trainer);
				names.add(trainer.getTrainerFullname());
			}
		}

		// A response can arrive after the fragment is detached; the data is then stored but no
		// adapter is set.
		if (getContext() != null)
		{
			setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		if (getContext() != null)
		{
			// In a ListFragment, setting an adapter ends the loading state, so an empty one shows
			// an empty list before the error is reported.
			setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>()));
			new ErrorPresenter(getContext()).handleError(error, null);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		Trainer trainer = trainers.get(position);
		// Only the first offer is used; a trainer with no offers sends product id 0 and null
		// prices.
		TrainerOffer offer = trainer.getOfferList() == null || trainer.getOfferList().isEmpty() ? null : trainer.getOfferList().get(0);

		Intent intent = new Intent(getActivity(), RemoteTrainerDetails.class);
		// A null user id becomes 0L, because unboxing null into the long extra would throw.
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_IDENTIFIER, trainer.getTrainerUserId() == null ? 0L : trainer.getTrainerUserId());
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_PRODUCT_ID, offer == null ? 0L : offer.getProductId());
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_IMAGE_URL, trainer.getTrainerPicture());
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_NAME, trainer.getTrainerFullname());
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_SLOGAN, trainer.getTrainerSlogan());
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_DESCRIPTION, trainer.getTrainerDescription());
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_ACTUAL_PRICE, offer == null ? null : formatPrice(offer.getPrice(), offer));
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_FULL_PRICE, offer == null ? null : formatPrice(offer.getFullPrice(), offer));
		// Boolean.TRUE.equals treats a null flag as not full.
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_IS_BUSY, Boolean.TRUE.equals(trainer.getTrainerIsFull()));
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_IS_FIDAL, trainer.getTrainerIsFidal());
		intent.putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_CAN_SHOW_PRICE, canShowPrices);
		startActivity(intent);
	}

	/**
	 * Formats in the default locale's currency style and returns null for a null price. The
	 * offer's currency enum name is taken as an ISO 4217 code, which Currency.getInstance rejects
	 * with IllegalArgumentException if it is unknown. For example, 29.90 with EUR in Locale.US
	 * gives "€29.90".
	 */
	private static String formatPrice(BigDecimal price, TrainerOffer offer)
	{
		if (price == null)
		{
			return null;
		}
		NumberFormat format = NumberFormat.getCurrencyInstance();
		if (offer.getCurrency() != null)
		{
			format.setCurrency(Currency.getInstance(offer.getCurrency().name()));
		}
		return format.format(price);
	}

	@Override
	public void onDestroyView()
	{
		// Cancels the request queued in onViewCreated, so onResponse and onErrorResponse do not
		// run without a view.
		super.onDestroyView();

		if (request != null)
		{
			request.cancel();
		}
	}
}
