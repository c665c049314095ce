/*
 * Maps each main menu entry to the string resource of its title, which HeaderAdvanced uses to set
 * the header's title.
 */
package com.aldano.everywhererun.header;

import com.aldano.everywhererun.R;

/**
 * Entries of the app's main menu.
 */
public final class MainMenu {

    public enum MenuKey {
        HOME(R.string.main_menu_home);

        private final int titleResId;

        MenuKey(int titleResId) {
            this.titleResId = titleResId;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }

    private MainMenu() {}
}
