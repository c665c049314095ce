/*
 * Shows the target types from TargetTypeList as a list and opens a TargetWorkoutFragment for the
 * chosen one. onCreateView inflates the layout, onActivityCreated fills the list through
 * TargetTypeAdapter and routes taps to onListItemClick, and onStart sets the shared header. A tap
 * replaces the set-target container and adds the change to the back stack, so Back returns to this
 * list.
 */
package com.aldano.everywhererun.settarget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.header.HeaderBasic;

/**
 * A fragment representing a list of target types.
 */
public class TargetTypeFragment extends ListFragment {

	public static TargetTypeFragment newInstance() {
		TargetTypeFragment fragment= new TargetTypeFragment();
		return fragment;
	}
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public TargetTypeFragment() {
	}
	
	/**
	 * The header belongs to the activity layout, so this needs an attached fragment; running it
	 * from onStart resets the title and clears header buttons each time the list becomes visible
	 * again.
	 */
	private void setHeader() {
		HeaderBasic header= getActivity().findViewById(R.id.header);
		header.setTitle(getString(R.string.set_target));
		header.removeAllButtons();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity parentActivity= getActivity();
		
		TargetOption[] traitTypes = TargetTypeList.buildTargetTypes(parentActivity);

		// Set the adapter
		ListView listView = parentActivity.findViewById(android.R.id.list);
		listView.setAdapter(new TargetTypeAdapter(parentActivity, R.layout.st_target_type_row,
				traitTypes));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TargetTypeFragment.this.onListItemClick((ListView) parent, view, position, id);
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.st_target_type_choice, container, false);
        return view;
	}

	private class TargetTypeAdapter extends ArrayAdapter<TargetOption>
   {

      public TargetTypeAdapter(Context context, int textViewResourceId, TargetOption[] objects)
      {
         super(context, textViewResourceId, objects);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         // Reuses a recycled row when one is given; otherwise it inflates a new row without
         // attaching it to a parent.
         View v = convertView;
         if(v == null)
         {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.st_target_type_row, null);
         }
         TextView title = v.findViewById(R.id.title);
         TextView description = v.findViewById(R.id.description);
         TextView type = v.findViewById(R.id.type);
         title.setText(getItem(position).getTitle());
         description.setText(getItem(position).getDescription());
         type.setText(getItem(position).getType());
         return v;
      }
   }

	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
		try {
			// position is also the index into the order built by TargetTypeList, and it is passed
			// on with the title.
			TargetOption targetOption = (TargetOption) l.getAdapter().getItem(position);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.setTargetFragmentContainer,
					TargetWorkoutFragment.newInstance(targetOption.getTitle(), position));
			// A null name is enough because the entry is only popped by Back.
			transaction.addToBackStack((String) null);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(view.getContext(), R.string.error,
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setHeader();
	}


	
}
