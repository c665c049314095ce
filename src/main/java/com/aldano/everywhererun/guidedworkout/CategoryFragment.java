/*
 * Abstract fragment base whose subclasses react when the displayed scheme category changes.
 */
package com.aldano.everywhererun.guidedworkout;

import androidx.fragment.app.Fragment;

public abstract class CategoryFragment extends Fragment {
	public abstract void onCategoryChanged(SchemeCategory category);
}
