package com.aldano.everywhererun.whatsnew;

/**
 * This interface abstracts the process in order to check
 * if a new release occurred.
 */

interface VersionCheck {

    /**
     * @return true if a new release occurred, otherwise false
     */
    boolean isNewVersion();

}
