/*
 * Holds one event's details as strings that the setters fill, each starting as "". Dates stay as
 * text and are never parsed, so the getters return exactly what was set. getDate and getStartDate
 * both read the from date.
 */
package com.norletec.application.model;

import java.io.Serializable;

/**
 * A bank event. The from date (M/d/yyyy) is read as the date and the start date, the to date as
 * the end date and the event image as the image URL.
 */
public class Event implements Serializable {

    private String id = "";
    private String type = "";
    private String title = "";
    private String time = "";
    private String longLat = "";
    private String location = "";
    private String fromDate = "";
    private String toDate = "";
    private String description = "";
    private String eventImage = "";

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Returns fromDate unchanged, the same value as getStartDate; a badly formatted date passes
     * straight through.
     */
    public String getDate() {
        return fromDate;
    }

    public String getStartDate() {
        return fromDate;
    }

    /**
     * Returns toDate as set; nothing here checks that it falls on or after the from date.
     */
    public String getEndDate() {
        return toDate;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the text stored by setEventImage, which is the only setter for it.
     */
    public String getImageUrl() {
        return eventImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Stores the date text as given; a null replaces the "" default and is then returned by
     * getDate and getStartDate.
     */
    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventImage(String eventImage) {
        this.eventImage = eventImage;
    }
}
