package com.aldano.everywhererun.whatsnew;

/**
 * This class holds an implementation of the {@link VersionCheck} interface
 * and delegates the version check to it.
 */

class VersionCheckHolder {

    /**
     * All checks are delegated, so the holder behaves exactly as the VersionCheck it was given.
     */
    private VersionCheck check;

    public VersionCheckHolder(VersionCheck check) {
        this.check = check;
    }

    public boolean isNewVersion() {
        return check.isNewVersion();
    }

}
