/*
 * Shows a read-only summary of the questionnaire answers saved in shared preferences. When the
 * host activity is created, the stored JSON is parsed into InternalWizardData and turned by
 * SummaryUtils into a SummaryData. Its list of title/value pairs is then bound to the list view
 * through SummaryAdapter. The built user request is only logged here. When no request is stored,
 * an error toast is shown and the activity is finished.
 */
package com.aldano.everywhererun.remotetrainer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.remotetrainer.questionnaire.InternalWizardData;
import com.aldano.everywhererun.remotetrainer.questionnaire.SummaryData;
import com.aldano.everywhererun.remotetrainer.questionnaire.SummaryText;
import com.aldano.everywhererun.remotetrainer.questionnaire.SummaryUtils;
import com.aldano.everywhererun.remotetrainer.questionnaire.WSWizardData;
import com.aldano.miscellaneouswidgets.rowview.RowView;

import java.util.List;

public class RequestSummaryFragment extends ListFragment
{
	/**
	 * Each row reuses the recycled view when one is passed in and otherwise inflates
	 * rt_summary_row. The row must contain a RowView with id rowView, which receives the item's
	 * title and value.
	 */
	private class SummaryAdapter extends ArrayAdapter<SummaryText>
	{
		public SummaryAdapter(Context context, int textViewResourceId, List<SummaryText> summaryTextList)
		{
			super(context, textViewResourceId, summaryTextList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(appContext).inflate(R.layout.rt_summary_row, parent, false);
			}

			RowView rowView = convertView.findViewById(R.id.rowView);

			SummaryText summaryText = getItem(position);
			rowView.setTitleText(summaryText.getItemTitle());
			rowView.setValueText(summaryText.getItemValue());

			return convertView;
		}
	}

	private static final String TAG = RequestSummaryFragment.class.getSimpleName();
	private final ObjectMapper mapper = new ObjectMapper();
	private Context appContext;
	private Activity activity;

	/**
	 * Reads the JSON saved under USER_REQUEST_DATA_PREF_KEY. An absent or empty value throws, and
	 * the caller treats that as fatal. A value that fails to parse is only logged and yields null,
	 * which is then handed on to SummaryUtils.
	 */
	private InternalWizardData readWizardData() throws Exception
	{
		InternalWizardData internalWizardData = null;

		SharedPreferences sp = activity.getSharedPreferences("WIZARD_DATA_PREF", Context.MODE_PRIVATE);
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

	public static RequestSummaryFragment newInstance()
	{
		RequestSummaryFragment requestSummaryFragment = new RequestSummaryFragment();
		return requestSummaryFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// This must be set before the failure path and the adapter below, because both use it.
		appContext = MainApplication.getInstance().getApplicationContext();

		// readWizardData reads preferences through this field, so it must be assigned before that
		// call.
		activity = getActivity();

		InternalWizardData internalWizardData = null;

		try
		{
			internalWizardData = readWizardData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "Fatal error there is not a request !!!");
			Toast.makeText(appContext, R.string.error, Toast.LENGTH_LONG).show();
			getActivity().finish();
			// Returning here skips the list setup, since there is no data to summarise.
			return;
		}

		SummaryData summaryData = SummaryUtils.getSummaryData(appContext, internalWizardData);

		WSWizardData userRequest = summaryData.getUserRequest();
		Log.i(TAG, userRequest.toString());

		// By onActivityCreated the fragment's view is attached, so the list inflated in
		// onCreateView can be found through the activity.
		ListView listView = activity.findViewById(android.R.id.list);

		listView.setAdapter(new SummaryAdapter(appContext, R.layout.rt_choose_level_row, summaryData.getSummaryTextList()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.rt_remote_sendrequest_to_trainer_list, container, false);

		return view;
	}
}
