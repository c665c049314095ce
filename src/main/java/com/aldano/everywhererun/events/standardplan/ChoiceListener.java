package com.aldano.everywhererun.events.standardplan;

/**
 * Implemented by the activity hosting the standard-plan fragments: receives the completed choice.
 */
interface ChoiceListener {

    /**
     * Called once the user has completed the choice.
     */
    void onChoice(UserChoice userChoice);
}
