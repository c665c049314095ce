package com.aldano.everywhererun.profile.login;

/**
 * Progress control for login screens. The view ids passed in by implementers are the ones locked
 * while a request runs.
 */
interface LoginView {
    /**
     * Hides progress bar and unlocks child views
     */
    void hideProgress();

    /**
     * Shows progress bar and locks every child view
     */
    void showProgress();
}
