/*
 * Receives the finished UserChoice; the summary and promo code fragments cast their Context to it.
 */
package com.aldano.everywhererun.events;

interface UserChoiceCallback {
    void onUserChoice(UserChoice userChoice);
}
