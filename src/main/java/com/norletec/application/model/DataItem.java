package com.norletec.application.model;

import java.io.Serializable;

/**
 * One option of the real-estate search lists (type, caza, region, surface or price). A region's
 * caza is its parent. A surface or price range is shown in full as code - label, its minimum and
 * maximum.
 */
public class DataItem implements Serializable {

    private String id = "";
    private String parentId = "";
    private String name = "";
    private String image = "";
    private String published = "";
    private String isType = "";
    private String dateCreated = "";
    private String min = "";
    private String max = "";
    private String unit = "";
    private String price = "";

    public String getId() {
        return id;
    }

    public String getCode() {
        return min;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return max;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setCazaId(String cazaId) {
        this.parentId = cazaId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public void setIsType(String isType) {
        this.isType = isType;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
