package com.aldano.everywhererun.dialog;

/**
 * Optional enum type to specify the dialog type to be used.
 * Useful for creating the same dialog with a different amount of buttons.
 */
public enum ButtonType {
	/**
	 * Decides whether the second button is visible.
	 */
	ONE_BUTTON,
	TWO_BUTTONS
}
