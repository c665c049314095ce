package com.aldano.everywhererun.guidedworkout;

import androidx.fragment.app.n;

/**
 * Fragments extending this are told when the category they show has been rebuilt.
 */
public abstract class CategoryFragment extends n {
	public abstract void onCategoryChanged(SchemeCategory category);
}
