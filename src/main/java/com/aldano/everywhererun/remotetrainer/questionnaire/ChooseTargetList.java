/*
 * Shows the training-goal step of the questionnaire and records the TargetLevel the user taps in
 * the wizard data of the hosting QuestionnaireMain activity. The goals offered depend on the user
 * level already stored in that data, so this step relies on the level step having run first. The
 * fragment keeps a reference to the wizard data from onActivityCreated and replaces it with the
 * object returned by resetTargetWizardData whenever a different goal is picked. It asks the
 * activity to reset the target data again when it is destroyed.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.TargetLevel;

public class ChooseTargetList extends ListFragment {
    private final static String LOG_TAG = ChooseTargetList.class.getSimpleName();

    /**
     * Set in onActivityCreated and replaced after a reset. sendTargetChoice writes through this
     * reference, so it must point at the data the activity currently uses.
     */
    private InternalWizardData wizardData;

    private class TargetChoiceAdapter extends ArrayAdapter<ChooseTargetItem> {

        /**
         * Builds the adapter
         *
         * @param context Context
         */
        public TargetChoiceAdapter(Context context, int textViewResourceId,
                                   ChooseTargetItem[] objects) {

            super(context, textViewResourceId, objects);
        }

        /**
         * Build the view of each row in the list
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as is, with only the image and the optionTarget and
            // optionTargetDesc texts overwritten, so every row needs those views.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.rt_choose_target_row, null);
            }

            ImageView img = ((ImageView) row.findViewById(R.id.imgView));
            TextView textCategory = row.findViewById(R.id.optionTarget);
            TextView textDescription = row.findViewById(R.id.optionTargetDesc);

            img.setImageDrawable(getItem(position).getimage());
            textCategory.setText(getItem(position).getcategory());
            textDescription.setText(getItem(position).getdescription());
            return row;
        }
    }

    /**
     * Callback interface implemented by the hosting activity
     */
    public interface ChooseTargetListener {
        void onTargetChanged(InternalWizardData data);

        InternalWizardData getWizardData();

        InternalWizardData resetTargetWizardData();
    }

    /**
     * setRetainInstance(true) keeps this instance across configuration changes, so onCreate and
     * onDestroy do not run again when the activity is recreated. onActivityCreated does run again
     * and re-reads wizardData from the new activity.
     */
    public static ChooseTargetList newInstance() {
        ChooseTargetList chooseTargetList = new ChooseTargetList();
        chooseTargetList.setRetainInstance(true);
        return chooseTargetList;
    }

    /**
     * onListItemClick calls this only after any reset, so the target goes into the data that
     * remains afterwards, and onTargetChanged passes that same object to the activity.
     */
    private void sendTargetChoice(TargetLevel choice) {
        QuestionnaireMain activity = (QuestionnaireMain) getActivity();
        // Send the reference of the updated choice to the container
        wizardData.setReqTargetLevel(choice);
        activity.onTargetChanged(wizardData);
    }

    /**
     * Sets the header title and clears its buttons
     */
    private void setHeader() {
        HeaderBasic header = getActivity().findViewById(R.id.header);
        header.setTitle(getString(R.string.rt_choose_target));
        header.removeAllButtons();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();

        wizardData = (((QuestionnaireMain) getActivity()).getWizardData());

        // The user level stored by the previous step decides which goals RemoteTrainerProvider
        // supplies.
        ChooseTargetItem[] chooseTargetItems = RemoteTrainerProvider.getChooseTargetItem(activity, wizardData
                .getReqUserLevel());

        final ListView myList = getView().findViewById(android.R.id.list);
        TargetChoiceAdapter adapter = new TargetChoiceAdapter(activity,
                R.layout.rt_choose_target_row, chooseTargetItems);
        myList.setAdapter(adapter);
        // Clicks reach onListItemClick through this listener because the adapter is set on the
        // ListView directly.
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChooseTargetList.this.onListItemClick((ListView) parent, view, position, id);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the view event only on a fresh creation, not when the fragment is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            FacebookEventLogger.logEvent(
                    FacebookEventLogger.EventName.EVENT_NAME_USER_TARGET,
                    getActivity()
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rt_wizard_list, parent, false);
    }

    /**
     * Because the instance is retained, this runs when the fragment is actually removed rather
     * than on a configuration change, and the target-specific data is then cleared through the
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "resetAllWizardData()");
        ((QuestionnaireMain) getActivity()).resetTargetWizardData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        try {
            ListAdapter listAdapter = l.getAdapter();
            ChooseTargetItem choosedItem = (ChooseTargetItem) listAdapter.getItem(position);
            // If no target has been stored yet, oldTarget is null, equals returns false and a
            // reset happens. Tapping KEEP_FIT when KEEP_FIT is already stored skips the reset and
            // keeps the data collected for that goal.
            TargetLevel oldTarget = wizardData.getReqTargetLevel();
            // A different target invalidates the data collected for the previous one
            if (!choosedItem.getTargetLevelChoice().equals(oldTarget)) {
                Log.i(LOG_TAG, "RESET");
                wizardData = ((QuestionnaireMain) getActivity()).resetTargetWizardData();
            } else {
                Log.i(LOG_TAG, "NOT RESETTING");
            }

            // Runs after the reset decision so the new choice is written into the data object that
            // survives the reset.
            sendTargetChoice(choosedItem.getTargetLevelChoice());

            Bundle params = new Bundle();
            // Both the key and the value are enum names; for example, tapping the RACE row sends
            // the string "RACE".
            params.putString(
                    FacebookEventLogger.EventParam.EVENT_PARAM_SELECTED_TARGET.name(),
                    choosedItem.getTargetLevelChoice().name()
            );
            FacebookEventLogger.logEventWithParams(
                    FacebookEventLogger.EventName.EVENT_NAME_USER_TARGET_SELECTION,
                    params,
                    getActivity()
            );

        } catch (Exception e) {
            // Any failure, including a host that is not a QuestionnaireMain, is printed and shown
            // to the user as a generic error toast.
            e.printStackTrace();
            Toast.makeText(v.getContext(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setHeader();
    }
}
