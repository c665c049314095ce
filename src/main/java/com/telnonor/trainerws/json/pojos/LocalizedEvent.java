/*
 * Immutable value built by Jackson that holds one event's localized display data: identifier,
 * date-time, place, logo, contact, title, summary, and plain and HTML descriptions. Values enter
 * only through the creator constructor and leave through getters. equals, hashCode and toString
 * each walk all nine fields in the same order, and value equality lets instances serve as map keys
 * or set members.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class LocalizedEvent {

    /**
     * id is a boxed Long, so an absent "id" key gives null rather than 0, and equals and hashCode
     * treat null as a distinct value.
     */
    private final Long id;
    /**
     * By default Jackson reads a java.util.Date from an epoch-millisecond number or a date string.
     * The "Utc" in the name is not checked anywhere in this class.
     */
    private final Date dateTimeUtc;
    private final String place;
    private final String logoUrl;
    private final String contactInfo;
    private final String title;
    private final String summary;
    private final String descriptionHtml;
    private final String description;

    /**
     * No parameter is marked required, so JSON that lacks a key such as "title" still builds an
     * event, with that field null.
     */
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
     * Every field is compared null-safely, since deserialization does not enforce non-null values
     * because no property is marked required.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalizedEvent that = (LocalizedEvent) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        // Date.equals compares getTime, so a timestamp written with an offset and the same instant
        // written in UTC produce equal events.
        if (dateTimeUtc != null ? !dateTimeUtc.equals(that.dateTimeUtc) : that.dateTimeUtc != null) return false;
        if (place != null ? !place.equals(that.place) : that.place != null) return false;
        if (logoUrl != null ? !logoUrl.equals(that.logoUrl) : that.logoUrl != null) return false;
        if (contactInfo != null ? !contactInfo.equals(that.contactInfo) : that.contactInfo != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (descriptionHtml != null ? !descriptionHtml.equals(that.descriptionHtml) : that.descriptionHtml != null) return false;
        // The last field's comparison is returned directly, so the method yields true only when
        // all nine fields matched.
        return description != null ? description.equals(that.description) : that.description == null;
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
     * Must stay in step with equals: same fields, same null handling. Adding a
     * field to one but not the other breaks hash-based collections.
     */
    @Override
    public int hashCode() {
        // Worked case: with id 1 and every other field null, the result is 1 multiplied by 31
        // eight times, which is 852891037441 wrapped to int, giving -1807454463. Wrapping on
        // overflow is part of the scheme and needs no guard.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (dateTimeUtc != null ? dateTimeUtc.hashCode() : 0);
        result = 31 * result + (place != null ? place.hashCode() : 0);
        result = 31 * result + (logoUrl != null ? logoUrl.hashCode() : 0);
        result = 31 * result + (contactInfo != null ? contactInfo.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (descriptionHtml != null ? descriptionHtml.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Date prints through Date.toString in the JVM default time zone, so the logged
        // dateTimeUtc may not read as UTC. Strings are quoted here, while id and the date are not.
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
