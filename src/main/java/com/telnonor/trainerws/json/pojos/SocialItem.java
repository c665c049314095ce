/*
 * Mutable Jackson bean holding sharing data: title, description, image URL, target URL and action,
 * the socialCustomOgPath and socialCustomType strings, and a targetPages count. Jackson fills it
 * through the no-argument constructor and the setters, skipping unknown keys.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * No equals, hashCode or toString is defined. Instances compare by identity, and OrderDetail and
 * SingleWorkoutPlanGenerationResponse print them in Object's class-name-and-hash form.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialItem {

    private String description;
    private String socialCustomOgPath;
    private String socialCustomType;
    /**
     * targetPages is the only primitive field, so an absent key leaves it at 0 while every other
     * field stays null.
     */
    private int targetPages;
    private String targetUrl;
    private String title;
    private String urlImage;
    private String webUrlTargetAction;

    public String getDescription() {

        return description;
    }

    public String getSocialCustomOgPath() {

        return socialCustomOgPath;
    }

    public String getSocialCustomType() {

        return socialCustomType;
    }

    public int getTargetPages() {

        return targetPages;
    }

    public String getTargetUrl() {

        return targetUrl;
    }

    public String getTitle() {

        return title;
    }

    public String getUrlImage() {

        return urlImage;
    }

    public String getWebUrlTargetAction() {

        return webUrlTargetAction;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public void setSocialCustomOgPath(String socialCustomOgPath) {

        this.socialCustomOgPath = socialCustomOgPath;
    }

    public void setSocialCustomType(String socialCustomType) {

        this.socialCustomType = socialCustomType;
    }

    public void setTargetPages(int targetPages) {

        this.targetPages = targetPages;
    }

    public void setTargetUrl(String targetUrl) {

        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public void setUrlImage(String urlImage) {

        this.urlImage = urlImage;
    }

    public void setWebUrlTargetAction(String webUrlTargetAction) {

        this.webUrlTargetAction = webUrlTargetAction;
    }
}
