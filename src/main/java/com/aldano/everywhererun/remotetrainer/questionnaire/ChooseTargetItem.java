/*
 * Holds the data for one row of the training-goal list. It pairs the TargetLevel that a tap on the
 * row selects with the image, category title and description the row displays. ChooseTargetList's
 * adapter reads the display values through the protected getters, and its click handler compares
 * and stores the value from getTargetLevelChoice.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.graphics.drawable.Drawable;

import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.TargetLevel;

public class ChooseTargetItem {
    /**
     * This is the only value written into the wizard data when the row is tapped; it is also
     * compared with the stored target to decide whether to reset.
     */
    private TargetLevel targetLevelChoice;
    private Drawable image;
    private String category;
    private String description;

    /**
     * Build the object
     */
    public ChooseTargetItem(TargetLevel targetLevelChoice, Drawable image, String category,
                            String description) {
        super();
        this.targetLevelChoice = targetLevelChoice;
        this.image = image;
        this.category = category;
        this.description = description;
    }

    public TargetLevel getTargetLevelChoice() {
        return targetLevelChoice;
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

    public void setTargetLevelChoice(TargetLevel targetLevelChoice) {
        this.targetLevelChoice = targetLevelChoice;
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
