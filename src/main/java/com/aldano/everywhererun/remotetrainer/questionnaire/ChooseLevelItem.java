/*
 * Holds the data for one row of the fitness-level list. It pairs the UserLevel that a tap on the
 * row selects with the image, category title and description the row displays. ChooseLevelList's
 * adapter reads the display values through the protected getters, and its click handler reads the
 * level through getUserLevelChoice.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.graphics.drawable.Drawable;

import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.UserLevel;

public class ChooseLevelItem {
    /**
     * This is the only value written into the wizard data when the row is tapped; the other three
     * fields only change how the row looks.
     */
    private UserLevel userLevelChoice;
    private Drawable image;
    private String category;
    private String description;

    /**
     * Build the object
     */
    public ChooseLevelItem(UserLevel userLevelChoice, Drawable image, String category,
                           String description) {
        super();
        this.userLevelChoice = userLevelChoice;
        this.image = image;
        this.category = category;
        this.description = description;
    }

    public UserLevel getUserLevelChoice() {
        return userLevelChoice;
    }

    protected String getcategory() {
        return category;
    }

    protected String getdescription() {
        return description;
    }

    protected Drawable getimage() {
        return image;
    }

    public void setUserLevelChoice(UserLevel userLevelChoice) {
        this.userLevelChoice = userLevelChoice;
    }

    protected void setcategory(String category) {
        this.category = category;
    }

    protected void setdescription(String description) {
        this.description = description;
    }

    protected void setimage(Drawable image) {
        this.image = image;
    }
}
