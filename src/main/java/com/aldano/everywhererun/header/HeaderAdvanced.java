package com.aldano.everywhererun.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The header of the main screen: no back button, its title taken from the main menu's entries.
 */
public class HeaderAdvanced extends HeaderBasic {

    public HeaderAdvanced(Context context) {
        this(context, null);
    }

    public HeaderAdvanced(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden here, so a screen using this header has no back button unless it shows the button
        // again.
        setBackButtonVisibility(View.GONE);
    }

    public void setTitleFromMenu(MainMenu.MenuKey key) {
        setTitle(getContext().getString(key.getTitleResId()));
    }
}
