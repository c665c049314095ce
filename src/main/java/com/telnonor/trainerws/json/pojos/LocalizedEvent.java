package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Immutable event view. Unlike the plan classes it defines equals and hashCode, so it can serve as
 * a map key or set element.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class LocalizedEvent {

    private final Long id;
    /**
     * Date is mutable and the getter returns this same reference, so a caller changing it would
     * also change this object's equality and hash code.
     */
    private final Date dateTimeUtc;
    private final String place;
    private final String logoUrl;
    private final String contactInfo;
    private final String title;
    private final String summary;
    private final String descriptionHtml;
    private final String description;

    @JsonCreator
    public LocalizedEvent(@JsonProperty("id") Long id,
                          @JsonProperty("dateTimeUtc") Date dateTimeUtc,
                          @JsonProperty("place") String place,
                          @JsonProperty("logoUrl") String logoUrl,
                          @JsonProperty("contactInfo") String contactInfo,
                          @JsonProperty("title") String title,
                          @JsonProperty("summary") String summary,
                          @JsonProperty("descriptionHtml") String descriptionHtml,
                          @JsonProperty("description") String description) {

        this.id = id;
        this.dateTimeUtc = dateTimeUtc;
        this.place = place;
        this.logoUrl = logoUrl;
        this.contactInfo = contactInfo;
        this.title = title;
        this.summary = summary;
        this.descriptionHtml = descriptionHtml;
        this.description = description;
    }

    /**
     * Only contactInfo is compared null-safely. Every other field must be non-null or this throws
     * NullPointerException, and deserialization does not enforce that because no property is
     * marked required.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalizedEvent that = (LocalizedEvent) o;

        if (!id.equals(that.id)) return false;
        if (!dateTimeUtc.equals(that.dateTimeUtc)) return false;
        if (!place.equals(that.place)) return false;
        if (!logoUrl.equals(that.logoUrl)) return false;
        if (contactInfo != null ? !contactInfo.equals(that.contactInfo) : that.contactInfo != null) return false;
        if (!title.equals(that.title)) return false;
        if (!summary.equals(that.summary)) return false;
        if (!descriptionHtml.equals(that.descriptionHtml)) return false;
        return description.equals(that.description);
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public Date getDateTimeUtc() {
        return dateTimeUtc;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public Long getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPlace() {
        return place;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Must stay in step with equals: same fields, same null handling for contactInfo. Adding a
     * field to one but not the other breaks hash-based collections.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + dateTimeUtc.hashCode();
        result = 31 * result + place.hashCode();
        result = 31 * result + logoUrl.hashCode();
        result = 31 * result + (contactInfo != null ? contactInfo.hashCode() : 0);
        result = 31 * result + title.hashCode();
        result = 31 * result + summary.hashCode();
        result = 31 * result + descriptionHtml.hashCode();
        result = 31 * result + description.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "LocalizedEvent{" +
                "id=" + id +
                ", dateTimeUtc=" + dateTimeUtc +
                ", place='" + place + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", contactInfo='" + contactInfo + '\'' +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", descriptionHtml='" + descriptionHtml + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
