/*
 * Shows the fitness-level step of the questionnaire as a list of rows built by
 * RemoteTrainerProvider, and stores the level the user taps in the wizard data shared by the
 * hosting QuestionnaireMain activity. onCreate logs a view event, onActivityCreated builds the
 * adapter and click listener, and onStart sets the header. Each tap goes through onListItemClick
 * to sendLevelChoice, which writes the level and notifies the activity, and then a selection event
 * is logged. The host must be a QuestionnaireMain, because the data exchange casts to it.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.content.Context;
import android.os.Bundle;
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
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.UserLevel;

public class ChooseLevelList extends ListFragment {
    private final static String LOG_TAG = ChooseLevelList.class.getSimpleName();

    /**
     * Renders each ChooseLevelItem with the rt_choose_level_row layout, using the enclosing
     * fragment's activity for inflation, so it only works while the fragment is attached.
     */
    private class LevelChoiceAdapter extends ArrayAdapter<ChooseLevelItem> {

        /**
         * Builds the adapter
         *
         * @param context Context
         */
        public LevelChoiceAdapter(Context context, int textViewResourceId,
                                  ChooseLevelItem[] objects) {

            super(context, textViewResourceId, objects);
        }

        /**
         * Build the view of each row in the list
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is and only its image and texts are overwritten, so
            // every row must use the same layout with the imgView, categoryLevel and
            // categoryLevelDesc views.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.rt_choose_level_row, null);
            }

            ImageView img = ((ImageView) row.findViewById(R.id.imgView));
            TextView textCategory = row.findViewById(R.id.categoryLevel);
            TextView textDescription = row.findViewById(R.id.categoryLevelDesc);

            img.setImageDrawable(getItem(position).getimage());
            textCategory.setText(getItem(position).getcategory());
            textDescription.setText(getItem(position).getdescription());
            return row;
        }
    }

    /**
     * Callback interface implemented by the hosting activity
     */
    public interface ChooseLevelListener {
        void onLevelChanged(InternalWizardData data);

        InternalWizardData getWizardData();
    }

    public static ChooseLevelList newInstance() {
        return new ChooseLevelList();
    }

    /**
     * Reads the shared wizard data from the activity on each call rather than caching it, sets the
     * requested level, and hands the same object back through onLevelChanged. A ClassCastException
     * from a host that is not a QuestionnaireMain reaches onListItemClick's catch.
     */
    private void sendLevelChoice(UserLevel choice) {
        QuestionnaireMain activity = (QuestionnaireMain) getActivity();
        InternalWizardData data = activity.getWizardData();
        data.setReqUserLevel(choice);
        // Send the reference of the updated choice to the container
        activity.onLevelChanged(data);
    }

    /**
     * Sets the header title and clears its buttons
     */
    private void setHeader() {
        // Called from onStart, so the title is applied again each time this step becomes visible,
        // and any buttons already in the header are removed.
        HeaderBasic header = getActivity().findViewById(R.id.header);
        header.setTitle(getString(R.string.rt_choose_level));
        header.removeAllButtons();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();

        // The list content comes from RemoteTrainerProvider. The layout id passed to the adapter
        // only matters for ArrayAdapter's default view, which getView replaces.
        ChooseLevelItem[] chooseLevelItems = RemoteTrainerProvider.getChooseLevelItem(activity);

        final ListView myList = getView().findViewById(android.R.id.list);
        LevelChoiceAdapter adapter = new LevelChoiceAdapter(activity,
                R.layout.rt_choose_level_row, chooseLevelItems);
        myList.setAdapter(adapter);
        // Clicks are routed to onListItemClick because the adapter is set on the ListView
        // directly rather than through setListAdapter.
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChooseLevelList.this.onListItemClick((ListView) parent, view, position, id);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is null only on a fresh creation, so restoring the fragment from
        // saved state does not log the view event a second time.
        if (savedInstanceState == null) {
            FacebookEventLogger.logEvent(
                    FacebookEventLogger.EventName.EVENT_NAME_USER_FITNESS_LEVEL,
                    getActivity()
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // rt_wizard_list must contain a ListView with id android.R.id.list, which
        // onActivityCreated looks up.
        return inflater.inflate(R.layout.rt_wizard_list, parent, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The level is stored before the selection is logged, so a failure while logging still leaves
     * the choice saved. Any exception is printed and reported with a generic error toast instead
     * of crashing the wizard.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            ListAdapter listAdapter = l.getAdapter();

            // Send the reference of the updated choice to the container
            ChooseLevelItem choosedItem = (ChooseLevelItem) listAdapter.getItem(position);

            sendLevelChoice((choosedItem.getUserLevelChoice()));


            Bundle params = new Bundle();
            // Both the key and the value are enum names; for example, tapping the BEGINNER row
            // sends the string "BEGINNER".
            params.putString(
                    FacebookEventLogger.EventParam.EVENT_PARAM_SELECTED_FITNESS_LEVEL.name(),
                    choosedItem.getUserLevelChoice().name()
            );
            FacebookEventLogger.logEventWithParams(
                    FacebookEventLogger.EventName.EVENT_NAME_USER_FITNESS_LEVEL_SELECTION,
                    params,
                    getActivity()
            );

        } catch (Exception e) {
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
